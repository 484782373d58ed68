package com.tallerex.lockscreen.utils;

import android.app.Notification;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.tallerex.lockscreen.service.NotificationService;

/**
 * Helpers shared by the two notification services.
 */
public class AccessibilityServiceUtils {

	/**
	 * The app's own notifications and ongoing ones (music, downloads, foreground services) are not
	 * shown on the lock screen.
	 */
	public static boolean shouldIgnore(Context context, Notification n, String pkg) {
		if (context.getPackageName().equals(pkg))
			return true;
		return (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
	}

	/**
	 * True when accessibility is on and NotificationService is among the enabled services.
	 */
	public static boolean isAccessibilitySettingsOn(Context context) {
		int enabled = 0;
		try {
			enabled = Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (enabled != 1)
			return false;

		String services = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (TextUtils.isEmpty(services))
			return false;

		String fullName = context.getPackageName() + "/" + NotificationService.class.getName();
		String shortName = context.getPackageName() + "/"
				+ NotificationService.class.getName().replace(context.getPackageName(), "");
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
		splitter.setString(services);
		while (splitter.hasNext()) {
			String service = splitter.next();
			if (service.equalsIgnoreCase(fullName) || service.equalsIgnoreCase(shortName))
				return true;
		}
		return false;
	}
}
