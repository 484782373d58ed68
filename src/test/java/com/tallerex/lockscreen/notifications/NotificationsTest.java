/*
 * Robolectric tests that drive the lock screen's notification handling end to end and check the
 * rows shown, the database rows, and the intents, broadcasts and key events produced.
 * Notifications enter through post(), which feeds a StatusBarNotification to the
 * NewNotificationService held in listener. Rows are then found by title with row(), either in the
 * LockScreenView that overlay() finds in the window manager or in a LockscreenActivity's decor
 * view. Each test must call startListener or startMainService before post, because post reads
 * listener. The Dbhelper singleton outlives a test, so setUp and clearDb empty it on both sides of
 * each test.
 */
package com.tallerex.lockscreen.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.TestStore;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.lockscreen.LockScreenTest;
import com.tallerex.lockscreen.model.AppInfo;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.service.NewNotificationService;
import com.tallerex.lockscreen.service.NotificationService;
import com.tallerex.lockscreen.ui.activity.LockscreenActivity;
import com.tallerex.lockscreen.ui.activity.MainActivity;
import com.tallerex.lockscreen.ui.activity.NotificationActivityNew;
import com.tallerex.lockscreen.ui.view.LockScreenView;
import com.tallerex.lockscreen.ui.view.NotificationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Notifications on the lock screen, their actions, music and notification settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * Application context used for services, broadcasts, Config settings and the shadows queried
	 * by the assertions.
	 */
	private Application app;
	/**
	 * Shared singleton from Dbhelper.getInstance, so rows written by one test stay unless clearDb
	 * removes them.
	 */
	private Dbhelper db;
	/**
	 * Set by startListener; post and the swipe test read it, so it must be assigned before either
	 * runs.
	 */
	private NewNotificationService listener;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = Dbhelper.getInstance(app);
		// Also runs here, so a test never sees rows left by an earlier run.
		clearDb();
		// Turns the master switch on for every test;
		// blacklistedOrOwnOrOngoingNotificationsAreDropped turns it off to check that posts are
		// then ignored.
		Config.setEnable(app, true);
		// Runs AsyncTask work inline on the calling thread, so database writes from tasks are
		// already visible when post() or a click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The database helper outlives a test, so its tables are emptied for the next one. */
	@After
	public void clearDb() {
		db.deleteAllNotification();
		// The blacklist is emptied entry by entry, by package name.
		for (AppInfo a : db.getAllBlacklistApp())
			db.deleteBlacklistApp(a.getPackageName());
	}

	// ---- posted notifications become rows, in both modes ----

	@Test
	public void postedNotificationIsStoredAndShownInBothModesAndUpdatesItsRow() {
		// True selects the overlay mode checked through overlay(); false selects the activity mode
		// that lockscreenActivity() checks.
		Config.toggleHomeButton(app, true);
		startMainService();
		screenOff();
		post(sbn("com.chat", 7, "Ann", "hello", null));
		NotificationView row = row(overlay(), "Ann");
		assertEquals("hello", text(row, R.id.content));
		// A package's first notification shows an empty counter; its second shows "2", as asserted
		// below.
		assertEquals("", text(row, R.id.number_notification));
		assertEquals("hello", db.getNotificationAccordingPkgName("com.chat").getContent());

		// Same package under a new id and title: the Ann row is replaced rather than joined, and
		// the database keeps one row for the package.
		post(sbn("com.chat", 8, "Bob", "again", null));
		NotificationView updated = row(overlay(), "Bob");
		assertEquals("2", text(updated, R.id.number_notification));
		assertNull(row(overlay(), "Ann"));
		assertEquals(1, db.getAllNotification().size());

		// unlocking and locking again keeps the updated row
		app.sendBroadcast(new Intent(MainService.ACTION_REMOVE_LOCKSCREEN));
		// Screen off again puts the lock screen back after the unlock broadcast.
		screenOff();
		assertEquals("again", text(row(overlay(), "Bob"), R.id.content));

		// activity mode
		Config.toggleHomeButton(app, false);
		// Tells MainService that the mode changed, so the next screen off starts
		// LockscreenActivity instead of adding the overlay.
		app.sendBroadcast(new Intent(MainService.ACTION_HOME_BUTTON_CHANGE));
		LockscreenActivity lock = lockscreenActivity();
		post(sbn("com.mail.other", 1, "Carl", "news", null));
		assertNotNull(row(lock.getWindow().getDecorView(), "Carl"));

		// a content of digits only is read back as it was posted
		post(sbn("com.bank", 2, "Code", "0042", null));
		// A leading zero in the content must survive the database round trip.
		assertEquals("0042", db.getNotificationAccordingPkgName("com.bank").getContent());
	}

	@Test
	public void blacklistedOrOwnOrOngoingNotificationsAreDropped() {
		// Inserted before the listener is created, so the service starts with this entry already
		// in the blacklist.
		db.insertBlacklist(new AppInfo("com.spam", "Spam"));
		startListener();
		post(sbn("com.spam", 1, "Buy", "now", null));
		// Posts under the test app's own package, which must be ignored.
		post(sbn(app.getPackageName(), 2, "Own", "x", null));
		StatusBarNotification ongoing = sbn("com.player", 3, "Song", "playing", null);
		// The flag is set on the built Notification, so the StatusBarNotification carries it into
		// onNotificationPosted.
		ongoing.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
		post(ongoing);
		Config.setEnable(app, false);
		post(sbn("com.chat", 4, "Off", "x", null));
		// All four posts above (blacklisted, own, ongoing, posted while disabled) must leave no
		// row.
		assertEquals(0, db.getAllNotification().size());
		LockScreenTest.assertNotExported(listener);

		// a dismiss-all clears the shown notifications, not the blacklist
		Config.setEnable(app, true);
		// Action given as a literal string; idling lets the registered receivers run.
		app.sendBroadcast(new Intent("action_remove_all_notification"));
		ShadowLooper.idleMainLooper();
		// Checks that the dismiss-all did not clear the blacklist: the blacklisted package is
		// still dropped.
		post(sbn("com.spam", 5, "Buy", "again", null));
		assertEquals(0, db.getAllNotification().size());
	}

	// ---- tap, swipe away, clear on unlock, removal by the system ----

	@Test
	public void tappingRowSendsContentIntentAndUnlocks() {
		Config.toggleHomeButton(app, true);
		startMainService();
		screenOff();
		Intent target = new Intent("com.chat.OPEN").setPackage("com.chat");
		// FLAG_IMMUTABLE states the mutability explicitly, which recent platform levels require
		// when a PendingIntent is created.
		PendingIntent pi = PendingIntent.getActivity(app, 0, target, PendingIntent.FLAG_IMMUTABLE);
		post(sbn("com.chat", 7, "Ann", "hello", pi));
		row(overlay(), "Ann").performClick();
		ShadowLooper.idleMainLooper();
		// The started activity carries the PendingIntent's action, and the overlay and the
		// database row are both gone after the tap.
		assertEquals("com.chat.OPEN", shadowOf(app).getNextStartedActivity().getAction());
		assertNull(overlay());
		assertEquals(0, db.getAllNotification().size());

		// without a content intent the tap launches the app
		installApp("com.chat", "Chat");
		// The earlier tap unlocked, so the lock screen must be shown again.
		screenOff();
		post(sbn("com.chat", 8, "Bo", "hi", null));
		row(overlay(), "Bo").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("com.chat.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void swipedRowIsCancelledAndSystemRemovalLeavesList() {
		Config.toggleHomeButton(app, true);
		startMainService();
		screenOff();
		StatusBarNotification a = sbn("com.chat", 7, "Ann", "hello", null);
		StatusBarNotification b = sbn("com.news", 9, "Daily", "headline", null);
		post(a);
		// Same package as a, so this updates the Ann row in place; b adds a second row from
		// another package.
		post(sbn("com.chat", 8, "Ann", "again", null));
		post(b);
		LockScreenView lock = overlay();
		NotificationView ann = row(lock, "Ann");
		// Location in window coordinates, so the gesture lands on the row when it is sent to the
		// root view.
		int[] at = new int[2];
		ann.getLocationInWindow(at);
		// Vertical centre of the row; for at = {0, 300} and a height of 100, y = 350.
		float y = at[1] + ann.getHeight() / 2f;
		// The drag is sent to the root so the swipe handling sees the whole gesture; with a width
		// of 1000 it runs from x = 20 to x = 820, 80% of the overlay.
		drag(lock.findViewById(R.id.root), at[0] + 20, y, at[0] + 20 + lock.getWidth() * 0.8f, y);
		assertNull(row(lock, "Ann"));
		// The swipe must cancel the notification through the listener, leaving only the news
		// notification active.
		StatusBarNotification[] active = listener.getActiveNotifications();
		assertEquals(1, active.length);
		assertEquals("com.news", active[0].getPackageName());
		assertNull(db.getNotificationAccordingPkgName("com.chat"));

		// Simulates the system removing b; the row and its database row must both go.
		listener.onNotificationRemoved(b);
		ShadowLooper.idleMainLooper();
		assertNull(row(lock, "Daily"));
		assertEquals(0, db.getAllNotification().size());

		// after the swipe, new notifications still show
		post(sbn("com.mail", 3, "Eve", "new", null));
		assertNotNull(row(lock, "Eve"));

		// the remove broadcast drops the app's row too, so its next post starts a new one
		Intent remove = new Intent("action_remove_notification");
		// Extra key comes from the R.string.extra resource, and the value is the stored
		// NotificationInfo for com.mail.
		app.sendBroadcast(remove.putExtra(app.getString(R.string.extra), db.getNotificationAccordingPkgName("com.mail")));
		ShadowLooper.idleMainLooper();
		post(sbn("com.mail", 4, "Eve", "later", null));
		// A count of 1 rather than 2 shows that the remove broadcast dropped the earlier row for
		// the package.
		assertEquals(1, db.getNotificationAccordingPkgName("com.mail").getCountNotification());
	}

	// ---- phone and SMS actions ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void phoneAndSmsRowsCallBackAndReply() {
		// The stored incoming number is what the call-back action dials, as the tel: assertion
		// shows.
		Config.setIncomingNumber(app, "5550101");
		// Columns address and body; the reply action is expected to use the address of this row.
		final MatrixCursor inbox = new MatrixCursor(new String[] { "address", "body" });
		inbox.addRow(new Object[] { "5550202", "hi" });
		// Registers SmsInbox under authority "sms"; query reads the static cursor when called, so
		// setting it on the next line is in time.
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		SmsInbox.cursor = inbox;
		startMainService();
		// Package name taken from the R.string.com_android_phone resource; the empty content still
		// yields a row.
		post(sbn(app.getString(R.string.com_android_phone), 1, "Missed call", "", null));
		// the activity's row is read back from the database
		LockscreenActivity lock = lockscreenActivity();
		NotificationView missed = row(lock.getWindow().getDecorView(), "Missed call");
		ViewGroup actions = (ViewGroup) missed.findViewById(R.id.actions);
		// The action buttons must be laid out inside the row's height, not clipped below it.
		assertTrue(actions.getBottom() <= missed.getHeight());
		actions.getChildAt(0).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());

		Config.toggleHomeButton(app, true);
		// Switches to overlay mode for the SMS part.
		app.sendBroadcast(new Intent(MainService.ACTION_HOME_BUTTON_CHANGE));
		screenOff();
		post(sbn("com.android.mms", 2, "SMS", "see you", null));
		actions = (ViewGroup) row(overlay(), "SMS").findViewById(R.id.actions);
		actions.getChildAt(0).performClick();
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, reply.getAction());
		assertEquals("sms:5550202", reply.getDataString());
		// The reply must also unlock, removing the overlay.
		assertNull(overlay());
	}

	/**
	 * Content provider whose query ignores every argument and returns the static cursor; insert,
	 * update and delete do nothing.
	 */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Static, so each test that registers this provider must set it; nothing resets it between
		 * tests.
		 */
		static Cursor cursor;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// ---- turn the screen on ----

	@Test
	public void newNotificationWakesScreenOnlyWhenTurnedOn() {
		startMainService();
		post(sbn("com.chat", 1, "Ann", "hello", null));
		// Read after the first post; the test expects this same wake lock to be held once the flag
		// is on.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(lock.isHeld());
		Config.setTurnScreenOnFlag(app, true);
		post(sbn("com.chat", 2, "Ann", "again", null));
		assertTrue(lock.isHeld());
	}

	// ---- music ----

	/** The player's session as the host sees it: it handles transport controls and takes keys. */
	@Implements(MediaController.class)
	public static class Player extends ShadowMediaController {
		/**
		 * Collects the key code of each ACTION_DOWN event, so a down and up pair adds one entry;
		 * the list is static and never cleared.
		 */
		static final List<Integer> keys = new ArrayList<Integer>();

		@Implementation
		protected long getFlags() {
			// Reports that the session handles transport controls.
			return MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
		}

		@Implementation
		protected boolean dispatchMediaButtonEvent(KeyEvent e) {
			if (e.getAction() == KeyEvent.ACTION_DOWN)
				keys.add(e.getKeyCode());
			// Reports each event as handled.
			return true;
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = Player.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playingMusicShowsRowAndButtonsSendMediaKeys() {
		List<Integer> keys = Player.keys;
		// Controller over a new session's token; its shadow supplies the playback state and
		// metadata set below.
		MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
		ShadowMediaController sp = Shadow.extract(player);
		// Playing state at position 1000 with speed 1.
		sp.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 1000, 1f).build());
		sp.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Song")
				.putString(MediaMetadata.METADATA_KEY_ARTIST, "The Band").build());
		startListener();
		// The session manager is taken from the listener's context; addController makes the player
		// one of its active sessions.
		ShadowMediaSessionManager sessions = Shadow.extract(listener.getSystemService(MediaSessionManager.class));
		sessions.addController(player);
		// Fully qualified to tell the app's MediaController class apart from
		// android.media.session.MediaController.
		Intent bind = new Intent(com.tallerex.lockscreen.ui.activity.MediaController.ACTION_BIND_NOTIFICATION_SERVICE)
				.setComponent(new ComponentName(app, NewNotificationService.class));
		// Makes bindService with this intent resolve to the listener and return its own onBind
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, NewNotificationService.class), listener.onBind(bind));

		Activity lock = Robolectric.buildActivity(LockscreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View music = lock.findViewById(R.id.artist);
		assertNotNull(music);
		assertEquals("The Band", ((TextView) music).getText().toString());
		// Climbs three parents from the artist view to reach the music row, so this depends on the
		// layout's nesting depth.
		View musicRow = (View) music.getParent().getParent().getParent();
		assertEquals("Blue Song", text(musicRow, R.id.title));
		assertTrue(musicRow.findViewById(R.id.track_scrubber).getBottom() <= musicRow.getHeight());

		// Clicks in the order next, previous, pause; keys must record the matching codes in that
		// order.
		musicRow.findViewById(R.id.btn_next).performClick();
		musicRow.findViewById(R.id.btn_previous).performClick();
		musicRow.findViewById(R.id.btn_pause).performClick();
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, (int) keys.get(0));
		assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, (int) keys.get(1));
		assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, (int) keys.get(2));

		// a paused player takes the row away
		sp.executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 1000, 0f).build());
		ShadowLooper.idleMainLooper();
		assertNull(lock.findViewById(R.id.artist));
	}

	// ---- notification settings and the blacklist ----

	@Test
	public void settingsTogglesPersistAndBlacklistIsEditedAndReloaded() {
		// Set before the activity is built, so the checkboxes start from these values.
		Config.setDismissNotificationFlag(app, true);
		Config.toggleAppNotification(app, true);
		Config.setTurnScreenOnFlag(app, false);
		installApp("com.game", "Game");
		installApp("com.chat", "Chat");
		startListener();
		// Accessibility-path service, kept to check at the end that it also reloads the blacklist.
		NotificationService access = Robolectric.buildService(NotificationService.class).create().get();
		// Controller kept so the activity can be paused and stopped later.
		org.robolectric.android.controller.ActivityController<NotificationActivityNew> c =
				Robolectric.buildActivity(NotificationActivityNew.class).setup();
		NotificationActivityNew a = c.get();
		CheckBox screen = (CheckBox) a.findViewById(R.id.btn_toggle_screen_on_notification);
		CheckBox clear = (CheckBox) a.findViewById(R.id.cb_enable_clear_noti);
		CheckBox appNoti = (CheckBox) a.findViewById(R.id.cb_enable_turn_on_app_notification);
		assertFalse(screen.isChecked());
		assertTrue(clear.isChecked());
		assertTrue(appNoti.isChecked());
		// Each button flips both its setting and its checkbox; each assertion below checks the two
		// together.
		a.findViewById(R.id.btn_turn_screen_on).performClick();
		a.findViewById(R.id.btn_clear_notification).performClick();
		a.findViewById(R.id.btn_turn_on_app_notification).performClick();
		assertTrue(Config.isScreenOnWhenHavingNewNoti(app) && screen.isChecked());
		assertFalse(Config.isDismissNotifcationFlag(app) || clear.isChecked());
		assertFalse(Config.isEnableAppNotification(app) || appNoti.isChecked());

		// add two apps through the chooser
		a.findViewById(R.id.fabbutton).performClick();
		ShadowLooper.idleMainLooper();
		MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
		GridView apps = (GridView) chooser.getCustomView().findViewById(R.id.list);
		clickGrid(apps, "com.game");
		clickGrid(apps, "com.chat");
		// The positive button commits both picked apps to the list and to the database.
		chooser.getActionButton(DialogAction.POSITIVE).performClick();
		GridView list = (GridView) a.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, db.getAllBlacklistApp().size());

		// select one and remove it with the floating button
		clickGrid(list, "com.game");
		a.findViewById(R.id.fabbutton).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.chat", db.getAllBlacklistApp().get(0).getPackageName());

		// leaving the screen makes the services reload it
		c.pause().stop();
		ShadowLooper.idleMainLooper();
		post(sbn("com.chat", 1, "Hidden", "x", null));
		post(sbn("com.game", 2, "Shown", "x", null));
		// com.chat stays blacklisted and is dropped; com.game was removed from the blacklist and
		// is stored.
		assertNull(db.getNotificationAccordingPkgName("com.chat"));
		assertNotNull(db.getNotificationAccordingPkgName("com.game"));
		// The accessibility path must honour the reloaded blacklist too.
		access.onAccessibilityEvent(event("com.chat", "Hidden", "x"));
		assertNull(db.getNotificationAccordingPkgName("com.chat"));
	}

	// ---- icon packs ----

	@Test
	public void iconPackIsListedChosenShownAndUsedForRows() throws Exception {
		TestStore.register(false);
		// The pack's appfilter maps com.chat's launcher activity to the drawable named chat_icon.
		installIconPack("com.pack.icons", "Neon Icons", "com.chat", "chat_icon");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_icon_pack).performClick();
		ShadowLooper.idleMainLooper();
		MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Two entries are listed, and the one at index 1 is the pack's label.
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		assertEquals("Neon Icons", chooser.getListView().getAdapter().getItem(1).toString());
		clickListItem(chooser, 1);
		assertEquals("com.pack.icons", Config.getIconPackName(app));
		TextView summary = (TextView) main.findViewById(R.id.txt_sub_icon_pack);
		assertEquals("Neon Icons", summary.getText().toString());
		// A fresh activity must show the saved pack, so the choice is persisted rather than only
		// shown.
		Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Neon Icons", ((TextView) again.findViewById(R.id.txt_sub_icon_pack)).getText().toString());

		Config.toggleHomeButton(app, true);
		startMainService();
		screenOff();
		post(sbn("com.chat", 1, "Ann", "hello", null));
		Drawable icon = ((ImageView) row(overlay(), "Ann").findViewById(R.id.img)).getDrawable();
		assertTrue(icon instanceof BitmapDrawable);
		// packRes resolves chat_icon to R.drawable.ic_mail, so the row's bitmap must be created
		// from that resource.
		assertEquals(R.drawable.ic_mail, shadowOf(((BitmapDrawable) icon).getBitmap()).getCreatedFromResId());
	}

	// ---- the accessibility path ----

	@Test
	public void accessibilityEventBecomesStoredRowAndBlacklistSurvivesDismissAll() {
		db.insertBlacklist(new AppInfo("com.spam", "Spam"));
		Config.toggleHomeButton(app, true);
		startMainService();
		screenOff();
		// Built after MainService so that the overlay is up when the row is tapped.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		LockScreenTest.assertNotExported(service);
		service.onAccessibilityEvent(event("com.chat", "Zoe", "see you at eight"));
		ShadowLooper.idleMainLooper();
		NotificationInfo stored = db.getNotificationAccordingPkgName("com.chat");
		assertEquals("Zoe", stored.getTitle());
		assertEquals("see you at eight", stored.getContent());
		// The last broadcast with this action carries the stored NotificationInfo under the key
		// "extra".
		Intent sent = lastBroadcast("action_have_new_notification");
		assertEquals("Zoe", ((NotificationInfo) sent.getParcelableExtra("extra")).getTitle());

		// a row tapped away on the lock screen leaves the service's map
		row(overlay(), "Zoe").performClick();
		ShadowLooper.idleMainLooper();
		// Reads the private notifications map by reflection; the tap must remove the com.chat key.
		assertFalse(((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(service, "notifications")).containsKey("com.chat"));

		app.sendBroadcast(new Intent("action_remove_all_notification"));
		ShadowLooper.idleMainLooper();
		service.onAccessibilityEvent(event("com.spam", "Buy", "now"));
		// After the dismiss-all the blacklist entry still blocks com.spam on this path.
		assertNull(db.getNotificationAccordingPkgName("com.spam"));
	}

	/**
	 * Builds a notification-state event for pkg, with the notification as its parcelable data.
	 */
	private AccessibilityEvent event(String pkg, String title, String text) {
		Notification.Builder b = new Notification.Builder(app).setSmallIcon(R.drawable.ic_app)
				.setContentTitle(title).setContentText(text);
		Notification n = b.build();
		// build() leaves contentView unset on recent platform levels, so the remote views are
		// filled from the builder for code that reads them.
		n.contentView = b.createContentView();
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		e.setPackageName(pkg);
		e.setParcelableData(n);
		return e;
	}

	// ---- helpers ----

	private void startListener() {
		// Creates the service, which runs onCreate, and keeps it for post().
		listener = Robolectric.buildService(NewNotificationService.class).create().get();
	}

	private void startMainService() {
		startListener();
		// Created after the listener; idling lets the work it posts run, so screen-off broadcasts
		// are handled afterwards.
		Robolectric.buildService(MainService.class).create();
		ShadowLooper.idleMainLooper();
	}

	private void screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Works only in activity mode: screen off must start LockscreenActivity, or the class name
	 * assertion fails.
	 */
	private LockscreenActivity lockscreenActivity() {
		screenOff();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockscreenActivity.class.getName(), started.getComponent().getClassName());
		// Built from the started intent, so its extras reach the activity as MainService sent
		// them.
		LockscreenActivity a = Robolectric.buildActivity(LockscreenActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private StatusBarNotification sbn(String pkg, int id, String title, String text, PendingIntent pi) {
		Notification n = new Notification.Builder(app).setSmallIcon(R.drawable.ic_app)
				.setContentTitle(title).setContentText(text).setContentIntent(pi).build();
		// pkg serves as both package and op package; tag and override group key are null, initial
		// pid is 0, and the user and uid are this process's.
		return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n,
				UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
	}

	private void post(StatusBarNotification sbn) {
		// Adds to the shadow's active list first, so getActiveNotifications reflects the post when
		// onNotificationPosted runs.
		ShadowNotificationListenerService s = Shadow.extract(listener);
		s.addActiveNotification(sbn);
		listener.onNotificationPosted(sbn);
		// Drains the main looper so rows and database writes from the callback are done before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private LockScreenView overlay() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
		// Returns the first LockScreenView among the window manager's views; null means the
		// overlay is not shown.
		for (View v : wm.getViews())
			if (v instanceof LockScreenView)
				return (LockScreenView) v;
		return null;
	}

	/** The notification row whose title is the given text, or null. */
	private static NotificationView row(View root, String title) {
		// Depth-first search in child order; the first row whose title matches wins.
		if (root instanceof NotificationView && title.equals(text(root, R.id.title)))
			return (NotificationView) root;
		if (root instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) root;
			for (int i = 0; i < vg.getChildCount(); i++) {
				NotificationView r = row(vg.getChildAt(i), title);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		// Null when the view has no child with that id.
		return t == null ? null : t.getText().toString();
	}

	private Intent lastBroadcast(String action) {
		Intent found = null;
		// Keeps overwriting found, so the last matching broadcast is returned, or null if none
		// matches.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}

	/** A quick finger drag in ten steps, then the settling frames. */
	private static void drag(View root, float fx, float fy, float tx, float ty) {
		// One down time shared by every event, so the events form a single gesture.
		long down = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, fx, fy, 0));
		// Steps 1 to 10 are moves 10 ms apart, each a tenth further along; step 11 is the up at
		// the end point. For 20 to 820, step 3 is at x = 260.
		for (int i = 1; i <= 11; i++) {
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
					i <= 10 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP,
					fx + (tx - fx) * Math.min(i, 10) / 10, fy + (ty - fy) * Math.min(i, 10) / 10, 0));
		}
		// 100 frames of 16 ms; computeScroll is called by hand on the root and the notification
		// wrapper so their scrollers reach their end.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			root.computeScroll();
			root.findViewById(R.id.notification_wrapper).computeScroll();
		}
	}

	private static void clickGrid(GridView grid, String pkg) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (pkg.equals(((AppInfo) grid.getAdapter().getItem(i)).getPackageName())) {
				// A fresh view for the matching position is clicked, with the position also passed
				// as the item id.
				View v = grid.getAdapter().getView(i, null, grid);
				grid.performItemClick(v, i, i);
				return;
			}
		}
		// Fails the test when no item has the package.
		throw new AssertionError(pkg + " not listed");
	}

	private static void clickListItem(MaterialDialog d, int which) {
		d.getListView().performItemClick(d.getListView().getAdapter().getView(which, null, d.getListView()), which, which);
		ShadowLooper.idleMainLooper();
	}

	private void installApp(String pkg, String label) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		// Label set on the launcher activity and, below, on the application info, so either lookup
		// finds it.
		pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		// MAIN with LAUNCHER and DEFAULT, so launcher queries and launch intents for pkg resolve
		// to pkg.Main.
		android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(cn, f);
		pm.getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
	}

	/** An installed icon pack whose appfilter maps the app to one of its drawables. */
	private void installIconPack(final String pkg, String label, final String app1, final String drawable) {
		installApp(pkg, label);
		ComponentName theme = new ComponentName(pkg, pkg + ".Theme");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(theme);
		// An activity filtering on org.adw.launcher.THEMES is how the pack is found as an icon
		// pack.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(theme, new android.content.IntentFilter("org.adw.launcher.THEMES"));
		// The component string matches the pkg.Main activity that installApp registers for app1.
		final String xml = "<resources><item component=\"ComponentInfo{" + app1 + "/" + app1 + ".Main}\" drawable=\"" + drawable + "\"/></resources>";
		Resources own = app.getResources();
		// Shares the app's assets and configuration; getIdentifier returns non-zero ids only for
		// the appfilter XML and the named drawable.
		Resources packRes = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String p) {
				if ("xml".equals(type) && "appfilter".equals(name))
					return 0x7f7f0001;
				if ("drawable".equals(type) && drawable.equals(name))
					return R.drawable.ic_mail;
				return 0;
			}

			@Override
			public XmlResourceParser getXml(int id) {
				try {
					// A fresh parser over the XML string on each call.
					final org.xmlpull.v1.XmlPullParser p = Xml.newPullParser();
					p.setInput(new StringReader(xml));
					// The proxy forwards each call to the XmlPullParser method with the same name
					// and parameters; close has no such method there, so it returns null.
					return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
							new Class<?>[] { XmlResourceParser.class }, new InvocationHandler() {
								@Override
								public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
									if (m.getName().equals("close"))
										return null;
									return org.xmlpull.v1.XmlPullParser.class.getMethod(m.getName(), m.getParameterTypes()).invoke(p, args);
								}
							});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// Registers packRes in the shadow package manager's per-package resources map, so lookups
		// of the pack's resources return it.
		ShadowPackageManager.resources.put(pkg, packRes);
	}
}
