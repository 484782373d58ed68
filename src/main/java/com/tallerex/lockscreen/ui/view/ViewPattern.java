/*
 * Shows a full-screen lock overlay that is attached to and detached from a WindowManager. It shows
 * one of three inputs (a PIN picker, a pattern grid or a text password), chosen from Config, and
 * checks what the user enters against the stored value. On a match the view removes itself and
 * broadcasts "action_remove_lock_pattern". init must supply the WindowManager before add or remove
 * are called. Immersive system UI flags are set again whenever focus returns or system UI
 * visibility changes.
 */
package com.tallerex.lockscreen.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.ui.activity.PickerHandler;
import com.tallerex.lockscreen.utils.CornerUtils;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.PasswordHandler;

import java.util.Arrays;
import java.util.List;

import lockpattern.widget.LockPatternUtils;
import lockpattern.widget.LockPatternView;

public class ViewPattern extends FrameLayout{

	private LockPatternView mLockPatternView;
	String mPassword;
	public static final String SECRECT_PASSWORD = "619";
	String mPin;
	private PasswordHandler mPwdHandler;
	private PickerHandler mPickerHandler;
	private WindowManager mWm;
	private LockScreenView mLockScreenView;
	private View mPinView;
	private View mPasswordView;
	
	/**
	 * onPatternStart resets the grid to Correct so the red Wrong state from a failed try does not
	 * carry into a new drawing. A finished pattern goes straight to doCompare.
	 */
	private final LockPatternView.OnPatternListener mLockPatternViewListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			doCompare(pattern);
		}

	};

	/**
	 * Reads the PIN and the stealth setting from Config and wires the three input handlers.
	 * togglePasswordView then picks the visible input. mWm stays null here, so init must run
	 * before add.
	 */
	public ViewPattern(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_pattern, this);

		mLockPatternView = (LockPatternView) findViewById(R.id.lockpatternview);
		mLockPatternView.setOnPatternListener(mLockPatternViewListener);
		mLockPatternView.setInStealthMode(Config.isInvisibleModeEnable(context));
		mPinView = findViewById(R.id.layout_passcode);
		mPasswordView = findViewById(R.id.group_pwd);
		
		mPwdHandler = new PasswordHandler(context, mPasswordView);
		mPin = Config.getLockPin(context);
		mPickerHandler = new PickerHandler(mPinView, new PickerHandler.IResponseResult() {

			@Override
			public void onResult(Object val) {
				// val is cast to Boolean. Only a true result whose picker string equals mPin
				// unlocks, and the picker is reset so the next lock starts empty.
				boolean b = (Boolean) val;
				if (b) {
					String result = mPickerHandler.getResult();
					if (result.equals(mPin)) {
						remove();
						mPickerHandler.reset();
					}
				}
			}
		});

		mPwdHandler.setCallback(new PasswordHandler.OnPassResult() {

			@Override
			public void onPasswordResult(String val) {
				doComaprePasswordView(val);
			}
		});
		
		togglePasswordView();
		enableImmersiveMode();

		// Sets the immersive flags again whenever system UI visibility changes, for example when a
		// swipe brings the navigation bar back.
		setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				updateViewToImmersiveMode();
			}
		});
		
	}

	/**
	 * Reads the stealth setting again, so a change made in settings reaches an overlay that
	 * already exists.
	 */
	public void updateInvisibleMode() {
		mLockPatternView
				.setInStealthMode(Config.isInvisibleModeEnable(getContext()));
	}

	public void updateViewToImmersiveMode() {
		// Below API 21 no flags are set. enableImmersiveMode sets this same flag set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	public void enableImmersiveMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE);

		}
	}
	
	/**
	 * PIN is checked first, then pattern, then password, and the first enabled mode wins. If none
	 * is enabled, visibility is left as it was. The stored PIN or password is read again so later
	 * comparisons use the current value.
	 */
	public void togglePasswordView() {
		if (Config.isLockWithPin(getContext())) {
			mPin = Config.getLockPin(getContext());
			mPinView.setVisibility(View.VISIBLE);
			mLockPatternView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.GONE);
		} else if (Config.isLockWithPattern(getContext())) {
			mPinView.setVisibility(View.GONE);
			mLockPatternView.setVisibility(View.VISIBLE);
			mPasswordView.setVisibility(View.GONE);
		} else if (Config.isLockWithPassword(getContext())) {
			mPassword = Config.getLockPassword(getContext());
			mPinView.setVisibility(View.GONE);
			mLockPatternView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.VISIBLE);
		}
	}
	 
	/**
	 * Range 1..11 gives 11 positions, and NumberPicker needs DISPLAY_VAL to hold at least that
	 * many strings.
	 */
	void initPicker(NumberPicker picker) {
		picker.setMinValue(1);
		picker.setMaxValue(11);
		picker.setDisplayedValues(PickerHandler.DISPLAY_VAL);
	}
	
	void doComaprePasswordView(String val) {
		// Exact, case-sensitive match against mPassword as loaded by togglePasswordView; a null
		// mPassword never matches. On a mismatch nothing happens and the typed text stays.
		if (val.equals(mPassword)) {
			mPwdHandler.clearEdt();
                        remove();
		}
	}

	public void setLockscreenView(LockScreenView v) {
		this.mLockScreenView = v;
	}

	public void init(WindowManager wm) {
		this.mWm = wm;
	}

	void enableImmersiveModeIfNeed() {
		// Sets the fuller flag set, which adds fullscreen and sticky immersive, on the pattern
		// grid only, and only while Config reports the lock as on.
		if (Config.isLock(getContext())) {
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			mLockPatternView.setSystemUiVisibility(uiOptions);
		}
	}

	public void add() {
		try {
			// Resets the picker first so a half-entered PIN from an earlier showing is gone. The
			// status bar is hidden or kept according to Config. Any failure to attach, such as
			// adding a view that is already attached, is printed and swallowed.
			mPickerHandler.reset();
			mWm.addView(this, CornerUtils
					.createDefaultLayoutParams(Config
							.isHideStatusBar(getContext())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void remove() {
		try {
			// If the view is not attached, removeView throws IllegalArgumentException, and the
			// broadcast below is skipped because it is in the same try.
			mWm.removeView(this);
			getContext().sendBroadcast(
					new Intent("action_remove_lock_pattern"));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored pattern is a SHA-1 string, so the drawn cells are hashed through LockPatternUtils
	 * and the two strings are compared character by character. When nothing is stored, isOk stays
	 * false and the wrong-pattern path runs.
	 */
	void doCompare(List<LockPatternView.Cell> pattern) {
		boolean isOk = false;
		String savedPattern = Config.getPatternPassword(getContext());
		if (savedPattern != null) {
			char[] savedPatternChars = savedPattern.toCharArray();

			isOk = Arrays.equals(savedPatternChars, LockPatternUtils.patternToSha1(pattern).toCharArray());
			MiscUtils.logResult(new String[] { "do compare "
					+ savedPatternChars.toString() + " compare "
					+ LockPatternUtils.patternToSha1(pattern).toCharArray()
					+ "" });
		}
		if (isOk) {
			mLockPatternView.clearPattern();
			remove();
		} else {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// The wrong pattern stays on screen in red for 1000 ms before it is cleared. The
			// listener's onPatternCleared is then called by hand, although it does nothing.
			mLockPatternView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mLockPatternView.clearPattern();
					mLockPatternViewListener.onPatternCleared();
				}
			}, 1000);

		}
	}

	// To handle immersive mode event:
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			updateViewToImmersiveMode();
		}
	}

	@Override
	public void onWindowSystemUiVisibilityChanged(int visible) {
		updateViewToImmersiveMode();
	}
  
}
