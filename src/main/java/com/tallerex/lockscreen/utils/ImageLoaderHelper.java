package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.widget.ImageView;

import com.tallerex.lockscreen.model.ImageInfo;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageLoaderHelper extends ContextWrapper{
	Picasso mImageLoader;
	ImageInfo mSavedImgInfo;
	Point mScreenSize;

	public ImageLoaderHelper(Context base) {
		super(base);
		mImageLoader = Picasso
				.with(base);
		mScreenSize = DeviceUtils.getScreenSize(base.getApplicationContext());
	}

	public void displayImage(ImageInfo info, final ImageView img) {
		// A null info or a null path shows the bundled asset wallpaper_31.jpg.
		String path = (info) == null ? null : info.getImagePath();
		if (path == null) {
			path = "file:///android_asset/wallpaper_31.jpg"; // Default Wallpaper, in Picasso's asset form
			mImageLoader.load(path).resize(mScreenSize.x, mScreenSize.y).centerCrop().noFade().into(img);
		} else {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 3;
			mImageLoader.load(path.replace("file:/", "file:///")).resize(mScreenSize.x, mScreenSize.y).centerCrop().noFade().into(img);

		}
	}

	public void displayImage(String path, final ImageView img) {
		mImageLoader.load(path).into(img);
	}
	

	public void displayImagefromUrl(final String url, final ImageView img) {
		mImageLoader.load(url).into(img);
	}
	

	public void removeDiskCache(String url){
		// Drops Picasso's cached copy for this URL, so the next load fetches it again.
		mImageLoader.invalidate(url);
	}
	
	public void destroy() {
		mSavedImgInfo = null;
	}
	
	
	
	public void loadImage(String path, Target callback) {
		mImageLoader.load(path.replace("file:/", "file:///")).into(callback);
	}


	public static class PicassoCache { 
	      private static Picasso picassoInstance = null; 
	       
	      private PicassoCache(Context context) { 
	             Downloader downloader = new OkHttpDownloader(context, Integer.MAX_VALUE); 
	             Picasso.Builder builder = new Picasso.Builder(context); 
	             builder.downloader(downloader); 
	             picassoInstance = builder.build(); 
	      } 
	       
	      /**
	       * Builds the instance on the first call. The constructor stores it in the static field,
	       * so later calls return that instance and ignore context.
	       */
	      public static Picasso getPicassoInstance(Context context) { 
	             if (picassoInstance == null) { 
	                    new PicassoCache(context); 
	                    return picassoInstance; 
	             } 
	             return picassoInstance; 
	      } 
	}

}
