/*
 * Drives MainActivity under Robolectric from the app's launch intent and checks its rows, the
 * purchase gating of the security row, the upgrade banner and ad, the drawer's store links and
 * redeem dialog, the enable switch's service intents, and the crash report screen. Purchase state
 * comes from TestStore, which installs a billing service that answers owned or not owned and
 * rechecks the cached purchase. Each test therefore registers the store before launching, because
 * the activity reads that state while it starts. Intents the code sends are read back one at a
 * time from the shadow application's queue, in the order they were started.
 */
package com.tallerex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.exception.ExceptionActivity;
import com.tallerex.lockscreen.exception.ExceptionHandler;
import com.tallerex.lockscreen.model.DrawerMenuContents;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.ui.activity.MainActivity;
import com.tallerex.lockscreen.ui.activity.SecurityActivity;
import com.tallerex.lockscreen.ui.activity.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen, its purchase gate, drawer, enable row and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The host application; its shadow records every started activity and service that the
	 * assertions read back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup runs create through resume; idling the main looper then runs work posted during start
	 * before anything is asserted.
	 */
	private Activity launch() {
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static ListView drawer(Activity a) {
		return (ListView) a.findViewById(R.id.drawer_list);
	}

	/**
	 * Builds the row from the adapter rather than reading an on-screen child, so rows that were
	 * never laid out can be checked too.
	 */
	private static String drawerTitle(Activity a, int position) {
		View v = drawer(a).getAdapter().getView(position, null, drawer(a));
		return ((TextView) v.findViewById(R.id.txt_title)).getText().toString();
	}

	/**
	 * Takes the next intent off the queue, so consecutive calls each read the intent of their own
	 * click; every drawer click here must send ACTION_VIEW.
	 */
	private Uri clickDrawer(Activity a, int position) {
		shadowOf(drawer(a)).performItemClick(position);
		ShadowLooper.idleMainLooper();
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		return sent.getData();
	}

	@Test
	public void startOpensMainScreenWithRowsAndDrawer() {
		TestStore.register(false);
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		Activity a = launch();
		for (int id : new int[] { R.id.btn_enable_lockscreen, R.id.btn_security, R.id.btn_wallpaper, R.id.btn_more }) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		// Unpaid drawer has seven entries, with redeem at position 2.
		assertEquals(7, drawer(a).getAdapter().getCount());
		assertEquals(app.getString(R.string.rate_l_lockscreen), drawerTitle(a, 0));
		assertEquals(app.getString(R.string.redeem_code), drawerTitle(a, 2));
		DrawerMenuContents menu = new DrawerMenuContents(a);
		// getPosition answers -1 for an activity that has no drawer entry.
		assertEquals(0, menu.getPosition(MainActivity.class));
		assertEquals(-1, menu.getPosition(SecurityActivity.class));
	}

	@Test
	public void unpaidSecurityRowIsDimmedAndDoesNothing() {
		TestStore.register(false);
		Activity a = launch();
		View security = a.findViewById(R.id.btn_security);
		// Unpaid, the row is drawn at half alpha.
		assertEquals(0.5f, security.getAlpha(), 0.001f);
		security.performClick();
		ShadowLooper.idleMainLooper();
		// No activity and no toast: the click is swallowed, not answered with a message.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.container_upgrade).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void paidSecurityRowOpensAndUpgradeRowHides() {
		TestStore.register(true);
		// register already ran the recheck, so the cached flag is true before the activity starts.
		assertTrue(BillingHelper.isPurcharsed(app));
		Activity a = launch();
		assertEquals(View.GONE, a.findViewById(R.id.container_upgrade).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
		a.findViewById(R.id.btn_security).performClick();
		assertEquals(SecurityActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storeThatNoLongerOwnsTheSkuClearsTheCachedPurchase() {
		TestStore.register(true);
		// The second recheck sees no owned SKU and turns the earlier cached true back to false.
		TestStore.register(false);
		assertFalse(BillingHelper.isPurcharsed(app));
	}

	@Test
	public void startWithoutStoreServiceStaysUnpaid() {
		// no billing service resolves: the helpers must not bind a null intent
		BillingHelper.recheckPurchase(app);
		// No TestStore call here, so no service resolves for the binding action and connect cannot
		// bind.
		BillingHelper helper = new BillingHelper(app);
		helper.connect();
		ShadowLooper.idleMainLooper();
		assertFalse(helper.isConnected());
		assertFalse(BillingHelper.isPurcharsed(app));
		assertEquals(View.VISIBLE, launch().findViewById(R.id.container_upgrade).getVisibility());
	}

	@Test
	public void upgradeReturningOkRefreshesMainScreen() {
		TestStore.register(false);
		Activity a = launch();
		a.findViewById(R.id.btn_upgrade).performClick();
		Intent upgrade = shadowOf(app).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
		// The store becomes paid before the result is delivered, so the refresh on RESULT_OK sees
		// the owned SKU; the drawer drops redeem and goes from 7 to 6 entries.
		TestStore.register(true);
		shadowOf(a).receiveResult(upgrade, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, a.findViewById(R.id.container_upgrade).getVisibility());
		assertEquals(6, drawer(a).getAdapter().getCount());
	}

	@Test
	public void drawerEntriesSendStoreIntents() {
		TestStore.register(false);
		Activity a = launch();
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), clickDrawer(a, 0));
		// Position 3 opens a store search whose q parameter is the live-wallpaper title.
		Uri search = clickDrawer(a, 3);
		assertEquals("search", search.getHost());
		assertEquals(app.getString(R.string.knock_lock_live_wallpaper), search.getQueryParameter("q"));
		assertEquals(app.getString(R.string.g_community), clickDrawer(a, 1).getQueryParameter("q"));
	}

	@Test
	public void paidDrawerHasNoRedeemAndLaterEntriesShift() {
		TestStore.register(true);
		Activity a = launch();
		// With redeem gone, each later entry moves up by one: the wallpaper search goes from 3 to
		// 2, and the currency converter sits at 5.
		assertEquals(app.getString(R.string.knock_lock_live_wallpaper), clickDrawer(a, 2).getQueryParameter("q"));
		assertEquals(app.getString(R.string.currency_converter), clickDrawer(a, 5).getQueryParameter("q"));
	}

	@Test
	public void redeemWithWrongCodeLeavesAppUnpaid() {
		TestStore.register(false);
		Activity a = launch();
		shadowOf(drawer(a)).performItemClick(2);
		ShadowLooper.idleMainLooper();
		// The redeem entry opens a MaterialDialog whose custom view holds the code field edt.
		MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
		((EditText) d.getCustomView().findViewById(R.id.edt)).setText("wrong-code");
		d.getActionButton(DialogAction.POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(BillingHelper.isPurcharsed(app));
		// A rejected code changes nothing: still seven entries and the upgrade banner.
		assertEquals(7, drawer(a).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.container_upgrade).getVisibility());
	}

	@Test
	public void enableRowFollowsConfigAndStartsOrStopsService() {
		// Set before launch, because the switch takes its first state from Config.
		Config.setEnable(app, true);
		Activity a = launch();
		Switch toggle = (Switch) a.findViewById(R.id.btn_toggle_lockscreen);
		assertTrue(toggle.isChecked());
		a.findViewById(R.id.btn_enable_lockscreen).performClick();
		assertFalse(Config.isEnable(app));
		assertFalse(toggle.isChecked());
		// Disabling sends MainService the stop action; enabling starts it with no action.
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), stop.getComponent().getClassName());
		assertEquals(MainService.ACTION_STOP_SERVICE, stop.getAction());
		a.findViewById(R.id.btn_enable_lockscreen).performClick();
		assertTrue(Config.isEnable(app));
		assertTrue(toggle.isChecked());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());
		assertNull(start.getAction());
	}

	@Test
	public void crashReportShowsExceptionAndSendsIt() {
		// The application installs this handler when it starts.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		// the app's handler also kills the process, so the same report start runs without the kill
		new ExceptionHandler(app, false).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(ExceptionActivity.class.getName(), report.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(ExceptionActivity.class, report).setup().get();
		String shown = ((TextView) a.findViewById(R.id.txt_exception)).getText().toString();
		// The shown text begins with the exception's simple class name and includes its message.
		assertTrue(shown.startsWith("IllegalStateException"));
		assertTrue(shown.contains("boom"));
		a.findViewById(R.id.btn_report).performClick();
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.feedback_email), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject ends with the exception's simple class name after "Report - ".
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Report - IllegalStateException"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
		// Sending the report also finishes the report screen.
		assertTrue(a.isFinishing());
	}
}
