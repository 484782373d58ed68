/*
 * Picks the extra string to show for a notification by its source package. The phone package gets
 * the stored incoming number, the mail package gets its summary, the known SMS apps get the latest
 * SMS sender, and any other package keeps its own extra.
 */
package com.tallerex.lockscreen.model;

import android.content.Context;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.MiscUtils;

public class HandleNotification {
	public static String filterExtra(Context c, NotificationInfo n) {
		if (n.getPackageName().equals(c.getString(R.string.com_android_phone))) {
			return Config.getIncomingNumber(c);
		} else if (n.getPackageName().equals(c.getString(R.string.com_google_android))) {
			return n.getSummary();
		} else if (isSms(n.getPackageName())) {
			return MiscUtils.getLastestSmsSender(c);
		}
		return n.getExtra();
	}

	/**
	 * Matches exactly against four fixed package names, so other messaging apps are not treated as
	 * SMS.
	 */
	public static boolean isSms(String pkgName) {
		return pkgName.equals("com.android.message") || pkgName.equals("com.lge.message")
				|| pkgName.equals("com.jb.gosms") || pkgName.equals("com.android.mms");
	}

	public static String getLastCallNumberExtra(Context c) {
		return MiscUtils.getLastestCalllogNumber(c);
	}
}
