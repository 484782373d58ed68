/*
 * Robolectric tests of the upgrade screen's billing flow and of the settings, notification and
 * blacklist screens, each built directly rather than reached from the main screen. Before building
 * a screen, each test registers a paid or unpaid store, installs any apps it needs, or binds a
 * recording billing binder. It then clicks rows through helpers shared with SettingsTest and
 * checks what reached Config, the database, started activities, broadcasts and toasts. AsyncTasks
 * run inline, so background loading has finished by the next assertion.
 */
package com.tallerex.lockscreen.settings;

import static com.tallerex.lockscreen.settings.SettingsTest.click;
import static com.tallerex.lockscreen.settings.SettingsTest.dialog;
import static com.tallerex.lockscreen.settings.SettingsTest.installApp;
import static com.tallerex.lockscreen.settings.SettingsTest.pick;
import static com.tallerex.lockscreen.settings.SettingsTest.pickApp;
import static com.tallerex.lockscreen.settings.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreBillingService;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.TestStore;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.ui.activity.BlacklistActivity;
import com.tallerex.lockscreen.ui.activity.LockscreenActivity;
import com.tallerex.lockscreen.ui.activity.LockscreenSettingActivity;
import com.tallerex.lockscreen.ui.activity.NotificationSettingActivity;
import com.tallerex.lockscreen.ui.activity.SecurityActivity;
import com.tallerex.lockscreen.ui.activity.UpgradeActivity;
import com.tallerex.lockscreen.ui.view.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The upgrade screen, and the other-version settings screens started directly. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs AsyncTasks on the calling thread, so lists and purchase checks are complete when
		// the next line runs.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	static Intent purchase(String json) {
		// A result intent carrying the purchase JSON under the extra key the billing code reads.
		return new Intent().putExtra("INAPP_PURCHASE_DATA", json);
	}

	// ---- upgrade ----

	@Test
	public void upgrade_buyGoesToStoreThenPurchaseResultUnlocks() {
		TestStore.register(false);
		// the store's binder: the stand-in's answers, with the buy requests recorded
		final IInAppBillingService store = IInAppBillingService.Stub.asInterface(
				Robolectric.buildService(StoreBillingService.class).create().get().onBind(null));
		final List<String> buys = new ArrayList<String>();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(TestStore.STORE),
				TestStore.STORE, new IInAppBillingService.Stub() {
					@Override
					public Bundle getPurchases(int v, String pkg, String type, String token) throws RemoteException {
						return store.getPurchases(v, pkg, type, token);
					}

					@Override
					public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) throws RemoteException {
						buys.add(sku);
						return store.getBuyIntent(v, pkg, sku, type, payload);
					}
				});
		ActivityController<UpgradeActivity> c = Robolectric.buildActivity(UpgradeActivity.class).setup();
		UpgradeActivity a = c.get();
		// Idling lets the binding and purchase query finish before the sale-off button is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_saleoff).getVisibility());

		// buy asks the store for the app's SKU; the stand-in grants no buy intent: nothing is bought
		click(a, R.id.btn_upgrade);
		assertEquals(Collections.singletonList(app.getString(R.string.sku)), buys);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertFalse(BillingHelper.isPurcharsed(app));

		// a purchase result the store would send (tests only) is cached and closes the screen
		shadowOf(a).callOnActivityResult(BillingHelper.REQUEST_KEY, Activity.RESULT_OK,
				purchase("{\"productId\":\"" + app.getString(R.string.sku) + "\"}"));
		assertTrue(BillingHelper.isPurcharsed(app));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		c.pause().stop().destroy();
	}

	@Test
	public void upgrade_unreadablePurchaseResultKeepsScreenUnpaid() {
		TestStore.register(false);
		UpgradeActivity a = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		// Unparsable JSON and a cancelled result with no data both leave the user unpaid and the
		// screen open.
		shadowOf(a).callOnActivityResult(BillingHelper.REQUEST_KEY, Activity.RESULT_OK, purchase("not json"));
		shadowOf(a).callOnActivityResult(BillingHelper.REQUEST_KEY, Activity.RESULT_CANCELED, null);
		assertFalse(BillingHelper.isPurcharsed(app));
		assertFalse(a.isFinishing());
	}

	// ---- the other-version screens ----

	@Test
	public void lockscreenSettings_rowsStoreConfigValues() {
		TestStore.register(false);
		installPack("com.example.icons", "Round Icons");
		Activity a = Robolectric.buildActivity(LockscreenSettingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		click(a, R.id.btn_toggle_status_bar);
		assertTrue(Config.isHideStatusBar(app));
		click(a, R.id.btn_dismiss_notifications);
		assertTrue(Config.isDismissNotifcationFlag(app));
		click(a, R.id.btn_prevent_home_btn);
		assertTrue(Config.isPreventHomeButton(app));
		click(a, R.id.btn_enable_app_notification);
		assertTrue(Config.isEnableAppNotification(app));
		// The test expects no service intent from these four rows in this unpaid, not-enabled
		// state.
		assertNull(SettingsTest.nextService(app));

		click(a, R.id.btn_lockscreen_timeout);
		// The third entry: both the stored timeout and the row's text come from index 2 of the
		// paired arrays.
		pick(2);
		assertEquals(app.getResources().getIntArray(R.array.entriesListTimeout)[2], Config.getLockScreenTimeout(app));
		assertEquals(app.getResources().getStringArray(R.array.entriesListTimeoutText)[2], text(a, R.id.lockscreentimeout_desc));

		click(a, R.id.btn_time_format);
		pick(0);
		assertEquals(Config.HOUR_FORMAT_12, Config.getTimeFormat(app));

		click(a, R.id.btn_configure_text_clock);
		listPick(2);
		assertEquals(app.getResources().getDimension(R.dimen.clock_size_large), Config.getClockTextSize(app), 0.01f);

		// icon pack: the label is the theme name, the package the icon pack name
		click(a, R.id.btn_custom_icon_pack);
		// Row 1 is the pack installed above; its label is stored as the theme name and its package
		// as the icon pack name.
		listPick(1);
		assertEquals("Round Icons", Config.getThemeName(app));
		assertEquals("com.example.icons", Config.getIconPackName(app));
		assertEquals("Round Icons", text(a, R.id.custom_icon_pack_text));

		// clock colour: a touch on the picker, then OK; the clock reads the stored colour
		click(a, R.id.btn_change_text_color);
		Dialog d = ShadowDialog.getLatestDialog();
		ColorPickerView picker = (ColorPickerView) d.findViewById(R.id.color_picker_view);
		// A touch at a quarter of the width and height must give a colour other than white.
		touch(picker, picker.getWidth() / 4f, picker.getHeight() / 4f);
		int picked = picker.getColor();
		assertNotEquals(app.getResources().getColor(R.color.white), picked);
		d.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(picked, Config.getDateTimeTextColor(app));
		assertEquals(picked, ((ColorDrawable) a.findViewById(R.id.text_color).getBackground()).getColor());
		assertFalse(d.isShowing());
		// A freshly built lock screen reads the stored colour for its clock text.
		Activity lock = Robolectric.buildActivity(LockscreenActivity.class).setup().get();
		assertEquals(picked, ((TextView) lock.findViewById(R.id.time)).getCurrentTextColor());

		// security is gated for unpaid users
		click(a, R.id.btn_security);
		assertEquals(app.getString(R.string.please_upgrade_to_use_this_feature), ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_disable_default_lc);
		assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(app).getNextStartedActivity().getAction());
	}

	static void installPack(String pkg, String label) {
		installApp(pkg, label);
		Application app = RuntimeEnvironment.getApplication();
		// An activity with the THEMES filter lets the package manager find the app as an icon
		// pack.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"),
				new IntentFilter("org.adw.launcher.THEMES"));
	}

	/** Taps row {@code which} of the latest plain list dialog (layout dialog_choose_action). */
	static void listPick(int which) {
		// The first idle lets the dialog show, and the second runs the work posted by the click.
		// Item views are made fresh from the adapter.
		ShadowLooper.idleMainLooper();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		lv.performItemClick(lv.getAdapter().getView(which, null, lv), which, which);
		ShadowLooper.idleMainLooper();
	}

	static void touch(View v, float x, float y) {
		// A down and an up at the same point, 10 ms apart; the events are not recycled.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void lockscreenSettings_paidHidesAdOpensSecurityAndEnableRowStartsService() {
		TestStore.register(true);
		Config.setEnable(app, true);
		Activity a = Robolectric.buildActivity(LockscreenSettingActivity.class).setup().get();
		// When paid, the ad is hidden, security opens for a result instead of showing a toast, and
		// with the lock enabled the notification row starts MainService.
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
		click(a, R.id.btn_security);
		assertEquals(SecurityActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(a, R.id.btn_enable_app_notification);
		assertEquals(MainService.class.getName(), SettingsTest.nextService(app).getComponent().getClassName());
	}

	@Test
	public void notificationSettingsAndBlacklist() {
		installApp("com.example.chat", "Chat");
		installApp("com.example.mail", "Mail");
		Activity n = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
		assertNull("the screen draws its own header", n.getActionBar());
		click(n, R.id.btn_turn_screen_on);
		assertTrue(Config.isScreenOnWhenHavingNewNoti(app));
		assertTrue(((CheckBox) n.findViewById(R.id.cb_turn_screenon)).isChecked());
		click(n, R.id.btn_blacklist);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(BlacklistActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<BlacklistActivity> c = Robolectric.buildActivity(BlacklistActivity.class, open).setup();
		BlacklistActivity b = c.get();
		assertNull(b.getActionBar());
		ShadowLooper.idleMainLooper();
		// add: the fab opens the app list; the chosen apps join the blacklist
		click(b, R.id.fabbutton);
		pickApp("Chat");
		pickApp("Mail");
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) b.findViewById(R.id.list);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, Dbhelper.getInstance(app).getAllBlacklistApp().size());

		// remove: a selected app goes with the next fab press
		grid.performItemClick(null, 0, 0);
		click(b, R.id.fabbutton);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, Dbhelper.getInstance(app).getAllBlacklistApp().size());
		assertEquals("com.example.mail", Dbhelper.getInstance(app).getAllBlacklistApp().get(0).getPackageName());
		// the removed app added again stays when the other one is removed next
		click(b, R.id.fabbutton);
		pickApp("Chat");
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// With Chat added back, position 0 now holds Mail, and removing it leaves only Chat.
		grid.performItemClick(null, 0, 0);
		click(b, R.id.fabbutton);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, Dbhelper.getInstance(app).getAllBlacklistApp().size());
		assertEquals("com.example.chat", Dbhelper.getInstance(app).getAllBlacklistApp().get(0).getPackageName());
		// Stopping the screen sends the blacklist update, and it must be the last broadcast.
		c.pause().stop();
		assertEquals(MainService.ACTION_UPDATE_BLACKLIST,
				shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
	}
}
