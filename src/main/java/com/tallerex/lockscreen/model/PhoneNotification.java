/*
 * A phone-call notification that reuses SmsNotification's constructors and parcel layout and
 * differs only in its type tag, so CREATOR rebuilds it as a PhoneNotification. writeToParcel and
 * getExtra just delegate to the parent.
 */
package com.tallerex.lockscreen.model;

import android.os.Parcel;

public class PhoneNotification extends SmsNotification {

	public PhoneNotification(long id, String pkgName, String title, String content, long time, String extra) {
		super(id, pkgName, title, content, time, extra);
	}

	public PhoneNotification(NotificationInfo n) {
		super(n);
	}

	public PhoneNotification(Parcel in) {
		super(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public int getType() {
		return PHONE_NOTIFICATION;
	}

	@Override
	public String getExtra() {
		return super.getExtra();
	}
}
