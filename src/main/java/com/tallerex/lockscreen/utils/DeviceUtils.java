package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

/**
 * Small device queries: screen state and size, the system wallpaper, a short vibration.
 */
public class DeviceUtils {
	private static final long VIBRATE_MS = 40;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return pm.isInteractive();
		}
		return pm.isScreenOn();
	}

	/** The system (home screen) wallpaper. */
	public static Drawable getDefaultBackground(Context context) {
		return WallpaperManager.getInstance(context).getDrawable();
	}

	/** The screen size in pixels. */
	public static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size;
	}

	public static void makeVibrate(Context context) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			v.vibrate(VIBRATE_MS);
		}
	}
}
