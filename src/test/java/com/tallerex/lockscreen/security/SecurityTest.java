/*
 * Robolectric tests that set each kind of lock through the security settings and then unlock with
 * it on the screen-off overlay. The settings tests open SecurityActivity from the main screen with
 * a paid store registered. They then build whichever child activity it started for a result, feed
 * it taps, picker changes or key presses through the helpers, and hand the child's result back.
 * The unlock tests write Config first, start MainService, broadcast a screen-off, and read the
 * views held by Robolectric's window manager. All state passes through Config on the shared
 * application, so each test sets Config before building the screen or service it checks.
 */
package com.tallerex.lockscreen.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.TestStore;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.ui.activity.MainActivity;
import com.tallerex.lockscreen.ui.activity.PasscodeActivity;
import com.tallerex.lockscreen.ui.activity.PasswordActivity;
import com.tallerex.lockscreen.ui.activity.SecurityActivity;
import com.tallerex.lockscreen.ui.view.LockScreenView;
import com.tallerex.lockscreen.ui.view.ViewPattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lockpattern.activity.LockPatternActivity;
import lockpattern.widget.LockPatternUtils;
import lockpattern.widget.LockPatternView;

/** Setting a pattern, PIN or password, and unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	/**
	 * The Robolectric application; Config reads and writes through it, so the activities, the
	 * service and the assertions all see the same values.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts with the lock switched on; individual tests then add the secret and
		// lock type they need.
		Config.setEnable(app, true);
	}

	// ---- security settings behind the purchase gate ----

	@Test
	public void paidUserSetsPatternPinPasswordAndNone() {
		SecurityActivity sec = openSecurityFromMainScreen();

		// Each pattern is drawn twice, once to set it and once to confirm it; the result is then
		// returned to SecurityActivity, which stores it.
		sec.findViewById(R.id.btn_pattern).performClick();
		LockPatternActivity lp = startedFor(sec, LockPatternActivity.class);
		draw(find(lp.getWindow().getDecorView(), LockPatternView.class), 0, 1, 2, 5);
		draw(find(lp.getWindow().getDecorView(), LockPatternView.class), 0, 1, 2, 5);
		returnResult(sec, lp);
		assertEquals(Config.PATTERN, Config.getLockType(app));
		// Cells 0, 1, 2, 5 are the whole top row followed by the right cell of the middle row;
		// only the SHA-1 of the cell list is stored.
		assertEquals(sha1(0, 1, 2, 5), Config.getPatternPassword(app));

		sec.findViewById(R.id.btn_pin).performClick();
		PasscodeActivity pin = startedFor(sec, PasscodeActivity.class);
		// Each PIN is picked and confirmed twice, first to enter it and then to repeat it.
		pick(pin.getWindow().getDecorView(), 1, 2, 3);
		pin.findViewById(R.id.alp_button_confirm).performClick();
		pick(pin.getWindow().getDecorView(), 1, 2, 3);
		pin.findViewById(R.id.alp_button_confirm).performClick();
		returnResult(sec, pin);
		assertEquals(Config.PIN, Config.getLockType(app));
		assertEquals("123", Config.getLockPin(app));

		sec.findViewById(R.id.btn_password).performClick();
		PasswordActivity pwd = startedFor(sec, PasswordActivity.class);
		type(pwd.getWindow().getDecorView(), "4567");
		pwd.findViewById(R.id.alp_button_confirm).performClick();
		type(pwd.getWindow().getDecorView(), "4567");
		pwd.findViewById(R.id.alp_button_confirm).performClick();
		returnResult(sec, pwd);
		assertEquals(Config.PASSWORD, Config.getLockType(app));
		assertEquals("4567", Config.getLockPassword(app));

		// None starts no child activity: it sets the type at once and closes the settings.
		sec.findViewById(R.id.btn_none).performClick();
		assertEquals(Config.NONE, Config.getLockType(app));
		assertTrue(sec.isFinishing());
	}

	@Test
	public void entryCheckRightSecretKeepsScreenWrongOrCancelClosesIt() {
		// PIN: a wrong entry keeps asking, the right one returns RESULT_OK and the screen stays
		Config.setLockPin(app, "123");
		Config.setLockType(app, Config.PIN);
		SecurityActivity sec = openSecurityFromMainScreen();
		// No button is clicked here, because opening the settings while a lock is set starts the
		// check activity straight away.
		PasscodeActivity pin = startedFor(sec, PasscodeActivity.class);
		pick(pin.getWindow().getDecorView(), 1, 2, 4);
		assertFalse(pin.isFinishing());
		// In check mode no confirm press is needed: the three right digits alone finish the
		// activity with RESULT_OK.
		pick(pin.getWindow().getDecorView(), 1, 2, 3);
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
		returnResult(sec, pin);
		assertFalse(sec.isFinishing());

		// password: cancelling the check closes the settings
		Config.setLockPassword(app, "99");
		Config.setLockType(app, Config.PASSWORD);
		sec = openSecurityFromMainScreen();
		PasswordActivity pwd = startedFor(sec, PasswordActivity.class);
		// "98" against the stored "99": the field stays open and only the cancel button ends it.
		type(pwd.getWindow().getDecorView(), "98");
		assertFalse(pwd.isFinishing());
		pwd.findViewById(R.id.alp_button_cancel).performClick();
		returnResult(sec, pwd);
		assertTrue(sec.isFinishing());

		// pattern: a wrong drawing keeps asking, cancelling closes the settings
		Config.setPatternPassword(app, sha1(0, 3, 6, 7));
		Config.setLockType(app, Config.PATTERN);
		sec = openSecurityFromMainScreen();
		LockPatternActivity lp = startedFor(sec, LockPatternActivity.class);
		draw(find(lp.getWindow().getDecorView(), LockPatternView.class), 0, 1, 2, 5);
		assertFalse(lp.isFinishing());
		// find returns the first Button in depth-first order, and the test presses it as the
		// cancel.
		find(lp.getWindow().getDecorView(), Button.class).performClick();
		returnResult(sec, lp);
		assertTrue(sec.isFinishing());
	}

	// ---- unlocking on the screen-off path ----

	@Test
	public void screenOffShowsPinInFrontAndRightPinRemovesIt() {
		Config.setLockPin(app, "123");
		Config.setLockType(app, Config.PIN);
		Config.toggleHomeButton(app, true);
		// The service is started only after Config is written, and the screen-off comes after
		// that.
		startService();
		screenOff();
		ViewPattern vp = overlay();
		assertNotNull(vp);
		List<View> views = windows();
		// The window list keeps views in the order they were added, so a lower index for the lock
		// screen means the overlay sits in front of it.
		assertTrue(views.indexOf(lockScreen()) >= 0 && views.indexOf(lockScreen()) < views.indexOf(vp));
		assertEquals(View.VISIBLE, vp.findViewById(R.id.layout_passcode).getVisibility());
		assertEquals(View.GONE, vp.findViewById(R.id.lockpatternview).getVisibility());
		// 3-2-1 is the reverse of the stored "123", so the overlay must stay.
		pick(vp, 3, 2, 1);
		assertNotNull(overlay());
		pick(vp, 1, 2, 3);
		// The right PIN removes only the overlay; the lock screen underneath remains, and the
		// removal is announced by broadcast.
		assertNull(overlay());
		assertNotNull(lockScreen());
		assertTrue(broadcastSent(MainService.ACTION_REMOVE_LOCKPATTERN));
	}

	@Test
	public void securityBehindLockScreenShowsOnUnlock() {
		Config.setLockPin(app, "123");
		Config.setLockType(app, Config.PIN);
		Config.toggleSecurityBehindLockscreen(app, true);
		Config.toggleHomeButton(app, true);
		startService();
		screenOff();
		// With security behind the lock screen, screen-off shows only the lock screen; the overlay
		// appears once the lock screen is swiped away.
		assertNotNull(lockScreen());
		assertNull(overlay());
		swipe(lockScreen());
		assertNull(lockScreen());
		assertNotNull(overlay());
	}

	@Test
	public void wrongPatternOrPasswordKeepsOverlayRightOneRemovesIt() {
		Config.setPatternPassword(app, sha1(2, 4, 6, 7));
		Config.setLockType(app, Config.PATTERN);
		startService();
		screenOff();
		ViewPattern vp = overlay();
		LockPatternView grid = (LockPatternView) vp.findViewById(R.id.lockpatternview);
		// 2-4-6-8 differs from the stored 2-4-6-7 only in the last cell, which is still enough to
		// be rejected.
		draw(grid, 2, 4, 6, 8);
		assertNotNull(overlay());
		assertEquals(LockPatternView.DisplayMode.Wrong, grid.getDisplayMode());
		// After a second of idle time the grid clears the wrong drawing, so the next attempt
		// starts from an empty pattern.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(grid.getPattern().isEmpty());
		draw(grid, 2, 4, 6, 7);
		assertNull(overlay());

		// switching to a password through the settings broadcast
		Config.setLockPassword(app, "42");
		Config.setLockType(app, Config.PASSWORD);
		// The restart broadcast makes the service pick up the new password type, and the next
		// screen-off shows the keypad group.
		app.sendBroadcast(new Intent(MainService.ACTION_RESTART_PATTERN));
		screenOff();
		assertEquals(View.VISIBLE, overlay().findViewById(R.id.group_pwd).getVisibility());
		// Typing goes to vp, the ViewPattern found before the restart. After "4", a delete and
		// then "24", the field reads "24", which is wrong and leaves the overlay in place.
		type(vp, "4");
		vp.findViewById(R.id.buttonDel).performClick();
		type(vp, "24");
		assertNotNull(overlay());
		assertEquals("24", ((TextView) vp.findViewById(R.id.edt)).getText().toString());
		// Two deletes empty the field, so "42" is checked alone and unlocks.
		vp.findViewById(R.id.buttonDel).performClick();
		vp.findViewById(R.id.buttonDel).performClick();
		type(vp, "42");
		assertNull(overlay());
	}

	// ---- invisible mode and theme reach MainService ----

	@Test
	public void invisibleModeAndThemeReachMainService() {
		Config.setEnable(app, true);
		Config.setPatternPassword(app, sha1(0, 1, 2, 3));
		Config.setLockType(app, Config.PATTERN);
		ServiceController<MainService> service = startService();
		screenOff();
		LockPatternView grid = (LockPatternView) overlay().findViewById(R.id.lockpatternview);
		assertTrue(showsPath(grid));
		// The overlay's background colour under the default theme, kept to compare against after
		// the dark theme.
		int light = background(overlay());
		draw(grid, 0, 1, 2, 3);

		// With the lock type at NONE, opening the settings starts no check activity, so its
		// buttons can be used directly.
		Config.setLockType(app, Config.NONE);
		SecurityActivity sec = openSecurityFromMainScreen();
		sec.findViewById(R.id.btn_invisible_mode).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Config.isInvisibleModeEnable(app));
		// grid belongs to the overlay built before the switch, so invisible mode also reaches a
		// view that is already on screen.
		assertFalse(showsPath(grid));

		sec.findViewById(R.id.btn_themes).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(Config.THEME_DARK, Config.getTheme(app));
		assertEquals(app.getString(R.string.dark), ((TextView) sec.findViewById(R.id.theme_desc)).getText().toString());
		// Several services may have been started; the loop skips ahead to the change-theme intent,
		// and the running service is expected to be stopped.
		Intent restart = shadowOf(app).getNextStartedService();
		while (!MainService.ACTION_CHANGE_THEME.equals(restart.getAction())) {
			restart = shadowOf(app).getNextStartedService();
		}
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		service.destroy();
		// The old service is destroyed and a new one is built from the captured intent, which
		// mimics the restart the settings asked for.
		Robolectric.buildService(MainService.class, restart).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(MainService.ACTION_LAUNCH_PATTERN));
		ShadowLooper.idleMainLooper();
		assertFalse(showsPath((LockPatternView) overlay().findViewById(R.id.lockpatternview)));
		assertTrue(background(overlay()) != light);
	}

	// ---- helpers ----

	private SecurityActivity openSecurityFromMainScreen() {
		TestStore.register(true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_security).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SecurityActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SecurityActivity.class, intent).setup().get();
	}

	private <T extends Activity> T startedFor(Activity caller, Class<T> c) {
		// The request is peeked rather than taken, so that returnResult can later take the same
		// request and match its intent.
		ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
		assertEquals(c.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, started.intent).setup().get();
	}

	/** Hands the finished activity's result back to the caller that started it. */
	private void returnResult(Activity caller, Activity started) {
		// The child must already be finishing; its result code and data are then delivered to the
		// caller's onActivityResult.
		assertTrue(started.isFinishing());
		ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(req.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private ServiceController<MainService> startService() {
		ServiceController<MainService> c = Robolectric.buildService(MainService.class).create();
		// Idling runs any work the service posted during create, so its receivers are in place
		// before the first broadcast.
		ShadowLooper.idleMainLooper();
		return c;
	}

	private void screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
	}

	private List<View> windows() {
		// The views currently added to the window manager, in the order they were added.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
	}

	/** The ViewPattern on the window manager, or null. */
	private ViewPattern overlay() {
		return (ViewPattern) last(ViewPattern.class);
	}

	private LockScreenView lockScreen() {
		return (LockScreenView) last(LockScreenView.class);
	}

	/**
	 * Returns the last match, which is the most recently added view of that class, or null when
	 * none is attached.
	 */
	private View last(Class<?> c) {
		View found = null;
		for (View v : windows()) {
			if (c.isInstance(v)) {
				found = v;
			}
		}
		return found;
	}

	/** Swipes the lock screen right across most of its width, as a user unlocks it. */
	private static void swipe(View lock) {
		View r = lock.findViewById(R.id.root);
		// Starts at the centre of the root view. Step i is sent at x + 0.8·width·min(i,10)/10, so
		// ten moves go in 8% steps up to 80% of the width, and step 11 lifts the finger there.
		float y = r.getHeight() / 2f, x = r.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(r, down, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + r.getWidth() * .8f * Math.min(i, 10) / 10, y);
		}
		// One hundred 16 ms frames, about 1.6 s, each followed by computeScroll, let any scroll
		// animation run to its end.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			r.computeScroll();
		}
	}

	private boolean broadcastSent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the first child's background, which must be a ColorDrawable or the cast throws.
	 */
	private static int background(ViewGroup vp) {
		return ((ColorDrawable) vp.getChildAt(0).getBackground()).getColor();
	}

	/**
	 * Pre-order depth-first search: the root itself is tested first, then each child subtree in
	 * index order; returns null when nothing matches.
	 */
	private static <T extends View> T find(View root, Class<T> c) {
		if (c.isInstance(root)) {
			return c.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static String sha1(Integer... cells) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		for (int id : Arrays.asList(cells)) {
			// A cell number is row-major: row id/3 and column id%3, so 5 becomes row 1, column 2.
			list.add(LockPatternView.Cell.of(id / 3, id % 3));
		}
		return LockPatternUtils.patternToSha1(list);
	}

	private static void layOut(LockPatternView grid) {
		// A grid that was never laid out has zero size and every touch would miss. It is given
		// 300×300, making each cell 100 px, but only when its width is still zero.
		if (grid.getWidth() == 0) {
			grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 300, 300);
		}
	}

	/** Draws through the dots (0..8, row by row) with one touch gesture. */
	private static void draw(LockPatternView grid, int... cells) {
		layOut(grid);
		float w = grid.getWidth() / 3f, h = grid.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Each touch lands on a cell centre at ((id%3)+0.5)·w, ((id/3)+0.5)·h; with w = h =
			// 100, cell 5 is (250, 150). All events share one down time.
			touch(grid, t, action, (cells[i] % 3 + .5f) * w, (cells[i] / 3 + .5f) * h);
		}
		int last = cells[cells.length - 1];
		touch(grid, t, MotionEvent.ACTION_UP, (last % 3 + .5f) * w, (last / 3 + .5f) * h);
	}

	/** Whether a finger on the first dot shows it chosen: stealth mode draws every dot grey. */
	private static boolean showsPath(LockPatternView grid) {
		// Counts the circles drawn with a paint that is not grey while the finger rests on cell 0,
		// at (width/6, height/6).
		final int[] chosen = {0};
		Canvas counting = new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (paint.getColor() != Color.GRAY) chosen[0]++;
			}
		};
		layOut(grid);
		long t = SystemClock.uptimeMillis();
		touch(grid, t, MotionEvent.ACTION_DOWN, grid.getWidth() / 6f, grid.getHeight() / 6f);
		grid.draw(counting);
		// The cancel ends the gesture, so the probe leaves no partly drawn pattern on the grid.
		touch(grid, t, MotionEvent.ACTION_CANCEL, grid.getWidth() / 6f, grid.getHeight() / 6f);
		return chosen[0] > 0;
	}

	private static void touch(View v, long down, int action, float x, float y) {
		// The event is recycled after dispatch, which returns it to MotionEvent's pool.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Turns the three PIN pickers to the digits, each change told to the picker's listener. */
	private static void pick(View root, int... digits) {
		int[] ids = { R.id.picker1, R.id.picker2, R.id.picker3 };
		for (int i = 0; i < 3; i++) {
			NumberPicker p = (NumberPicker) root.findViewById(ids[i]);
			// The picker value is the digit plus 2, so digit 1 is set as 3. setValue does not
			// notify the listener, so the change is passed to it by hand. Exactly three digits are
			// read; fewer would throw.
			int old = p.getValue();
			p.setValue(digits[i] + 2);
			shadowOf(p).getOnValueChangeListener().onValueChange(p, old, digits[i] + 2);
		}
	}

	/** Presses the keypad's digit buttons. */
	private static void type(View root, String digits) {
		int[] ids = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		// Each character picks its button by c - '0', so only the characters 0 to 9 map to a key.
		for (char c : digits.toCharArray()) {
			root.findViewById(ids[c - '0']).performClick();
		}
	}
}
