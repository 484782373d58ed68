/*
 * Captures notifications through an accessibility service as well. Notification-state events carry
 * the Notification, whose content view is parsed into a NotificationInfo and stored as one record
 * per package, in memory and in the database. New and repeated packages are announced by
 * broadcasts limited to this app, using the same actions as the listener service. A receiver
 * handles single-package removal, blacklist reloads and clearing of the in-memory map.
 */
package com.tallerex.lockscreen.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.AppInfo;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.utils.AccessibilityServiceUtils;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.NotificationParser;

import java.util.HashMap;
import java.util.List;

public class NotificationService extends AccessibilityService {
	/**
	 * Latest record per package, seeded in onCreate from stored rows; the first row returned for
	 * each package wins.
	 */
	private HashMap<String, NotificationInfo> notifications = new HashMap<String, NotificationInfo>();

	private Dbhelper mDbhelper;
	/**
	 * Only the keys are used, as a set of blacklisted package names.
	 */
	private HashMap<String, String> mMapBlacklist;

	@Override
	public void onCreate() {
		super.onCreate();
		mDbhelper = Dbhelper.getInstance(this);

		List<NotificationInfo> nos = mDbhelper.getAllNotification();
		for (NotificationInfo info : nos) {
			if (!notifications.containsKey(info.getPackageName())) {
				notifications.put(info.getPackageName(), info);
			}
		}

		mMapBlacklist = new HashMap<String, String>();

		initMapBlacklist();

		IntentFilter filter = new IntentFilter(
				"action_remove_notification");
		filter.addAction("action_update_blacklist");
		filter.addAction("action_remove_all_notification");
		MiscUtils.registerNotExportedReceiver(this, mReceiver, filter);
	}

	/**
	 * Adds entries without clearing, so a reload must clear the map first.
	 */
	void initMapBlacklist() {
		List<AppInfo> apps = mDbhelper.getAllBlacklistApp();
		for (AppInfo info : apps) {
			mMapBlacklist.put(info.getPackageName(), "");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		try {
			// Other event types, a disabled feature and blacklisted packages are filtered out
			// before the parcelable is read.
			if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
					|| !Config.isEnable(this)
					|| mMapBlacklist.containsKey(event.getPackageName()
							.toString()))
				return;

			String pkgName = event.getPackageName().toString();
			Parcelable parcelable = event.getParcelableData();
			// An event may carry no data, or a parcelable that is not a Notification; both cases
			// are skipped.
			if (parcelable == null || !(parcelable instanceof Notification)
					|| !Config.isEnable(this)) {
				return;
			}

			Notification n = (Notification) parcelable;
			if (AccessibilityServiceUtils.shouldIgnore(this, n, pkgName))
				return;

			// A new parser is built for every event.
			NotificationParser parser = new NotificationParser(this);
			RemoteViews contentView = NotificationParser.getRemoteView(n);
			NotificationInfo ni = parser.extractInfoFromView(this, contentView,
					pkgName);

			ni.setTime(n.when);
			ni.setIntent(n.contentIntent);
			ni.setPackageName(pkgName);

			// Fall back to the event text when the view gave no content
			if (TextUtils.isEmpty(ni.getContent())) {
				List<CharSequence> list = event.getText();
				String c = "";
				// Example: the event texts "New mail" and "2 unread" give the content "New mail 2
				// unread ", with a trailing space.
				for (CharSequence s : list) {
					c += s.toString() + " ";
				}
				ni.setContent(c);
			}

			handleNotification(ni);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts on a package's first post; otherwise it reuses the cached id and increments the
	 * count. Both broadcasts carry the parsed record itself.
	 */
	private void handleNotification(NotificationInfo n) {
		Dbhelper dbHelper = Dbhelper.getInstance(this);
		NotificationInfo temp = dbHelper.getNotificationAccordingPkgName(n
				.getPackageName());
		if (temp == null) {
			long id = dbHelper.insertNewNotification(n);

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

			dbHelper.updateNotification(n);

			Intent in = new Intent("action_update_notification");
			in.setPackage(getPackageName());
			in.putExtra(getString(R.string.extra), n);
			sendBroadcast(in);
		}

	}

	@Override
	public void onInterrupt() {
	}

	/**
	 * On removal this receiver only forgets the record in the map and the database; it does not
	 * cancel posted notifications. A missing extra gives a null package name and is skipped.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_remove_notification")) {
				NotificationInfo info = intent.getParcelableExtra(context
						.getString(R.string.extra));
				String pkgName = info == null ? null : info.getPackageName();
				MiscUtils.logResult(new String[] { "NotificationService",
						"send on receive remove" });
				if (pkgName != null) {
					notifications.remove(pkgName);
					mDbhelper.deleteNotificationAccordingPkg(pkgName);
				}
			} else if (intent.getAction().equals("action_update_blacklist")) {
				// The blacklist is cleared before reloading, because initMapBlacklist only adds
				// entries.
				mMapBlacklist.clear();
				initMapBlacklist();
			} else if (intent.getAction().equals(
					"action_remove_all_notification")) {
				notifications.clear();
			}
		}
	};

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
	}
}
