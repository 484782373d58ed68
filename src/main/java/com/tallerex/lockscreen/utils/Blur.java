package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.commit451.nativestackblur.NativeStackBlur;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.model.ImageInfo;

/**
 * Blurs wallpapers. The blurred copy of a wallpaper sits beside it, at getBlurImagePath, where
 * both lock screens look for it.
 */
public class Blur {
	/** Radius the lock screens use when they build the blurred copy themselves. */
	public static final int DEFAULT_RADIUS = 20;
	private static final String BLUR_SUFFIX = "_blur.png";

	/**
	 * The blurred copy's path for a wallpaper path (plain or file: URI): the same folder and name
	 * with BLUR_SUFFIX. With withScheme the result is a file:// URI.
	 */
	public static String getBlurImagePath(String imagePath, boolean withScheme) {
		String path = imagePath.replace("file://", "").replace("file:", "");
		int dot = path.lastIndexOf('.');
		if (dot > path.lastIndexOf('/')) {
			path = path.substring(0, dot);
		}
		path = path + BLUR_SUFFIX;
		return withScheme ? "file://" + path : path;
	}

	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		return NativeStackBlur.process(sentBitmap, radius);
	}

	public static void blurCurrentImageAndSaveToSdcard(Context context, ImageInfo info) {
		blurCurrentImageAndSaveToSdcard(context, info, (MyDialog.IResponseResult) null);
	}

	/** The callback is told when the copy is stored (its value is Void, so null). */
	public static void blurCurrentImageAndSaveToSdcard(Context context, ImageInfo info,
			final TaskCallBack<Void, Void> callback) {
		blurCurrentImageAndSaveToSdcard(context, info, new MyDialog.IResponseResult() {
			@Override
			public void onResult(Object obj) {
				if (callback != null) {
					callback.onSuccess(null);
					callback.onComplete(null);
				}
			}
		});
	}

	/**
	 * Blurs the wallpaper in the background and stores the copy at getBlurImagePath. The callback
	 * gets the blurred bitmap (null when the wallpaper could not be read).
	 */
	public static void blurCurrentImageAndSaveToSdcard(final Context context, final ImageInfo info,
			final MyDialog.IResponseResult callback) {
		new BaseTask.SimpleTask<Void, Bitmap>(context) {
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (info == null || info.getImagePath() == null) {
					return null;
				}
				Bitmap bm = BitmapFactory.decodeFile(info.getImagePath().replace("file://", "").replace("file:", ""));
				if (bm == null) {
					return null;
				}
				int radius = Config.getBlurCircle(context);
				Bitmap blurred = fastblur(context, bm, radius > 0 ? radius : DEFAULT_RADIUS);
				MiscUtils.saveBitmapToFile(getBlurImagePath(info.getImagePath(), false), blurred);
				bm.recycle();
				return blurred;
			}
		}.setCallback(new TaskCallBack.SimplestTaskCallback<Bitmap>() {
			@Override
			public void onSuccess(Bitmap result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		}).execute();
	}
}
