/*
 * Robolectric tests that drive the swipe-direction, more-settings, security and main screens
 * through their views and dialogs, then check what those taps leave behind: `Config` values,
 * broadcasts, started services and activities, and the lock-screen overlay. Every tap helper idles
 * the main looper afterwards, so posted work and newly shown dialogs exist before the next lookup
 * or assertion. The static helpers `installApp`, `dialog`, `pick`, `pickApp`, `click`,
 * `nextService`, `screenOffOverlay` and `text` hold no state of their own and work on the shared
 * Robolectric application and its shadows.
 */
package com.tallerex.lockscreen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.TestStore;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.ui.activity.MainActivity;
import com.tallerex.lockscreen.ui.activity.MoreSettingActivity;
import com.tallerex.lockscreen.ui.activity.SecurityActivity;
import com.tallerex.lockscreen.ui.activity.SwipeDirectionSettings;
import com.tallerex.lockscreen.ui.view.LockScreenView;
import com.tallerex.lockscreen.utils.LocaleUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Locale;

/** Swipe directions, more settings and the main screen's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set in `setUp` before each test, so every test and the instance helpers see the current
	 * Robolectric application.
	 */
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The background half of each `AsyncTask` runs on the calling thread, and its posted
		// result reaches the UI when the helpers idle the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Every data source the code plays is reported as a 200 ms clip with no preparation delay,
		// so the unlock-sound rows can play whatever tone they store.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	// ---- helpers shared with SettingsScreensTest ----

	/** Installs an app whose launcher activity the app lists offer. */
	static void installApp(String pkg, String label) {
		// The label goes in as `nonLocalizedLabel`, so the app lists show exactly this text
		// without any resources.
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(pi);
		// The activity is named after the package, e.g. "com.example.notes.Main", and the
		// MAIN/LAUNCHER filter makes launcher-activity queries return it.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
	}

	/**
	 * Idles first so a dialog shown from a posted message exists, then casts the most recent
	 * dialog; the cast fails if the latest one isn't a `MaterialDialog`.
	 */
	static MaterialDialog dialog() {
		ShadowLooper.idleMainLooper();
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps row {@code which} of the latest list dialog. */
	static void pick(int which) {
		ListView lv = dialog().getListView();
		// The row view is built straight from the adapter instead of being looked up among the
		// list's children, and the row index serves as both position and id.
		lv.performItemClick(lv.getAdapter().getView(which, null, lv), which, which);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the cell of the app with this label in the latest app-grid dialog. */
	static void pickApp(String label) {
		// Builds each cell from the adapter and compares its `R.id.text` label, then clicks the
		// first match; if no label matches, the loop ends and the test fails with the label named.
		AdapterView<?> grid = (AdapterView<?>) dialog().getCustomView().findViewById(R.id.list);
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (label.equals(((TextView) cell.findViewById(R.id.text)).getText().toString())) {
				grid.performItemClick(cell, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no app " + label);
	}

	/**
	 * Clicks the view by id and idles, so any dialog or posted work it starts is in place on
	 * return.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The next start of the lock screen service (the store's billing service is skipped). */
	static Intent nextService(Application app) {
		// Drains the started-service queue and discards entries for other classes until a
		// `MainService` start or the end; e.g. a queue of [billing, MainService] returns the
		// second and leaves it empty. Skipped entries are consumed, and null means no
		// `MainService` start was queued.
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null
				&& !MainService.class.getName().equals(i.getComponent().getClassName())) {
		}
		return i;
	}

	// ---- swipe directions ----

	@Test
	public void swipeDirections_storeActionsCustomAppAndCamera() {
		installApp("com.example.notes", "Notes");
		installApp("com.example.camera", "Snap");
		// the lock screen runs as an overlay; its left icon starts as the camera (the default left action)
		Config.setEnable(app, true);
		Config.toggleHomeButton(app, true);
		// The service must exist before `screenOffOverlay` sends screen-off, since the overlay is
		// found among the window manager's views.
		Robolectric.buildService(MainService.class).create();
		ImageView leftIcon = (ImageView) screenOffOverlay().findViewById(R.id.camera);
		// `getCreatedFromResId` checks which drawable resource the icon was inflated from, not
		// just that an icon is present.
		assertEquals(R.drawable.ic_camera, shadowOf(leftIcon.getDrawable()).getCreatedFromResId());
		Activity a = Robolectric.buildActivity(SwipeDirectionSettings.class).setup().get();
		ShadowLooper.idleMainLooper();

		click(a, R.id.btn_swipe_top);
		// The list row here is the one the next two assertions tie to the browser action and its
		// description text.
		pick(3);
		assertEquals(Config.ACTION_OPEN_BROWSER, Config.getSwipeTopAction(app));
		assertEquals(app.getString(R.string.open_browser), text(a, R.id.txt_desc1));

		// "custom app": the app is picked from the launcher list, then the action is stored
		click(a, R.id.btn_swipe_left);
		// This row opens a second dialog with the launcher-app grid, and the action is stored only
		// once an app is picked there.
		pick(5);
		pickApp("Notes");
		assertEquals(Config.ACTION_CUSTOM_APP, Config.getSwipeLeftAction(app));
		assertEquals("com.example.notes", Config.getSwipeLeftPkgName(app));
		assertEquals("Open Notes", text(a, R.id.txt_desc2));
		// the lock screen re-reads its icons once the app is stored: Notes has no icon of its own
		assertNull(leftIcon.getDrawable());

		// the camera row takes only a package named like a camera app
		click(a, R.id.btn_pick_camera);
		pickApp("Notes");
		assertEquals(app.getString(R.string.you_pick_incorrect_camera_app), ShadowToast.getTextOfLatestToast());
		// The rejected pick leaves the stored camera package null.
		assertNull(Config.getCameraAppPkgName(app));
		click(a, R.id.btn_pick_camera);
		pickApp("Snap");
		assertEquals("com.example.camera", Config.getCameraAppPkgName(app));
		// `performLongClick` returns true only if a long-click listener consumed it; the long
		// press clears the stored camera package.
		assertTrue(a.findViewById(R.id.btn_pick_camera).performLongClick());
		assertNull(Config.getCameraAppPkgName(app));
	}

	/** Sends screen-off and returns the lock screen overlay MainService then shows. */
	static LockScreenView screenOffOverlay() {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is delivered during the idle; the first `LockScreenView` among the window
		// manager's views is returned.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) if (v instanceof LockScreenView) return (LockScreenView) v;
		throw new AssertionError("no lock screen overlay");
	}

	/**
	 * Throws if the view with this id isn't a `TextView`.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- more settings ----

	@Test
	public void moreSettings_togglesPersistAndReachLockScreen() {
		Activity a = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		click(a, R.id.btn_hide_status_bar);
		assertTrue(Config.isHideStatusBar(app));
		assertTrue(((CheckBox) a.findViewById(R.id.cb_enable_hide_status)).isChecked());

		click(a, R.id.btn_disable_home_btn);
		assertTrue(Config.isPreventHomeButton(app));
		assertTrue(((CheckBox) a.findViewById(R.id.cb_enable_disable_home_btn)).isChecked());
		// The home-button change is announced by broadcast, and `lastBroadcast` takes the most
		// recent one sent.
		assertEquals(MainService.ACTION_HOME_BUTTON_CHANGE, lastBroadcast().getAction());

		click(a, R.id.btn_show_artwork);
		assertTrue(Config.isUpdateArtWorkWhenPlaying(app));

		click(a, R.id.btn_disable_default);
		assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(app).getNextStartedActivity().getAction());

		// app notification: the running lock screen service shows, then drops, its ongoing notice
		Config.setEnable(app, true);
		click(a, R.id.btn_turn_on_app_notification);
		assertTrue(Config.isEnableAppNotification(app));
		// `nextService` skips the store's billing service start, which may come first in the
		// queue.
		Intent start = nextService(app);
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());
		// The service is built with the captured intent so it sees the same extras;
		// `startCommand(0, 1)` passes flags 0 and start id 1.
		MainService service = Robolectric.buildService(MainService.class, start).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// home button disabled, status bar hidden: screen-off shows the overlay in a full-screen window
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				((WindowManager.LayoutParams) screenOffOverlay().getLayoutParams()).type);
		click(a, R.id.btn_turn_on_app_notification);
		assertFalse(Config.isEnableAppNotification(app));
		// The second start intent goes to the same service instance with start id 2; the settings
		// change reaches the service only through this intent.
		service.onStartCommand(nextService(app), 0, 2);
		assertTrue(shadowOf(service).isForegroundStopped());

		// screen reopened: the boxes show what was stored
		Activity b = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		assertTrue(((CheckBox) b.findViewById(R.id.cb_enable_show_artwork)).isChecked());
		assertFalse(((CheckBox) b.findViewById(R.id.cb_enable_app_notification)).isChecked());
	}

	Intent lastBroadcast() {
		// Throws if nothing was broadcast yet.
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		return all.get(all.size() - 1);
	}

	@Test
	public void disabledLockScreen_settingsDoNotStartTheService() {
		Config.setEnable(app, false);
		Activity a = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		click(a, R.id.btn_turn_on_app_notification);
		assertTrue(Config.isEnableAppNotification(app));
		assertNull(nextService(app));

		// the theme choice on the security screen neither
		TestStore.register(true);
		Activity s = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		click(s, R.id.btn_themes);
		pick(0);
		assertEquals(Config.THEME_DARK, Config.getTheme(app));
		// With the lock screen disabled, the theme choice queues no `MainService` start.
		assertNull(nextService(app));
	}

	// ---- the main screen's dialogs ----

	@Test
	public void mainScreenDialogs_languageTimeFormatSoundTextSize() {
		TestStore.register(false);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		click(main, R.id.btn_langs);
		String[] codes = app.getResources().getStringArray(R.array.entriesListLanguageCode);
		// The row is found by its code in the resource array rather than hard-coded; `indexOf`
		// returns -1 if "pt_BR" is absent, and then the pick fails.
		int ptBr = java.util.Arrays.asList(codes).indexOf("pt_BR");
		pick(ptBr);
		assertEquals("pt_BR", LocaleUtil.getLangCode(app));
		// The locale is applied to the activity's configuration, then the activity finishes and
		// starts a new `MainActivity` to show it.
		assertEquals(new Locale("pt", "BR"), main.getResources().getConfiguration().locale);
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		// A new instance is needed because the previous one is finishing after the language
		// change.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		click(main, R.id.btn_timeformat);
		pick(1);
		assertEquals(Config.HOUR_FORMAT_24, Config.getTimeFormat(app));

		// unlock sound: a built-in tone, none, then a tone picked from the system's list
		click(main, R.id.btn_lockscreen_sound);
		pick(2);
		// The same row index selects both the raw tone and its display name from
		// `entriesRingTone`.
		assertEquals(R.raw.ringtone2, Config.getRingTone(app));
		assertEquals(app.getResources().getStringArray(R.array.entriesRingTone)[2], Config.getRingToneName(app));
		click(main, R.id.btn_lockscreen_sound);
		pick(0);
		assertNull(Config.getRingTone(app));
		click(main, R.id.btn_lockscreen_sound);
		// This row stores nothing itself; it opens the system ringtone picker, and only the
		// returned URI is stored.
		pick(5);
		Intent picker = shadowOf(app).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// `receiveResult` routes the result to the activity's result handler, which stores the URI
		// as its string form.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), Config.getRingTone(app));

		// lock-screen text size, from the more-settings row
		Activity more = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		click(more, R.id.btn_clock_text_size);
		pick(0);
		// The stored size is a float in pixels from the small dimension, so it is compared with a
		// 0.01 tolerance.
		assertEquals(app.getResources().getDimension(R.dimen.clock_size_small), Config.getClockTextSize(app), 0.01f);
		assertEquals(app.getString(R.string.small), text(more, R.id.title_sub_configure_text));
		assertEquals(MainService.ACTION_UPDATE_TEXT_SIZE, lastBroadcast().getAction());
	}
}
