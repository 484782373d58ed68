/*
 * Models a notification shown on the lock screen: its source package, texts, time, count,
 * notification id, tag, the PendingIntent to fire and a free-form extra string. It is Parcelable
 * with a type tag written first, so CREATOR can rebuild the Gmail, SMS or phone subclass, whose
 * Parcel constructor reads the base fields and then its own. Icons come from a chosen icon pack,
 * then from bundled drawables for a few packages, then from the app's own icon at launcher
 * density. Launching fires the PendingIntent and falls back to the package's launch activity.
 */
package com.tallerex.lockscreen.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.IconPackManager;
import com.tallerex.lockscreen.utils.MiscUtils;

public class NotificationInfo implements Parcelable {

	protected long mId;
	protected String mPackageName;
	protected String mTitle;
	protected String mSummary;
	protected String mContent;
	protected long mTime;
	protected int mCountNotification = 1;
	protected int mNotificationId;
	protected String mTag;
	protected PendingIntent mIntent;
	/**
	 * writeToParcel writes neither the extra nor the large icon, so both are lost in a parcel
	 * round trip unless a subclass writes them.
	 */
	protected String mExtra;
	private Bitmap mLargeIcon;

	/**
	 * Type tags are returned by getType and written as the first int of a parcel. CREATOR
	 * dispatches on the GMAIL, SMS and PHONE values and treats every other value as a base
	 * notification.
	 */
	public final static int SINGLE_NOTIFICATION = 1;
	public static int GMAIL_NOTIFICATION = 2;
	public static int PHONE_NOTIFICATION = 3;
	public static int SMS_NOTIFICATION = 4;
	public static int NORMAL_NOTIFICATION = 5;

	public NotificationInfo() {

	}

	/**
	 * Expects CREATOR to have consumed the type tag already, then reads the fields in the order
	 * that writeToParcel writes them.
	 */
	public NotificationInfo(Parcel in) {
		this.mId = in.readLong();
		this.mPackageName = in.readString();
		this.mTitle = in.readString();
		this.mSummary = in.readString();
		this.mContent = in.readString();
		this.mTime = in.readLong();
		this.mCountNotification = in.readInt();
		this.mNotificationId = in.readInt();
		this.mTag = in.readString();
		// Reads a single binder; a null written through writePendingIntentOrNullToParcel comes
		// back as a null intent.
		this.mIntent = PendingIntent.CREATOR.createFromParcel(in);
	}
	
	public NotificationInfo(String packageName, String title, String content, long time) {
		this.mPackageName = packageName;
		this.mTitle = title;
		this.mContent = content;
		this.mTime = time;

	}
	
	public NotificationInfo(long id, String packageName, String title, String content,
			long time, String extra) {
		this(id, packageName, title, content, time);
		setExtra(extra);
		
	}
	
	public NotificationInfo(long id, String packageName, String title, String content,
			long time) {
		this(packageName, title, content, time);
		setId(id);
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		this.mTime = time;
	}

	

	/**
	 * The base class returns the raw extra; GmailNotification overrides this to rebuild JSON from
	 * its parsed fields.
	 */
	public String getExtraValue() {
		return getExtra();
	}

	/**
	 * Returns null when the package is not installed or the lookup fails in any other way.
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

	public Drawable getIcon(Context context) {
		try {
			Drawable drawable = null;
			String iconPackPackageName = Config.getIconPackName(context);
			Bitmap bitmap = null;
			// The icon pack is consulted only when the stored pack name differs from the none
			// string.
			if (!iconPackPackageName.equals(context.getString(R.string.none))) {

				IconPackManager manager = IconPackManager.getInstance(context);
				IconPackManager.IconPack mIconPack = manager.getAvailableIconPacks(false)
						.get(iconPackPackageName);

				// the phone app's icon is taken from the contacts entry of the icon pack
				bitmap = mIconPack.getIconForPackage(getPackageName().equals(
						context.getString(R.string.com_android_phone)) ? "com.android.contacts" : getPackageName(), null);
			}

			// A pack without an icon for this package drops to the bundled or app icon. An
			// exception in the pack lookup instead makes the method return null through the outer
			// catch, without trying those fallbacks.
			if (bitmap != null)
				drawable = new BitmapDrawable(context.getResources(), bitmap);
			else {
				Resources res = context.getResources();
				if (getPackageName().equals(res.getString(R.string.com_android_phone))) {
					drawable = context.getResources().getDrawable(R.drawable.ic_missedcalls);
				} else if (getPackageName().equals(res.getString(R.string.com_android_vending))) {
					drawable = context.getResources().getDrawable(R.drawable.ic_update);
				} else if (getPackageName().equals(res.getString(R.string.com_google_android_gm))) {
					drawable = context.getResources().getDrawable(R.drawable.ic_mail);
				} else if (getPackageName().equals("com.sample.demo")) {
					drawable = context.getResources().getDrawable(R.drawable.ic_text);
				} else {
					// Packages without a bundled drawable use their own icon at launcher density,
					// or null.
					drawable = getIcon(context, mPackageName);
				}
			}
			return drawable;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Turns any failure, including an uninstalled package, into null.
	 */
	public static Drawable getIcon(Context context, String packageName) {
		try {
			return getFullResIcon(context, packageName);
		} catch (Exception e) {
			return null;
		}
	}

	public Intent getLaunchIntent(Context c) {
		try {
			PackageManager packageManager = c.getPackageManager();
			// Returns null when the package has no launcher activity.
			return packageManager.getLaunchIntentForPackage(this.mPackageName);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public static Drawable getFullResIcon(Context context, String packageName) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException for an uninstalled package; the resources lookup below
		// swallows the same exception and returns null instead.
		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);

		Resources resources = null;
		try {
			resources = context.getPackageManager().getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (resources != null) {
			int iconId = ai.icon;
			// An icon id of 0 means the app declares no icon, so the method returns null.
			if (iconId != 0) {
				return getFullResIcon(context, resources, iconId);
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	public static Drawable getFullResIcon(Context c, Resources resources, int iconId) {
		Drawable d = null;
		try {
			ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
			// Loads the icon at the launcher's large icon density so it stays sharp when drawn
			// large; devices below API 15 get the default density.
			int mIconDpi = am.getLauncherLargeIconDensity();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				d = resources.getDrawableForDensity(iconId, mIconDpi);
			} else {
				d = resources.getDrawable(iconId);
			}
		} catch (Resources.NotFoundException e) {

		}
		if (d != null) {
			return d;
		} else {
			return null;
		}
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getSummary() {
		return mSummary;
	}

	public void setSummary(String summary) {
		this.mSummary = summary;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only the package name, so two notifications from the same app are equal;
		// the constant hashCode keeps equal objects on equal hashes.
		NotificationInfo info = (NotificationInfo) o;
		return info.getPackageName().equals(getPackageName());
	}

	@Override
	public int hashCode() {
		return 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type tag goes first for CREATOR. The remaining order must match the Parcel
		// constructor, and subclasses append their fields after this.
		dest.writeInt(getType());
		dest.writeLong(this.getId());
		dest.writeString(this.getPackageName());
		dest.writeString(this.getTitle());
		dest.writeString(this.getSummary());
		dest.writeString(this.getContent());
		dest.writeLong(this.getTime());
		dest.writeInt(this.getCountNotification());
		dest.writeInt(this.getNotificationId());
		dest.writeString(this.getTag());
		if(this.mIntent!=null) {
			mIntent.writeToParcel(dest, flags);
		} else {
			// keeps the layout the Parcel constructor reads
			PendingIntent.writePendingIntentOrNullToParcel(null, dest);
		}
	}

	public static final Parcelable.Creator<NotificationInfo> CREATOR = new Parcelable.Creator<NotificationInfo>() {
		@Override
		public NotificationInfo createFromParcel(Parcel in) {
			int type = in.readInt();
			if (type == GMAIL_NOTIFICATION) {
				return new GmailNotification(in);
			}
			if (type == SMS_NOTIFICATION) {
				return new SmsNotification(in);
			}
			if (type == PHONE_NOTIFICATION) {
				return new PhoneNotification(in);
			}

			// Unknown tags, including NORMAL_NOTIFICATION, yield a base NotificationInfo.
			return new NotificationInfo(in);
		}

		@Override
		public NotificationInfo[] newArray(int size) {
			return new NotificationInfo[size];
		}
	};

	public int getCountNotification() {
		return mCountNotification;
	}

	public void setCountNotification(int countNotification) {
		this.mCountNotification = countNotification;
	}

	public PendingIntent getIntent() {
		return mIntent;
	}

	public void setIntent(PendingIntent intent) {
		this.mIntent = intent;
	}

	/**
	 * The parcel is recycled after marshalling, also when it fails. convertByteToPendingIntent reads
	 * these bytes back. A non-null pending intent holds a Binder, which marshall refuses with a
	 * RuntimeException.
	 */
	public static byte[] convertIntentToByte(PendingIntent in) {
		Parcel p = Parcel.obtain();
		try {
			PendingIntent.writePendingIntentOrNullToParcel(in, p);

			byte[] byteArray = p.marshall();
			MiscUtils.logResult(new String[] { "Notification", "intent convert 11 " + byteArray.length });

			return byteArray;
		} finally {
			p.recycle();
		}
	}
	
	public static PendingIntent convertByteToPendingIntent(byte[] b) {
		Parcel p = Parcel.obtain();
		try{
			// A null array fails on b.length inside the try, so the method returns null.
			MiscUtils.logResult(new String[] {"Notification", "intent convert " + (b==null)+ " byte length " +b.length });
			p.unmarshall(b, 0, b.length);
			// Rewinds to the start so the PendingIntent is read from the first byte.
			p.setDataPosition(0);
			return PendingIntent.CREATOR.createFromParcel(p);
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			p.recycle();
		}
		return null;
	}

	public static Intent convertByteToIntent(byte[] data) {
		Parcel parcel = Parcel.obtain();
		// This runs outside the try, so a null array throws NullPointerException to the caller.
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		Intent intent = null;
		try {
			// The Intent exists before readFromParcel, so a failed read still returns it, without
			// the new-task flag, rather than null.
			intent = new Intent();
			intent.readFromParcel(parcel);
			// NEW_TASK is required to start an activity from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		} catch (Exception e) {
			
		}
		parcel.recycle();
		return intent;
	}

	/**
	 * A null or cancelled PendingIntent falls back to launching the package; the result is true
	 * whenever the method returns normally.
	 */
	public boolean launchFromIntent(Context c) {
		try {
			mIntent.send();
		} catch (NullPointerException e) {
			e.printStackTrace();
			launchActivityFromPkg(c, getPackageName());
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
			launchActivityFromPkg(c, getPackageName());
		}
		return true;
	}

	public static void launchActivityFromPkg(Context c, String packageName) {
		// The phone package opens the call log instead of a launch activity; a package with no
		// launch intent is silently ignored.
		if (packageName.equals(c.getString(R.string.com_android_phone))) {
			MiscUtils.openCalllog(c);
		} else {
			PackageManager pm = c.getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			if (launchIntent != null) {
				c.startActivity(launchIntent);
			}
		}
	}

	public int getNotificationId() {
		return mNotificationId;
	}

	public void setNotificationId(int id) {
		this.mNotificationId = id;
	}

	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public String getExtra() {
		return mExtra;
	}

	public void setExtra(String extra) {
		this.mExtra = extra;
	}
	
	/**
	 * Subclasses override this to pick the type tag written to the parcel.
	 */
	public int getType() {
		return NORMAL_NOTIFICATION;
	}

	public Bitmap getLargeIcon() {
		return mLargeIcon;
	}

	public void setLargeIcon(Bitmap icon) {
		this.mLargeIcon = icon;
	}
}
