/*
 * Holds an installed app's package name, a stored label, an id and a selection flag, and serves
 * icons through IconLoadable. getLabel(Context) reads the current label from the PackageManager,
 * while getLabel() returns whatever the constructor or setLabel stored. Both Context lookups
 * return null instead of throwing.
 */
package com.tallerex.lockscreen.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.mivavan.hotcorners.utils.iconloadable.IconLoadable;

public class AppInfo implements IconLoadable {
	private String mPackageName;
	private String mLabel;
	private long mId;
	private boolean mIsSelected = false;

	public AppInfo(String packageName, String label) {
		this.mPackageName = packageName;
		this.mLabel = label;
	}

	/**
	 * An uninstalled package makes getApplicationInfo throw NameNotFoundException, which the catch
	 * turns into null, as it does any other lookup failure.
	 */
	public String getLabel(Context c) {
		try {
			PackageManager packageManager = c.getPackageManager();

			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mPackageName,
					PackageManager.GET_META_DATA);

			Object result = packageManager.getApplicationLabel(applicationInfo);
			return result == null ? null : result.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	@Override
	public Drawable getIcon(Context context) {
		try {
			// Delegates to NotificationInfo's static icon lookup, so the result is the app's own
			// icon at launcher density, not one from an icon pack.
			return NotificationInfo.getIcon(context, mPackageName);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}
	

}
