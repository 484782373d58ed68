/*
 * Makes a blurred copy of the lock screen background, stores it as one PNG in the app's files
 * directory, and shows it on a view. The blur(Context, View, …) entry points reuse that stored
 * file unless asked to rebuild it. The other blur overloads and both createAndStoreBlurImage
 * overloads run Blur.fastblur with the radius from Config.getBlurCircle inside a
 * BaseTask.SimpleTask, write the result with MiscUtils.saveBitmapToFile, then call back. Every
 * method builds the path from getFilesDir() and BLURRED_IMG_PATH the same way, so they all read,
 * write and delete one file.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tallerex.lockscreen.Config;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public class BlurHelper extends ContextWrapper{
	private static final String BLURRED_IMG_PATH = "blurred_image.png";
	public BlurHelper(Context base) {
		super(base);
		
	}

	/**
	 * Width in pixels of the default display, from Display.getSize on API 13 and later and from
	 * the deprecated getWidth before that.
	 */
	@SuppressLint("NewApi")
	public int getScreenWidth() {
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point size = new Point();
            display.getSize(size);
            return size.x;
        } else {
            return display.getWidth();
        }
    }
	
	/**
	 * With the cached file gone, the next blur(c, v, false, …) call rebuilds it instead of showing
	 * the old image.
	 */
	public void deleteSavedBlurImage(Context c){
		File blurredImage = new File(c.getFilesDir() + BLURRED_IMG_PATH); 
		if (blurredImage.exists()) {
			blurredImage.delete();
		}
		
	}
	
	/**
	 * Blurs the bitmap of d and stores it without touching any view. d must be a BitmapDrawable or
	 * the cast throws, and the callback runs only after a successful save.
	 */
	public void createAndStoreBlurImage(final Context c, final Runnable callback, Drawable d) {
		
		final Bitmap image = ((BitmapDrawable) d).getBitmap();
		 
		final String path = c.getFilesDir() + BLURRED_IMG_PATH;
		final File blurredImage = new File(path);
		new BaseTask.SimpleTask<Void, Void>(c) {
			@Override
			protected Void doInBackground(Void... params) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 2;				
				Bitmap newImg;
				
				newImg = Blur.fastblur(c, image, Config.getBlurCircle(c));
				
				MiscUtils.saveBitmapToFile(blurredImage.getPath(), newImg);
				return null;
			}
		}.setCallback(new TaskCallBack.SimplestTaskCallback<Void>(){
			@Override
			public void onSuccess(Void result) {
				if (callback != null)
						callback.run();
			}
		}).execute();
		
	
	}
	
	public void createAndStoreBlurImage(final Context c, final Runnable callback) {
		Drawable d = Config.getBackgroundResAccordingSettings(c);
		createAndStoreBlurImage(c, callback, d);
	}
	
	
	/**
	 * With a cached file and no force, the saved image is shown at once and callback never runs.
	 * Otherwise, when not forced, the unblurred background is shown first as a placeholder and a
	 * fresh blur starts, which runs callback once the result is shown.
	 */
	public void blur(Context c, View v, boolean forceChange, Runnable callback){
		File blurredImage = new File(c.getFilesDir() + BLURRED_IMG_PATH); 
		if (blurredImage.exists() && !forceChange) {			
			updateView(c, null, v);
		} else {   
			if (!forceChange) {
				Drawable d = Config.getBackgroundResAccordingSettings(c);				
				setBackground(d, v);
			}
      
			blur(c, Config.getBackgroundRes(c), v, callback);
		}
		
	}
	
	public void blur(Context c, View v, Runnable callback){
		blur(c, v, false, callback);
	}
	
	/**
	 * Loads the source through getScaleBitmapAccordingResource, then blurs and saves it. It
	 * returns the bitmap so onSuccess can show it without reading the file back. onFail does
	 * nothing, so on failure the view keeps its image and callback does not run.
	 */
	public void blur(final Context c, int id, final View v, final Runnable callback){	 
		
		final String path = c.getFilesDir() + BLURRED_IMG_PATH;
		final File blurredImage = new File(path);
		new BaseTask.SimpleTask<Void, Bitmap>(c) {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap imgScale = getScaleBitmapAccordingResource(c);				
				
				Bitmap newImg = Blur.fastblur(c, imgScale, Config.getBlurCircle(c));
				MiscUtils.saveBitmapToFile(blurredImage.getPath(), newImg);
				return newImg;
			}
		}.setCallback(new TaskCallBack.SimpleTaskCallback<Bitmap>() {
			@Override
			public void onFail(final Throwable exception) {
			}

			@Override
			public void onSuccess(final Bitmap result) {
				updateView(c, result, v);
				if (callback != null) {
					callback.run();
				}
			}
		}).execute();
	
	}
	
	/**
	 * Same flow as the resource variant, but blurs the given bitmap bm.
	 */
	public void blur(final Context c, final Bitmap bm, final View v, final Runnable callback){
		  
		final File blurredImage = new File(c.getFilesDir() + BLURRED_IMG_PATH);
		new BaseTask.SimpleTask<Void, Bitmap>(c) {
			@Override
			protected Bitmap doInBackground(Void... params) {
				
				Bitmap newImg = Blur.fastblur(c, bm, Config.getBlurCircle(c));
				MiscUtils.saveBitmapToFile(blurredImage.getPath(), newImg);
				return newImg;
			}
		}.setCallback(new TaskCallBack.SimpleTaskCallback<Bitmap>() {
			@Override
			public void onFail(final Throwable exception) {
			}

			@Override
			public void onSuccess(final Bitmap result) {
				updateView(c, result, v);
				if (callback != null) {
					callback.run();
				}
			}
		}).execute();
	
	}
	
	/**
	 * With no custom background path, decodes the background resource at half size: inSampleSize 2
	 * turns 1080x1920 into 540x960. A custom path is loaded with BitmapUtils.createFromPath. If
	 * that file is missing, or loading throws OutOfMemoryError, IOException or URISyntaxException,
	 * it falls back to the same half-size resource.
	 */
	Bitmap getScaleBitmapAccordingResource(Context c) {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		
		String path = Config.getCustomBackgroundPath(c);
		int res = Config.getBackgroundRes(c);
		if (TextUtils.isEmpty(path)){
			bitmap = BitmapFactory.decodeResource(c.getResources(), res,
					options);
			return bitmap;  
		} else {
			File file = new File(path);
			if (file.exists()){
				try {
					return BitmapUtils.createFromPath(c, path);					
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
			} 
			bitmap = BitmapFactory.decodeResource(c.getResources(), res,
					options);
			return bitmap;
		}
		
	}
	

	/**
	 * With bm null, decodes the cached file. If that gives null, for example when no file exists
	 * yet, it shows the settings background instead.
	 */
	@SuppressLint("NewApi")
	void updateView(Context c, Bitmap bm, View v) {
		Bitmap bmpBlurred = null;
		if (bm == null){
			bmpBlurred = BitmapFactory.decodeFile(c.getFilesDir() + BLURRED_IMG_PATH);
		} else { 
			bmpBlurred = bm;
		}
		
		Drawable d;
		if (bmpBlurred == null)
		{
			d = Config.getBackgroundResAccordingSettings(c);
		}
		else {
			d = new BitmapDrawable(bmpBlurred);
		}
		
		setBackground(d, v);
	}	
	
	/**
	 * An ImageView gets the drawable as its image and any other view as its background, through
	 * setBackground from API 16 and setBackgroundDrawable below that.
	 */
	@SuppressLint("NewApi")
	public void setBackground(Drawable d, View v) {
		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(d);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackground(d);
			} else {
				v.setBackgroundDrawable(d);
			}
		}
	}		
}
