/*
 * Static helpers for the lock screen's Android plumbing. They launch other apps and system screens
 * (dialer, call log, camera, browser, gallery, settings), check whether notification listening or
 * accessibility access is on, read the newest missed call and SMS sender, and write a bitmap to a
 * PNG file. The methods share no state; each builds an intent or query and returns. Most launchers
 * swallow their failures. openCamera falls back to openCameraAlternativeWay, and the call log,
 * gallery, translate and restart launchers let exceptions reach the caller.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.service.NewNotificationService;

import java.io.File;
import java.io.FileOutputStream;

public class MiscUtils {
	 /**
     * Try closing a Cursor
     */
	public static void tryClose(Cursor c) {
        // A null cursor or one already closed is skipped, so finally blocks can call this whatever
        // the query returned.
        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
    }
	/**
	 * Registers a receiver that takes only the app's own and the system's broadcasts. From API 33
	 * a dynamic receiver declares this with RECEIVER_NOT_EXPORTED; older platforms have no flag.
	 */
	public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Opens the activity with a slide-up entry animation. If building the options or the animated
	 * launch throws, it launches again without options; an exception from that second launch
	 * reaches the caller.
	 */
	public static void startActivity(Context context, Class<?> activityToLaunch) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bundle opts = ActivityOptions.makeCustomAnimation(context,
						R.anim.slide_in_up, R.anim.stay).toBundle();
				context.startActivity(new Intent(context, activityToLaunch),
						opts);
			} else {
				context.startActivity(new Intent(context, activityToLaunch));
			}
		} catch (Exception e) {
			context.startActivity(new Intent(context, activityToLaunch));

		}
	}

	/**
	 * Java picks this overload over the Context one whenever the argument is typed as an Activity.
	 * The launch then goes through startActivityForResult with request code 0, so the caller's
	 * onActivityResult sees the result.
	 */
	public static void startActivity(Activity context, Class<?> activityToLaunch) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bundle opts = ActivityOptions.makeCustomAnimation(context,
						R.anim.slide_in_up, R.anim.stay).toBundle();
				context.startActivityForResult(new Intent(context,
						activityToLaunch), 0, opts);
			} else {
				context.startActivityForResult(new Intent(context,
						activityToLaunch), 0);
			}
		} catch (Exception e) {
			context.startActivityForResult(new Intent(context, activityToLaunch),
					0);

		}
	}

	/**
	 * Same as the Activity overload, but the caller picks the request code that onActivityResult
	 * will receive.
	 */
	public static void startActivity(Activity context,
			Class<?> activityToLaunch, int requestCode) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bundle opts = ActivityOptions.makeCustomAnimation(context,
						R.anim.slide_in_up, R.anim.stay).toBundle();
				context.startActivityForResult(new Intent(context,
						activityToLaunch), requestCode, opts);
			} else {
				context.startActivityForResult(new Intent(context,
						activityToLaunch), requestCode);
			}
		} catch (Exception e) {
			context.startActivityForResult(new Intent(context, activityToLaunch),
					requestCode);

		}
	}

	/**
	 * Nothing catches errors here, so an ActivityNotFoundException reaches the caller. The
	 * new-task flag lets a non-Activity context start the screen.
	 */
	public static void openCalllog(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(CallLog.Calls.CONTENT_URI);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	public static void openPhone(Context context) {
		try {
			// ACTION_DIAL with no data opens the dialer with an empty number and does not place a
			// call.
			Intent sendIntent = new Intent(Intent.ACTION_DIAL);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the camera package stored in Config. If none is stored, it resolves whichever
	 * activity handles image capture and starts it as a launcher entry. Any exception on either
	 * path falls through to openCameraAlternativeWay.
	 */
	public static void openCamera(Context context) {
		try {
			String pkgCamera = Config.getCameraAppPkgName(context);
			if (pkgCamera != null) {
				openPkgName(context, pkgCamera);
			} else {
				final Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				final ResolveInfo mInfo = context
						.getPackageManager().resolveActivity(cameraIntent, 0);

				Intent i = new Intent();
				// The resolved activity is re-addressed with ACTION_MAIN and CATEGORY_LAUNCHER, so
				// the camera opens as an app rather than as a capture request that would return a
				// photo.
				i.setComponent(new ComponentName(
						mInfo.activityInfo.packageName,
						mInfo.activityInfo.name));
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}

		} catch (Exception e) {
			Log.i("MiscUtils", "Unable to launch camera: " + e);
			MiscUtils.openCameraAlternativeWay(context);
		}
	}
	/**
	 * Tries the package com.android.camera first and uses com.lge.camera only when the first has
	 * no launch intent. Failures are printed and not rethrown.
	 */
	static void openCameraAlternativeWay(Context context) {
		final String pkgCamera; // camera application 
	    try {
	        PackageManager pm = context.getPackageManager();
	        pkgCamera = "com.android.camera";
	        Intent cameraIntent = pm.getLaunchIntentForPackage(pkgCamera);
	        if (cameraIntent == null){
	        	cameraIntent = pm.getLaunchIntentForPackage("com.lge.camera");
	        }
	        
	        context.startActivity(cameraIntent);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * A package that is not installed yields no launch intent; the launch then fails and the
	 * exception is only printed.
	 */
	public static void openPkgName(Context context, String pkgName) {
		try {
			PackageManager pm = context.getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
			context.startActivity(launchIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens one fixed browser package by its launch intent. When that package is absent, the
	 * failure is caught and printed.
	 */
	public static void openBrowser(Context context) {
		String browserPk = "com.android.browser";
	    try {
	        PackageManager pm = context.getPackageManager();
	        browserPk = "com.android.browser";
	        Intent launchIntent = pm.getLaunchIntentForPackage(browserPk);
	        context.startActivity(launchIntent);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public static void openGallery(Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setType("image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	 /**
	  * Returns true when the user still has to grant access. When the notification service path is
	  * available, it reads the static flag on NewNotificationService. If touching that class
	  * throws, including a NoClassDefFoundError, ret stays true and the dialog is still shown.
	  * Otherwise the accessibility service state decides.
	  */
	 public static boolean isNeedShowDialogEnableNotification(Context context){
	        boolean ret = true;
	        if(Config.isCanUseNotificationService()){
	        	try {
	        		if (NewNotificationService.isNotificationAccessEnabled)
	        			ret = false;
	        		else
	        			ret = true;
				} catch (Exception|NoClassDefFoundError e) {
				}
	        }else{
	            if(AccessibilityServiceUtils.isAccessibilitySettingsOn(context))
	                ret = false;
	            else 
	                ret = true;
	        }
	        return ret;
	    }

	    /***
	     * open settings notifications
	     * @param context
	     */
	    public static void startSettingsEnableNotification(Context context) {
	        // Picks the settings screen that matches the check in
	        // isNeedShowDialogEnableNotification: notification listener settings or accessibility
	        // settings.
	        if(Config.isCanUseNotificationService()){
	            startSettingKitkat(context);
	        }else{
	            startSettingJellyBean(context);
	        }
	    }
	    
	    /**
	     * Reads the secure setting that lists the enabled notification listeners and tests whether
	     * this package name appears anywhere in that string. A missing setting counts as disabled.
	     * The result is always the negation of isEnableNLService.
	     */
	    public static boolean isNotificationServiceDisabled(Context context){
	        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
	        String packageName = context.getPackageName();
	        if (flat == null || !flat.contains(packageName)) 
	        	return true;
	        else 
	        	return false;
	    }
	    
	    /**
	     * The inverse of isNotificationServiceDisabled: true only when the setting exists and
	     * contains the package name.
	     */
	    public static boolean isEnableNLService(Context context){
	        String lsnrList = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
	        String packageName = context.getPackageName();
	        if (lsnrList != null  && lsnrList.contains(packageName)) 
	        	return true;
	        else 
	        	return false;
	    }

	    public static void startSettingJellyBean(Context context) {
	        context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
	    }
	    
	    public static void startSettingKitkat(Context context) {
	        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
	    }

	    public static void startLockscreenSetting(Context context) {
	        Intent intent = new Intent();
	        // A raw action string opens the system screen for choosing a new screen lock.
	        intent.setAction("android.app.action.SET_NEW_PASSWORD");
	        context.startActivity(intent);
	    }

	    /**
	     * Returns the number of the most recent missed call, or null when there are none or the
	     * query or read throws.
	     */
	    public static String getLastestCalllogNumber(Context context)
	    {
	        String ret = null;
	        // The selection keeps only rows whose type equals MISSED_TYPE. Putting " limit 1"
	        // after the sort order asks the provider for one row, the newest by date.
	        Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
	                    null, CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE,
	                    null, CallLog.Calls.DATE + " desc limit 1"); // get one latest item
	        try
	        {
	            if (cur != null && cur.moveToFirst()) {
	                ret = cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
	                // Both arguments are Strings, so this reaches the String varargs overload and
	                // is written to the error log.
	                logResult("asdasd","inser number "+ret);
	            }
	        }
	        catch (Exception ex)
	        {

	        }
	        finally
	        {

	            tryClose(cur);
	        }
	        return ret;
	    }
	    @SuppressLint("NewApi")
		public static String getLastestSmsSender(Context context)
	    {
	        String ret = null;
	        // The projection order puts ADDRESS at column 0, which is why the read below can use a
	        // fixed index.
	        String[] cols = new String[] {Telephony.Sms.ADDRESS,Telephony.Sms.BODY}; // get sender phone number
	        Cursor cursor;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	            cursor = context.getContentResolver().
	                    query(Telephony.Sms.Inbox.CONTENT_URI, cols, null, null, Telephony.Sms.DATE + " desc limit 1");
	        else
	            cursor = context.getContentResolver().
	                    query(Uri.parse("content://sms/inbox"), cols, null, null, Telephony.Sms.DATE + " desc limit 1");
	        try {
	            if (cursor != null && cursor.moveToFirst())
	            {	
	            	// Column 0 is the sender address, not the body.
	            	ret = cursor.getString(0);
	            }
	        } catch (Exception e)
	        {
	            e.printStackTrace();
	        } 
	        finally
	        {
	            tryClose(cursor);
	        }
	        return ret;
	    }

	    /**
	     * Only ActivityNotFoundException is caught, and its message is shown in a long toast.
	     */
	    public static void callNumber(Context context,String number)
	    {
	    	 try {
	             Intent callIntent = new Intent(Intent.ACTION_CALL);
	             callIntent.setData(Uri.parse("tel:" + number));
	             callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	             context.startActivity(callIntent);
	         } catch (ActivityNotFoundException activityException) {
	             Toast.makeText(context, activityException.getMessage(), Toast.LENGTH_LONG).show();
	         }
	    }
	    
	    public static void sendSMS(Context context,String number)
	    {
	    	try {
	            // An sms: URI with ACTION_VIEW opens a messaging app addressed to the number and
	            // does not send anything by itself.
	            Uri smsUri = Uri.parse("sms:" + number);
	            Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(intent);
	        } catch (ActivityNotFoundException activityException) {
	            Toast.makeText(context, activityException.getMessage(), Toast.LENGTH_LONG).show();
	        }
	    }
	    
	    
	    /** Returns null, leaving no partial file, when the bitmap could not be written. */
	    public static File saveBitmapToFile(String filePath,Bitmap bm)
		{
			File file = new File(filePath);	
			 // Any existing file at the path is deleted first, so the PNG is written into a fresh
			 // file.
			 if (file.exists()) 
				 file.delete(); 
			 // try-with-resources closes the stream on success and on failure. PNG is lossless, so
			 // the quality argument of 100 has no effect on it.
			 try (FileOutputStream out = new FileOutputStream(file)) {
			        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			        out.flush();
			        file.createNewFile();
			    } catch (Exception e) {
			        e.printStackTrace();
			        file.delete();
			        return null;
			    } 
			logResult("file","" +file);
			return file;
			
		}
	    
	    public static void logResult(Object... arg) {}

		/**
		 * Java prefers this overload to the Object one whenever every argument is a String. Those
		 * calls log at error level under the tag "file", with the parts joined by single spaces.
		 */
		public static void logResult(String... arg) {
			Log.e("file", TextUtils.join(" ", arg));
		}
		/**
		 * The URL comes from a string resource. The view intent is started with no error handling.
		 */
		public static void openTranslatePage(Context context) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(context
					.getString(R.string.translate_url_new)));
			context.startActivity(i);

		}
		
		/**
		 * Gets the app's own launch intent and starts it again.
		 */
		public static void restartActivity(Context context) {
			Intent mStartActivity = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			// CLEAR_TOP finishes the activities above an existing instance of the launcher
			// activity in the task, so the user lands on it rather than on a second copy.
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(mStartActivity);
		}
	    
}
