package com.tallerex.lockscreen.util;

import android.app.Activity;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;

/**
 * Applies the dark or light style chosen in Config.getTheme, the same way MainService does.
 */
public class ThemeHelper {
	public static void applyTheme(Activity activity) {
		if (Config.getTheme(activity) == Config.THEME_DARK) {
			activity.setTheme(R.style.UAmpAppThemeDark);
		} else {
			activity.setTheme(R.style.UAmpAppThemeLight);
		}
	}
}
