/*
 * Listens to posted and removed status-bar notifications and turns each one into a
 * NotificationInfo. It keeps one record per package, both in an in-memory map and in the database,
 * and announces new, updated and removed records through broadcasts limited to this app. When a
 * notification is posted, the service skips it if it is ignored, the feature is disabled, or the
 * package is blacklisted. Otherwise it parses the content RemoteViews on API 18, or reads the
 * notification extras on later releases. A receiver keeps the map, the database and the blacklist
 * in step with requests sent from the app. The same service also drives a RemoteController: a
 * client binds through RCBinder, enables the controller, sends media keys and seeks, and gets
 * client updates forwarded to one external listener.
 */
package com.tallerex.lockscreen.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.AppInfo;
import com.tallerex.lockscreen.model.HandleNotification;
import com.tallerex.lockscreen.model.NotificationFactory;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.utils.AccessibilityServiceUtils;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.NotificationParser;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NewNotificationService extends NotificationListenerService implements RemoteController.OnClientUpdateListener {
	private NotificationParser parser;
	/**
	 * Holds the latest record per package name. It is seeded from the database in onCreate and
	 * read for the running count and row id when a package posts again.
	 */
	private HashMap<String, NotificationInfo> notifications = new HashMap<String, NotificationInfo>();
	private Dbhelper mDbhelper;
	/**
	 * Only the keys matter; every value is an empty string, so the map works as a set of
	 * blacklisted package names.
	 */
	private HashMap<String, String> mMapBlacklist;
	/**
	 * Returned from onBind for the listener bind action, so a bound client can call this instance
	 * directly.
	 */
	private IBinder mBinder = new RCBinder();
	private RemoteController mRemoteController;
	/**
	 * The one optional receiver of RemoteController callbacks; while it is null, updates are
	 * dropped.
	 */
	private RemoteController.OnClientUpdateListener mExternalClientUpdateListener;
	public static final String EXTRA_TITLE = "android.title";
	public static final String EXTRA_TEXT = "android.text";
	public static final String EXTRA_SUB_TEXT = "android.subText";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDbhelper = Dbhelper.getInstance(this);
		mMapBlacklist = new HashMap<String, String>();
		parser = new NotificationParser(this);

		// Several stored rows may share a package; only the first one returned for each package is
		// kept in the map.
		List<NotificationInfo> nos = mDbhelper.getAllNotification();
		for (NotificationInfo info : nos) {
			if (!notifications.containsKey(info.getPackageName())) {
				notifications.put(info.getPackageName(), info);
			}
		}

		initMapBlacklist();

		IntentFilter filter = new IntentFilter(
				"action_remove_notification");
		filter.addAction("action_update_blacklist");
		filter.addAction("action_remove_all_notification");

		// Created with this service as its listener, but not registered with AudioManager until
		// setRemoteControllerEnabled is called.
		mRemoteController = new RemoteController(this, this);
		MiscUtils.registerNotExportedReceiver(this, mReceiver, filter);
	}

	/**
	 * Adds every blacklisted package from the database without clearing first, so a caller that
	 * reloads must clear the map before calling it.
	 */
	void initMapBlacklist() {
		List<AppInfo> apps = mDbhelper.getAllBlacklistApp();
		for (AppInfo info : apps) {
			mMapBlacklist.put(info.getPackageName(), "");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Artwork size in pixels requested from the remote controller once registration succeeds.
	 */
	private static final int BITMAP_WIDTH = 1024;
	private static final int BITMAP_HEIGHT = 1024;

	@SuppressLint("NewApi")
	@Override
	public void onNotificationPosted(StatusBarNotification n) {
		MiscUtils.logResult(new String[] { "Notification",
				"**********  onNotificationPosted " + n.getTag() });
		final String pkg = n.getPackageName();
		final Notification noti = n.getNotification();
		final StatusBarNotification sbn = n;
		// Ignored notifications and a disabled feature are checked before the blacklist lookup;
		// any of the three checks drops the notification without storing or broadcasting anything.
		if (AccessibilityServiceUtils.shouldIgnore(this, noti, pkg)
				|| !Config.isEnable(this))
			return;

		if (mMapBlacklist.containsKey(n.getPackageName())) {
			return;
		}

		// On API 18 the text comes from the content view; newer releases read the extras bundle
		// instead.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			handleIfAndroidJellyBeanMr2(noti, pkg);
		} else {
			CharSequence title = sbn.getNotification().extras
					.getCharSequence(EXTRA_TITLE);
			CharSequence text = sbn.getNotification().extras
					.getCharSequence(EXTRA_TEXT);
			CharSequence summaryText = sbn.getNotification().extras
					.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
			CharSequence subText = sbn.getNotification().extras
					.getCharSequence(EXTRA_SUB_TEXT);
			Bitmap notificationLargeIcon = sbn.getNotification().extras
					.getParcelable(Notification.EXTRA_LARGE_ICON);

			// Null or empty extras become empty strings, so the record's text fields never hold
			// null.
			String titleString = TextUtils.isEmpty(title) ? "" : title.toString();
			String textString = TextUtils.isEmpty(text) ? "" : text.toString();
			String summaryString = TextUtils.isEmpty(summaryText) ? "" : summaryText.toString();
			String subTextString = TextUtils.isEmpty(subText) ? "" : subText.toString();
			String tag = n.getTag();

			MiscUtils.logResult(new String[] {
					"NotificationService",
					"id " + n.getId() + "title " + title + " text " + text
							+ " sub text " + summaryText + " pkg name " + pkg
							+ " info text " + subTextString });
			MiscUtils.logResult(new String[] { "NewNoti",
					"id large icon null " + (notificationLargeIcon == null) });

			// Example: an empty text with the summary "3 new messages" gives the content "3 new
			// messages"; if both are empty, the content is "".
			String content = TextUtils.isEmpty(textString) ? summaryString : textString;

			NotificationInfo ni = new NotificationInfo(pkg, titleString, content,
					n.getPostTime());
			ni.setTag(tag);
			ni.setSummary(summaryString);
			ni.setExtra(subTextString);
			ni.setIntent(noti.contentIntent);
			ni.setNotificationId(n.getId());
			ni.setLargeIcon(notificationLargeIcon);

			handleNotification(ni);
		}
	}

	/**
	 * Builds the record from the notification's content RemoteViews through the parser, then sets
	 * the post time from when, the tap intent and the package name. Unlike the extras path, it
	 * sets no tag, notification id, summary or large icon.
	 */
	private void handleIfAndroidJellyBeanMr2(Notification n, String pkgName) {
		RemoteViews contentView = NotificationParser.getRemoteView(n);
		NotificationInfo ni = parser.extractInfoFromView(this, contentView,
				pkgName);

		ni.setTime(n.when);
		ni.setIntent(n.contentIntent);
		ni.setPackageName(pkgName);

		handleNotificationIfJellyBeanMr2(ni);
	}

	/**
	 * Keeps one database row per package. The first notification is inserted and broadcast as new.
	 * A later one replaces the cached record, takes over its id and an incremented count, updates
	 * the row, and is broadcast as an update. Both broadcasts carry the record returned by
	 * NotificationFactory, not the raw one.
	 */
	private void handleNotification(NotificationInfo n) {
		NotificationInfo temp = mDbhelper.getNotificationAccordingPkgName(n
				.getPackageName());
		if (temp == null) {
			// Only the insert path rewrites extra through HandleNotification.filterExtra; an
			// update keeps the sub text as it was read.
			String extra = HandleNotification.filterExtra(this, n);

			MiscUtils.logResult(new String[] { "NotificationS", "extra "
					+ extra });

			n.setExtra(extra);
			long id = mDbhelper.insertNewNotification(n);
			// The row id is set before the factory call and the broadcast, so receivers get the id
			// of the stored row.
			n.setId(id);

			NotificationInfo result = NotificationFactory.getNotification(this,
					n);

			Intent in = new Intent("action_have_new_notification");
			// setPackage keeps the broadcast inside this app.
			in.setPackage(getPackageName());
			in.putExtra(getString(R.string.extra), result);
			sendBroadcast(in);

			notifications.put(n.getPackageName(), n);
		} else {
			MiscUtils.logResult(new String[] { "NotificationS",
					"insert update notification " + n.getContent() + " title "
							+ n.getTitle() });
			// Example: with a cached count of 2, a new post raises it to 3. The new record copies
			// 3 and the cached id, then replaces the cached entry, so the next post counts on from
			// 3.
			NotificationInfo t = notifications.get(n.getPackageName());
			t.setCountNotification(t.getCountNotification() + 1);
			n.setCountNotification(t.getCountNotification());
			n.setId(t.getId());
			notifications.put(n.getPackageName(), n);

			mDbhelper.updateNotification(n);

			NotificationInfo result = NotificationFactory.getNotification(this,
					n);

			Intent in = new Intent("action_update_notification");
			in.setPackage(getPackageName());
			in.putExtra(getString(R.string.extra), result);
			sendBroadcast(in);
		}

	}

	/**
	 * Same insert-or-update flow as handleNotification, but the raw parsed record is stored and
	 * broadcast, with no filterExtra or NotificationFactory step.
	 */
	private void handleNotificationIfJellyBeanMr2(NotificationInfo n) {
		NotificationInfo temp = mDbhelper.getNotificationAccordingPkgName(n
				.getPackageName());
		if (temp == null) {
			long id = mDbhelper.insertNewNotification(n);

			n.setId(id);

			Intent in = new Intent("action_have_new_notification");
			in.setPackage(getPackageName());
			in.putExtra(getString(R.string.extra), n);
			sendBroadcast(in);

			notifications.put(n.getPackageName(), n);
		} else {
			NotificationInfo t = notifications.get(n.getPackageName());
			t.setCountNotification(t.getCountNotification() + 1);
			n.setCountNotification(t.getCountNotification());
			n.setId(t.getId());
			notifications.put(n.getPackageName(), n);

			mDbhelper.updateNotification(n);

			Intent in = new Intent("action_update_notification");
			in.setPackage(getPackageName());
			in.putExtra(getString(R.string.extra), n);
			sendBroadcast(in);
		}

	}

	@Override
	public StatusBarNotification[] getActiveNotifications() {
		return super.getActiveNotifications();
	}

	/**
	 * Removing any notification of a package drops that package's whole record from both the map
	 * and the database. A removal broadcast is sent only when a stored row existed, and it carries
	 * that stored row rather than the removed notification.
	 */
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		NotificationInfo info = mDbhelper.getNotificationAccordingPkgName(sbn
				.getPackageName());

		notifications.remove(sbn.getPackageName());
		if (info != null) {
			mDbhelper.deleteNotificationAccordingPkg(sbn.getPackageName());

			Intent in = new Intent("action_remove_one_notification");
			in.setPackage(getPackageName());
			in.putExtra(getString(R.string.extra), info);

			sendBroadcast(in);
		}

	}

	/**
	 * Handles requests from inside the app. It can remove one package's record and cancel that
	 * package's posted notifications, reload the blacklist, or clear the in-memory map; remove-all
	 * leaves the database rows in place.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MiscUtils.logResult(new String[] { "NewNotificationService",
					"onReceive " + intent.getAction() });
			if (intent.getAction().equals("action_remove_notification")) {
				NotificationInfo info = intent
						.getParcelableExtra(context.getString(R.string.extra));
				String pkgName = info.getPackageName();
				if (pkgName != null) {
					notifications.remove(pkgName);
					mDbhelper.deleteNotificationAccordingPkg(pkgName);
					try {
						// cancelNotification(pkg, tag, id) does nothing for apps targeting
						// Lollipop or later, so each posted notification of the package is cancelled by its key
						for (StatusBarNotification sbn : getActiveNotifications()) {
							if (pkgName.equals(sbn.getPackageName()))
								cancelNotification(sbn.getKey());
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} else if (intent.getAction().equals("action_update_blacklist")) {
				// The map is cleared first because initMapBlacklist only adds, so packages taken
				// off the blacklist would otherwise stay blocked.
				mMapBlacklist.clear();
				initMapBlacklist();
			} else if (intent.getAction().equals(
					"action_remove_all_notification")) {
				notifications.clear();
			}
		}
	};

	/**
	 * Sets the static access flag on every bind. For the listener bind action it returns RCBinder;
	 * any other action gets the base class binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		isNotificationAccessEnabled = true;
		return intent.getAction().equals(
				"android.service.notification.ACTION_BIND_SERVICE") ? mBinder
				: super.onBind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isNotificationAccessEnabled = false;
		return super.onUnbind(intent);
	}

	/**
	 * Shared across the process: set to true by any bind and to false by any unbind.
	 */
	public static boolean isNotificationAccessEnabled = false;

	/**
	 * Hands a bound client this service instance, which is how the media control methods below are
	 * reached.
	 */
	public class RCBinder extends Binder {
		public NewNotificationService getService() {
			return NewNotificationService.this;
		}
	}

	/**
	 * If registration returns false, neither the artwork size nor position sync is set. Any
	 * exception, including the RuntimeExceptions thrown by the reflective sync step, is caught
	 * here and logged.
	 */
	public void setRemoteControllerEnabled() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.registerRemoteController(mRemoteController)) {
				mRemoteController.setArtworkConfiguration(BITMAP_WIDTH,
						BITMAP_HEIGHT);
				setSynchronizationMode(mRemoteController,
						RemoteController.POSITION_SYNCHRONIZATION_CHECK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike enabling, this call is not wrapped in a try block.
	 */
	public void setRemoteControllerDisabled() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterRemoteController(mRemoteController);
	}

	public void setClientUpdateListener(RemoteController.OnClientUpdateListener l) {
		mExternalClientUpdateListener = l;
	}

	public void sendNextKey() {
		sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	public void sendPreviousKey() {
		sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	/**
	 * Tries the dedicated pause key first. If either the down or the up event is not accepted, it
	 * falls back to the play/pause toggle; sendPlayKey follows the same pattern.
	 */
	public void sendPauseKey() {
		if (sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE)) {
			return;
		}
		sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	public void sendPlayKey() {
		if (sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY)) {
			return;
		}
		sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	public long getEstimatedPosition() {
		return mRemoteController.getEstimatedMediaPosition();
	}

	public void seekTo(long ms) {
		mRemoteController.seekTo(ms);
	}

	// Turns on playback position sync through the hidden AudioManager API,
	// reached by reflection.
	private void setSynchronizationMode(RemoteController rc, int sync) {
		// The mode is only validated here; the hidden method further down is always invoked with
		// true.
		if (sync != RemoteController.POSITION_SYNCHRONIZATION_NONE
				&& sync != RemoteController.POSITION_SYNCHRONIZATION_CHECK) {
			throw new IllegalArgumentException(
					"Unknown synchronization mode " + sync);
		}

		Class<?> iRemoteControlDisplayClass;
		try {
			iRemoteControlDisplayClass = Class
					.forName("android.media.IRemoteControlDisplay");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(
					"Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
		}

		Method remoteControlDisplayWantsPlaybackPositionSyncMethod;
		try {
			remoteControlDisplayWantsPlaybackPositionSyncMethod = AudioManager.class
					.getDeclaredMethod(
							"remoteControlDisplayWantsPlaybackPositionSync",
							new Class[] { iRemoteControlDisplayClass,
									boolean.class });
			remoteControlDisplayWantsPlaybackPositionSyncMethod
					.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(
					"Method remoteControlDisplayWantsPlaybackPositionSync() doesn't exist, can't access it with reflection");
		}

		// The private mRcd field is read from mRemoteController and cast to IRemoteControlDisplay,
		// so it can be passed to the hidden method.
		Object rcDisplay;
		try {
			Field rcDisplayField = RemoteController.class
					.getDeclaredField("mRcd");
			rcDisplayField.setAccessible(true);
			rcDisplay = rcDisplayField.get(mRemoteController);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(
					"Field mRcd doesn't exist, can't access it with reflection");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(
					"Field mRcd can't be accessed - access denied");
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(
					"Field mRcd can't be accessed - invalid argument");
		}

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		try {
			remoteControlDisplayWantsPlaybackPositionSyncMethod
					.invoke(am, iRemoteControlDisplayClass.cast(rcDisplay),
							true);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(
					"Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - access denied");
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(
					"Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid arguments");
		} catch (InvocationTargetException e) {
			throw new RuntimeException(
					"Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid invocation target");
		}
	}

	/**
	 * Sends a full key press as a down event followed by an up event. Both events are always sent,
	 * and the method returns true only if both were accepted.
	 */
	private boolean sendKeyEvent(int keyCode) {
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		boolean result1 = mRemoteController.sendMediaKeyEvent(keyEvent);

		keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		boolean result2 = mRemoteController.sendMediaKeyEvent(keyEvent);

		return result1 && result2;
	}

	/**
	 * Each RemoteController callback below is passed on unchanged to the external listener when
	 * one is set.
	 */
	@Override
	public void onClientChange(boolean clearing) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientChange(clearing);
		}
	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener
					.onClientMetadataUpdate(metadataEditor);
		}
	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientPlaybackStateUpdate(state);
		}
	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
			long currentPosMs, float speed) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener.onClientPlaybackStateUpdate(state,
					stateChangeTimeMs, currentPosMs, speed);
		}
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
		if (mExternalClientUpdateListener != null) {
			mExternalClientUpdateListener
					.onClientTransportControlUpdate(transportControlFlags);
		}
	}

}
