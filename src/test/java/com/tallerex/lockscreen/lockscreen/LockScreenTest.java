package com.tallerex.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.service.NewNotificationService;
import com.tallerex.lockscreen.ui.activity.LockscreenActivity;
import com.tallerex.lockscreen.ui.activity.MainActivity;
import com.tallerex.lockscreen.ui.activity.MediaController;
import com.tallerex.lockscreen.ui.view.LockScreenView;
import com.tallerex.lockscreen.ui.view.NotificationView;
import com.tallerex.lockscreen.ui.view.SwipeUpLayoutPlus;
import com.tallerex.lockscreen.utils.Blur;
import com.tallerex.lockscreen.utils.InitDataHelper;
import com.tallerex.lockscreen.utils.MiscUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/** The lock screen: screen-off, swipe unlock and actions, clock, battery, preview, ringtone, calls, backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private Application app;
	private final List<ServiceController<MainService>> services = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resetDb();
		Config.setEnable(app, true);
	}

	@After
	public void tearDown() throws Exception {
		for (ServiceController<MainService> s : services) s.destroy();
		resetDb();
	}

	/** Dbhelper caches one instance in a static field; each test gets its own database. */
	private static void resetDb() throws Exception {
		Field f = Dbhelper.class.getDeclaredField("mDbHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private MainService service(Intent intent) {
		ServiceController<MainService> c = Robolectric.buildService(MainService.class, intent).create();
		services.add(c);
		if (intent != null) c.startCommand(0, 1);
		return c.get();
	}

	private void screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(10);
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private LockScreenView overlay() {
		for (View v : windows()) if (v instanceof LockScreenView) return (LockScreenView) v;
		return null;
	}

	private LockscreenActivity activity(Intent started) {
		return Robolectric.buildActivity(LockscreenActivity.class, started).setup().visible().get();
	}

	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Drags on the lock screen root in ten steps of stepMs each, then lets it settle. */
	private static void drag(View root, float fx, float fy, float tx, float ty, long stepMs) {
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fx, fy, 0));
		for (int i = 1; i <= 10; i++) {
			idle(stepMs);
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fx + (tx - fx) * i / 10, fy + (ty - fy) * i / 10, 0));
		}
		idle(stepMs);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
		for (int i = 0; i < 100; i++) {
			idle(16);
			root.computeScroll();
		}
	}

	private static SwipeUpLayoutPlus root(View host) {
		return (SwipeUpLayoutPlus) host.findViewById(R.id.root);
	}

	private static void swipe(View host, float toFraction) {
		SwipeUpLayoutPlus r = root(host);
		float y = r.getHeight() / 2f;
		drag(r, r.getWidth() / 2f, y, r.getWidth() / 2f + r.getWidth() * toFraction, y, 10);
	}

	private void registerCamera() {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.camera";
		ri.activityInfo.name = "com.example.camera.Capture";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
	}

	private static int rows(View host) {
		ViewGroup scale = (ViewGroup) host.findViewById(R.id.notification_wrapper);
		int n = 0;
		for (int i = 0; i < scale.getChildCount(); i++) if (scale.getChildAt(i) instanceof NotificationView) n++;
		return n;
	}

	// Screen off shows the lock screen in the configured mode.
	@Test
	public void screenOffShowsActivityOrOverlay() {
		// only the app's own and the system's broadcasts reach the service's receiver
		assertNotExported(service(null));
		screenOff();
		Intent in = nextActivity();
		assertEquals(LockscreenActivity.class.getName(), in.getComponent().getClassName());
		assertFalse(in.getBooleanExtra("extra", true));
		assertNull(overlay());

		// a 30 s timeout shows it 30 s after screen-off, and not at all if the screen is on before
		Config.setLockScreenTimeout(app, 30000);
		app.sendBroadcast(new Intent(MainService.ACTION_UPDATE_SCREEN_TIMEOUT_CHANGE));
		screenOff();
		idle(29000);
		assertNull(nextActivity());
		idle(1000);
		assertNotNull(nextActivity());
		screenOff();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(30000);
		assertNull(nextActivity());
		Config.setLockScreenTimeout(app, 0);
		app.sendBroadcast(new Intent(MainService.ACTION_UPDATE_SCREEN_TIMEOUT_CHANGE));

		Config.toggleHomeButton(app, true);
		app.sendBroadcast(new Intent(MainService.ACTION_HOME_BUTTON_CHANGE));
		screenOff();
		assertNotNull(overlay());
		assertNull(nextActivity());
	}

	// Nothing shows during a call, nor when the (sticky) service restarts while disabled.
	@Test
	public void nothingShowsInCallOrWhileDisabled() {
		Config.setPhoneCallState(app, true);
		service(null);
		screenOff();
		assertNull(nextActivity());

		Config.setPhoneCallState(app, false);
		Config.setEnable(app, false);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		service(new Intent(app, MainService.class));
		assertNull(overlay());
		assertNull(nextActivity());

		// a preview leaves the service up, yet a disabled lock screen stays away at screen-off
		service(new Intent(MainService.ACTION_PREVIEW));
		shadowOf(app).clearNextStartedActivities();
		screenOff();
		assertNull(nextActivity());
	}

	// Activity mode: a left swipe unlocks and opens the camera from the app context.
	@Test
	public void swipeLeftUnlocksAndOpensCamera() {
		registerCamera();
		LockscreenActivity a = activity(null);
		swipe(a.getWindow().getDecorView(), -0.8f);
		assertTrue(a.isFinishing());
		Intent in = nextActivity();
		assertEquals("com.example.camera.Capture", in.getComponent().getClassName());
		assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// Overlay mode: right swipe opens the dialer and removes the view; a short slow drag
	// and a swipe whose action is "nothing" behave as configured.
	@Test
	public void overlaySwipeRightDialsShortDragStaysLocked() {
		Config.toggleHomeButton(app, true);
		service(null);
		screenOff();
		LockScreenView v = overlay();
		drag(root(v), 100, 200, 130, 200, 100);
		assertNotNull(overlay());
		assertNull(nextActivity());

		swipe(v, 0.8f);
		assertNull(overlay());
		assertEquals(Intent.ACTION_DIAL, nextActivity().getAction());

		services.remove(0).destroy();
		Config.setSwipeLeftAction(app, Config.ACTION_DISMISS_LOCKSCREEN);
		service(null);
		screenOff();
		swipe(overlay(), -0.8f);
		assertNull(overlay());
		assertNull(nextActivity());
	}

	// Clock format and size from Config; battery text follows ACTION_BATTERY_CHANGED.
	@Test
	public void clockFormatSizeAndBattery() {
		Config.setTimeFormat(app, 0);
		Config.setClockTextSize(app, Config.SIZE_LARGE);
		LockscreenActivity a = activity(null);
		TextView time = (TextView) a.findViewById(R.id.time);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), time.getText().toString());
		assertEquals(Config.getClockTextSize(app), time.getTextSize(), 0.5f);
		assertEquals(new SimpleDateFormat(app.getString(R.string.date_format)).format(new Date()),
				((TextView) a.findViewById(R.id.date)).getText().toString());

		TextView battery = (TextView) a.findViewById(R.id.text_battery);
		battery(BatteryManager.BATTERY_STATUS_CHARGING, 45);
		assertEquals(View.VISIBLE, battery.getVisibility());
		assertTrue(battery.getText().toString(), battery.getText().toString().contains("45%"));
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 44);
		assertEquals(View.GONE, battery.getVisibility());

		// the overlay's battery text follows the same broadcast
		Config.toggleHomeButton(app, true);
		service(null);
		screenOff();
		battery(BatteryManager.BATTERY_STATUS_CHARGING, 58);
		assertEquals("Charging 58%", ((TextView) overlay().findViewById(R.id.text_battery)).getText().toString());

		Config.setTimeFormat(app, Config.HOUR_FORMAT_12);
		a = activity(null);
		assertEquals(new SimpleDateFormat("h:mm").format(new Date()),
				((TextView) a.findViewById(R.id.time)).getText().toString());
	}

	private void battery(int status, int level) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle(10);
	}

	// Preview from the main screen shows the lock screen with the four demo rows.
	@Test
	public void previewShowsDemoRows() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
		main.findViewById(R.id.btn_preview).performClick();
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(MainService.ACTION_PREVIEW, svc.getAction());
		shadowOf(app).clearNextStartedActivities();
		service(svc);
		Intent in = nextActivity();
		assertTrue(in.getBooleanExtra("extra", false));
		LockscreenActivity a = activity(in);
		idle(500);
		assertEquals(4, rows(a.getWindow().getDecorView()));

		Config.toggleHomeButton(app, true);
		service(svc);
		idle(500);
		assertEquals(4, rows(overlay()));
		// each demo row shows its app's icon: the demo message has the text icon
		ViewGroup scale = (ViewGroup) overlay().findViewById(R.id.notification_wrapper);
		int icon = 0;
		for (int i = 0; i < scale.getChildCount(); i++) {
			TextView title = (TextView) scale.getChildAt(i).findViewById(R.id.title);
			if (title != null && title.getText().toString().equals("New message"))
				icon = shadowOf(((ImageView) scale.getChildAt(i).findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
		}
		assertEquals(R.drawable.ic_text, icon);
	}

	// The chosen ringtone plays when the lock screen is unlocked by a swipe.
	@Test
	public void unlockPlaysChosenRingtone() {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		Config.setRingTone(app, R.raw.ringtone2);
		Config.setSwipeRightAction(app, Config.ACTION_DISMISS_LOCKSCREEN);
		service(null);
		LockscreenActivity a = activity(null);
		swipe(a.getWindow().getDecorView(), 0.8f);
		idle(10);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(R.raw.ringtone2, players.get(0).getSourceResId());
	}

	// A ringing call removes the overlay and stores the number; idle clears the state.
	@Test
	public void ringingCallRemovesLockScreen() {
		Config.toggleHomeButton(app, true);
		service(null);
		screenOff();
		assertNotNull(overlay());
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
		idle(10);
		assertTrue(Config.isInPhoneCall(app));
		assertEquals("5550100", Config.getIncomingNumber(app));
		Intent remove = shadowOf(app).getNextStartedService();
		assertEquals(MainService.ACTION_REMOVE_LOCKSCREEN, remove.getAction());
		services.get(0).withIntent(remove).startCommand(0, 2);
		assertNull(overlay());
		screenOff();
		assertNull(overlay());

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idle(10);
		assertFalse(Config.isInPhoneCall(app));
		screenOff();
		assertNotNull(overlay());
	}

	// Boot and an update of this app start MainService when enabled, not when disabled.
	@Test
	public void bootAndUpdateStartServiceWhenEnabled() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(10);
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		replaced(app.getPackageName());
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Config.setEnable(app, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		replaced("other.app");
		idle(10);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The host holds PACKAGE_REPLACED back from manifest receivers; hand it to the ones it matches. */
	private void replaced(String pkg) {
		Intent in = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(in)) r.onReceive(app, in);
	}

	/** The owner's mReceiver takes only the app's own and the system's broadcasts. */
	public static void assertNotExported(Object owner) {
		Object receiver = org.robolectric.util.ReflectionHelpers.getField(owner, "mReceiver");
		boolean notExported = false;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver == receiver)
				notExported = (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0;
		assertTrue(notExported);
	}

	/** The lock screen's background picture, waiting for Picasso's worker thread if need be. */
	public static Bitmap background(LockscreenActivity a) throws InterruptedException {
		ImageView bg = (ImageView) a.findViewById(R.id.img_background);
		for (int i = 0; i < 200 && bg.getDrawable() == null; i++) {
			Thread.sleep(20);
			idle(20);
		}
		return ((BitmapDrawable) bg.getDrawable()).getBitmap();
	}

	/**
	 * Sets the host's system wallpaper. Its WallpaperManager keeps setBitmap's picture in the shadow,
	 * but getDrawable asks the system service, which the host leaves empty; answer that service from
	 * the shadow until the returned action puts the host's own service back.
	 */
	private Runnable systemWallpaper(Bitmap bm) throws Exception {
		final WallpaperManager wm = WallpaperManager.getInstance(app);
		wm.setBitmap(bm);
		Field f = WallpaperManager.class.getDeclaredField("sGlobals");
		f.setAccessible(true);
		final Object globals = f.get(null);
		final Field svc = globals.getClass().getDeclaredField("mService");
		svc.setAccessible(true);
		final Object old = svc.get(globals);
		Class<?> type = Class.forName("android.app.IWallpaperManager");
		svc.set(globals, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) ->
				m.getName().equals("isWallpaperSupported") ? Boolean.TRUE
				// left open: closing a descriptor fails on this JVM (java.io is not opened to the host)
				: m.getName().equals("getWallpaperWithFeature")
						? new ParcelFileDescriptor(wm.getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
							@Override
							public void close() {
							}
						}
				: m.invoke(old, args)));
		return () -> {
			try {
				svc.set(globals, old);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		};
	}

	/** Saves a red picture and selects it as the wallpaper; returns its URI as the DB holds it. */
	private String selectRedWallpaper() {
		File png = new File(app.getFilesDir(), "wall.png");
		Bitmap bm = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		MiscUtils.saveBitmapToFile(png.getPath(), bm);
		new InitDataHelper(app).insertImageInfoIntoDb(png.toURI().toString(), true);
		return png.toURI().toString();
	}

	// The system wallpaper when chosen, else the selected wallpaper (real pixels: native graphics).
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void systemOrSelectedWallpaperShown() throws Exception {
		selectRedWallpaper();
		Bitmap sys = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		sys.eraseColor(Color.GREEN);
		Config.toggleHomeScreenBgEnable(app, true);
		Runnable restore = systemWallpaper(sys);
		try {
			assertEquals(Color.GREEN, background(activity(null)).getPixel(5, 5));
		} finally {
			restore.run();
		}
		Config.toggleHomeScreenBgEnable(app, false);
		assertEquals(Color.RED, background(activity(null)).getPixel(5, 5));
	}

	// The selected wallpaper's blurred copy when blur is on; the chosen GIF when live
	// background is on (the bundled one when the file is missing).
	@Test
	public void blurredCopyAndGifBackground() throws Exception {
		File blurred = new File(Blur.getBlurImagePath(selectRedWallpaper(), false));
		activity(null);
		assertFalse(blurred.exists());
		Config.toggleBlurEffect(app, true);
		activity(null);
		assertTrue(blurred.exists());

		Config.toggleEnableLiveWallpaper(app, true);
		File gif = new File(app.getFilesDir(), "live.gif");
		// a 1x1 GIF (the bundled nature_night is 48x48)
		Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
				(byte) 0xff, 0, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';'});
		for (String path : new String[]{gif.getPath(), gif.getPath() + ".missing"}) {
			Config.setDefaultGifPath(app, path);
			Drawable d = ((ImageView) activity(null).findViewById(R.id.img_background)).getDrawable();
			assertTrue(d instanceof GifDrawable);
			assertEquals(path.endsWith(".gif") ? 1 : 48, ((GifDrawable) d).getBitmap().getWidth());
		}
	}

	// With no wallpaper chosen the bundled default (an asset) is loaded.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void defaultWallpaperLoadsFromAssets() throws Exception {
		Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open("wallpaper_31.jpg"));
		Bitmap shown = background(activity(null));
		assertEquals(asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2),
				shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	// Full-screen list: dragging a row down opens it, and it fills the freed room with stored
	// notifications not yet shown.
	@Test
	public void fullScreenListFillsFreedRoom() {
		Config.setChildCanAddNormalScreen(app, 2);
		for (int i = 0; i < 6; i++)
			Dbhelper.getInstance(app).insertNewNotification(new NotificationInfo("com.example.app" + i, "Title " + i, "text", i + 1L));
		Config.toggleHomeButton(app, true);
		service(null);
		screenOff();
		// overlay and activity: the 374 px list has room for two more rows once the clock is hidden
		for (View host : new View[]{overlay(), activity(null).getWindow().getDecorView()}) {
			SwipeUpLayoutPlus r = root(host);
			assertEquals(2, rows(r));
			View row = ((ViewGroup) r.findViewById(R.id.notification_wrapper)).getChildAt(0);
			float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + 10;
			drag(r, x, y, x, y + 120, 10);
			idle(1000);
			assertEquals(4, rows(r));
		}
	}

	/** A player's session as the host sees it: it handles transport controls. */
	@Implements(android.media.session.MediaController.class)
	public static class Player extends ShadowMediaController {
		@Implementation
		protected long getFlags() {
			return MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
		}
	}

	private static PlaybackState playingAt(long ms) {
		return new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, ms, 1f)
				.setActions(PlaybackState.ACTION_SEEK_TO).build();
	}

	// Music: the seek bar follows the playing track while the lock screen shows, stops polling once
	// it is stopped, and follows again when it starts again.
	@Test
	@org.robolectric.annotation.Config(shadows = Player.class)
	public void seekBarPollsPlayerOnlyWhileStarted() {
		android.media.session.MediaController player =
				new android.media.session.MediaController(app, new MediaSession(app, "player").getSessionToken());
		ShadowMediaController sp = Shadow.extract(player);
		sp.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Blue Song")
				.putLong(MediaMetadata.METADATA_KEY_DURATION, 100000).build());
		sp.setPlaybackState(playingAt(10000));
		NewNotificationService listener = Robolectric.buildService(NewNotificationService.class).create().get();
		((ShadowMediaSessionManager) Shadow.extract(listener.getSystemService(MediaSessionManager.class))).addController(player);
		Intent bind = new Intent(MediaController.ACTION_BIND_NOTIFICATION_SERVICE)
				.setComponent(new ComponentName(app, NewNotificationService.class));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), listener.onBind(bind));
		// as on a device, unbinding from a service in this process does not report a disconnect
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

		ActivityController<LockscreenActivity> c = Robolectric.buildActivity(LockscreenActivity.class).setup();
		idle(10);
		SeekBar bar = (SeekBar) c.get().findViewById(R.id.track_scrubber);
		sp.setPlaybackState(playingAt(25000));
		idle(1000);
		assertEquals(25, bar.getProgress());
		c.pause().stop();
		sp.setPlaybackState(playingAt(50000));
		idle(3000);
		assertEquals(25, bar.getProgress());
		c.restart();
		idle(1000);
		assertEquals(50, bar.getProgress());
	}

	// A dismiss-all setting empties the notifications only on unlock, not after a drag that
	// leaves the overlay up.
	@Test
	public void dismissAllOnlyOnUnlock() {
		Config.setDismissNotificationFlag(app, true);
		Dbhelper.getInstance(app).insertNewNotification(new NotificationInfo("com.example.chat", "Hi", "there", 1L));
		Config.toggleHomeButton(app, true);
		service(null);
		screenOff();
		drag(root(overlay()), 100, 200, 130, 200, 100);
		assertEquals(1, Dbhelper.getInstance(app).getAllNotification().size());
		swipe(overlay(), -0.8f);
		assertEquals(0, Dbhelper.getInstance(app).getAllNotification().size());
	}
}
