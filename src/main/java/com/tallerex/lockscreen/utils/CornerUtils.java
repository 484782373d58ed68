/*
 * Builds WindowManager.LayoutParams for overlay windows. Every builder uses the translucent pixel
 * format and LOCK_FLAG. All but createFullScreenLayoutParams use the system alert type, which sits
 * at position 0,0, while the full-screen builder uses the system error type. The full-screen,
 * default and 100x100 variants lock orientation to portrait.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

@SuppressLint("InlinedApi")
public class CornerUtils {
	
	
	private static final int PIXEL_FORMAT = PixelFormat.TRANSLUCENT;

	/**
	 * Shared by every window. FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the
	 * windows behind it.
	 */
	private static final int LOCK_FLAG = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
			| WindowManager.LayoutParams.FLAG_FULLSCREEN
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			| WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
	private static final int WINDOW_TYPE_ALERT = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	private static final int WINDOW_TYPE_ERROR = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	public static int POSTION_TOP_LEFT = 1;
	public static int POSITION_TOP_RIGHT = 2;
	

	/**
	 * true gives the full-screen window of the error type, false the match-parent window of the
	 * alert type, and both are portrait.
	 */
	public static LayoutParams createDefaultLayoutParams(boolean isFullScreen) {
		MiscUtils.logResult("CornerUtils", "CornerUtils " + isFullScreen);
		return isFullScreen ? createFullScreenLayoutParams(): createDefaultLayoutParams();
		
	}
	
	public static LayoutParams createDefaultLayoutParams() {

		LayoutParams params = createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0);
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return params;
	}


	public static LayoutParams createFullScreenLayoutParams() {
		LayoutParams params = new LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
				WINDOW_TYPE_ERROR, LOCK_FLAG,
				PIXEL_FORMAT);
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return params;
	}
	
	/**
	 * A 100x100 pixel window pinned to the top-left corner by the gravity TOP|LEFT.
	 */
	public static LayoutParams createRectangle100LayoutParams() {
		LayoutParams params = new LayoutParams(
				100, 100, 0, 0,
				WINDOW_TYPE_ALERT, LOCK_FLAG,
				PIXEL_FORMAT);
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		params.gravity = Gravity.TOP | Gravity.LEFT;		
		return params;
	}
	
	
	public static LayoutParams createWrapContentLayoutParams() {
		return createWrapContentLayoutParams(Gravity.LEFT | Gravity.BOTTOM);
	}
	
	/**
	 * A window sized to its content and placed by gravity; the no-argument form uses bottom-left.
	 */
	public static LayoutParams createWrapContentLayoutParams(int gravity) {

		LayoutParams params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
		params.gravity = gravity;
		return params;
	}
	

	public static LayoutParams createLayoutParams(int w, int h, int x, int y) {

		return new LayoutParams(
				w, h, x, y,
				WINDOW_TYPE_ALERT, LOCK_FLAG,
				PIXEL_FORMAT);
	}

}
