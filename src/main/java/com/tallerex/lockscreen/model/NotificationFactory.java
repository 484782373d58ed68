/*
 * Wraps a plain NotificationInfo in the subclass for its source package, using the same package
 * checks as HandleNotification; any other package comes back as the same object.
 */
package com.tallerex.lockscreen.model;

import android.content.Context;

import com.tallerex.lockscreen.R;

public class NotificationFactory {

	public static NotificationInfo getNotification(Context c, NotificationInfo n) {
		if (n.getPackageName().equals(c.getString(R.string.com_android_phone))) {
			// PhoneNotification extends SmsNotification, so an instanceof SmsNotification check
			// also matches phone notifications.
			n = new PhoneNotification(n);
		} else if (n.getPackageName().equals(c.getString(R.string.com_google_android))) {
			n = new GmailNotification(n);
		} else if (HandleNotification.isSms(n.getPackageName())) {
			n = new SmsNotification(n);
		}
		return n;
	}
}
