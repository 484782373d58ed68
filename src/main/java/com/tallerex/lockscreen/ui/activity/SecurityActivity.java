/*
 * Screen where the user chooses the lock type (pattern, PIN, password or none) and the theme, and
 * sets two toggles stored in Config; each change is followed by a broadcast to the lock service.
 * On opening it first asks for whichever credential is set and closes if that check fails.
 * mIsCheckingAuth and mIsPatternClick let onActivityResult tell that launch-time check apart from
 * a later attempt to set a new lock. The lock type is written only after a child screen returns
 * RESULT_OK, and onDestroy sends the lock-mode broadcast once more.
 */
package com.tallerex.lockscreen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.MyDialog;

import lockpattern.activity.LockPatternActivity;

public class SecurityActivity extends BaseActionBarBack implements
		View.OnClickListener {
	/**
	 * Set when the pattern button is pressed; after that, a successful pattern comparison opens
	 * pattern creation and a failed one does not close the screen.
	 */
	private boolean mIsPatternClick = false;
	/**
	 * True only while the PIN or password check started at launch is pending; any non-OK result
	 * during that check closes this screen.
	 */
	private boolean mIsCheckingAuth = false;
	private static final int REQ_COMPARE_PATTERN = 2;
	private static final int REQ_CREATE_PATTERN = 1;
	private static final int REQ_LOCK_PIN = 3;
	private static final int REQ_LOCK_PASSWORD = 4;
	CheckBox mCb;
	TextView mTv;
	CheckBox mCbInvisibleMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_pattern).setOnClickListener(this);
		findViewById(R.id.btn_pin).setOnClickListener(this);
		findViewById(R.id.btn_password).setOnClickListener(this);
		findViewById(R.id.btn_none).setOnClickListener(this);
		findViewById(R.id.btn_security).setOnClickListener(this);
		findViewById(R.id.btn_themes).setOnClickListener(this);
		findViewById(R.id.btn_invisible_mode).setOnClickListener(this);
		mCbInvisibleMode = (CheckBox) findViewById(R.id.cb_invisible_mode);
		mTv = (TextView) findViewById(R.id.theme_desc);
		mCb = (CheckBox) findViewById(R.id.cb_enable);
		mCb.setChecked(Config.isSecurityBehindLockscreen(this));
		startActivityCheckAuthenticate();
		initTextTheme(Config.getTheme(this));
		mCbInvisibleMode.setChecked(Config.isInvisibleModeEnable(this));
	}

	@Override
	public int getXmlResource() {
		return R.layout.activity_security_new;
	}

	/**
	 * Only the first matching lock type, in the order PIN, pattern, password, is checked; with
	 * none set, the settings open straight away.
	 */
	void startActivityCheckAuthenticate() {
		if (Config.isLockWithPin(this)) {
			mIsCheckingAuth = true;
			startActivityForResult(new Intent(this, PasscodeActivity.class)
					.putExtra(getString(R.string.extra), PasscodeActivity.MODE_CHECK_PASSWORD),
					REQ_LOCK_PIN);
		} else if (Config.isLockWithPattern(this)) {
			// Pattern checks leave mIsCheckingAuth false and rely on mIsPatternClick still being
			// false to close on failure.
			sendIntentComparePattern(Config.getPatternPassword(this));
		} else if (Config.isLockWithPassword(this)) {
			mIsCheckingAuth = true;
			startActivityForResult(new Intent(this, PasswordActivity.class)
					.putExtra(getString(R.string.extra),
							PasswordActivity.MODE_CHECK_PASSWORD),
					REQ_LOCK_PASSWORD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CREATE_PATTERN:
			if (resultCode == Activity.RESULT_OK) {
				// The new pattern comes back as a char array under the key "extra" and is stored
				// as a string before the lock type switches to pattern.
				char[] pattern = data.getCharArrayExtra("extra");
				Config.setPatternPassword(this, String.valueOf(pattern));
				Config.setLockType(this, Config.PATTERN);
				MiscUtils.logResult("do compare 1 " + pattern.toString());
				sendBroadcastToggleLockMode();
				break;
			}
			// a cancelled pattern creation is handled like a failed comparison
		case REQ_COMPARE_PATTERN:
			// After the launch-time compare, success does nothing and failure finishes; once the
			// pattern button has been pressed, success opens creation again and failure is
			// ignored.
			if (resultCode == Activity.RESULT_OK && mIsPatternClick) {
				sendIntentCreatePattern();
			} else if (resultCode != Activity.RESULT_OK && !mIsPatternClick) {
				finish();
			}
			break;
		case REQ_LOCK_PIN:
			if (resultCode == Activity.RESULT_OK) {
				Config.setLockType(this, Config.PIN);
				sendBroadcastToggleLockMode();
			} else if (resultCode == 1 || mIsCheckingAuth) {
				finish();
			}
			// Cleared after any result, so a later cancelled create does not close the screen.
			mIsCheckingAuth = false;
			break;
		case REQ_LOCK_PASSWORD:
			if (resultCode == Activity.RESULT_OK) {
				Config.setLockType(this, Config.PASSWORD);
				sendBroadcastToggleLockMode();
			} else if (resultCode == 1 || mIsCheckingAuth) {
				finish();
			}
			mIsCheckingAuth = false;
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pattern) {
			sendIntentCreatePattern();
			mIsPatternClick = true;
		} else if (v.getId() == R.id.btn_none) {
			mIsPatternClick = false;
			Config.setLockType(this, Config.NONE);
			setResult(RESULT_OK);
			finish();
		} else if (v.getId() == R.id.btn_pin) {
			startActivityForResult(new Intent(this, PasscodeActivity.class)
					.putExtra(getString(R.string.extra), PasscodeActivity.MODE_CREATE_PASSWORD),
					REQ_LOCK_PIN);
		} else if (v.getId() == R.id.btn_security) {
			// The toggle reads the stored flag rather than the checkbox, so the checkbox always
			// mirrors Config.
			boolean securityBehindLockscreen = !Config
					.isSecurityBehindLockscreen(this);
			Config.toggleSecurityBehindLockscreen(this,
					securityBehindLockscreen);
			mCb.setChecked(securityBehindLockscreen);
			sendBroadcast(new Intent("action_enable_lock_pattern"));
		} else if (v.getId() == R.id.btn_password) {
			startActivityForResult(
					new Intent(this, PasswordActivity.class).putExtra(
							getString(R.string.extra),
							PasswordActivity.MODE_CREATE_PASSWORD),
					REQ_LOCK_PASSWORD);
		} else if (v.getId() == R.id.btn_themes) {
			MyDialog.showDialogChooseTheme(this, new MyDialog.IResponseResult() {

				@Override
				public void onResult(Object _result) {
					int result = 0;
					Integer val = (Integer) _result;
					// Dialog index 0 is the dark theme and any other index is light; MainService
					// is stopped and, only if the lock is enabled, restarted so it picks up the
					// new theme.
					if (val == 0) {
						result = Config.THEME_DARK;
					} else {
						result = Config.THEME_LIGHT;
					}
					Config.setTheme(getApplicationContext(), result);
					initTextTheme(result);
					stopService(new Intent(getApplicationContext(),
							MainService.class));
					if (Config.isEnable(SecurityActivity.this)) MainService.startServiceChangeTheme(SecurityActivity.this);
				}
			});
		} else if (v.getId() == R.id.btn_invisible_mode) {
			boolean isChecked = !Config.isInvisibleModeEnable(this);
			mCbInvisibleMode.setChecked(isChecked);
			Config.toggleInvisibleMode(this, isChecked);
			sendBroadcast(new Intent(
					"action_update_pattern_invisible_mode"));
		}
	}

	void initTextTheme(int res) {
		if (res == Config.THEME_DARK) {
			mTv.setText(R.string.dark);
		} else {
			mTv.setText(R.string.light);
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving by the back button always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	private void sendBroadcastToggleLockMode() {
		sendBroadcast(new Intent("action_enable_lock_pattern"));
	}

	void sendIntentComparePattern(String pattern) {
		Intent compareIntent = new Intent(
				LockPatternActivity.ACTION_COMPARE_PATTERN, null, this,
				LockPatternActivity.class);
		compareIntent.putExtra("extra", pattern.toCharArray());
		startActivityForResult(compareIntent, REQ_COMPARE_PATTERN);
	}

	void sendIntentCreatePattern() {
		Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN,
				null, this, LockPatternActivity.class);
		startActivityForResult(intent, REQ_CREATE_PATTERN);
	}

	@Override
	protected void onDestroy() {
		// Sent on every teardown, so the service rereads the lock settings even when no change
		// broadcast went out.
		sendBroadcastToggleLockMode();
		super.onDestroy();
	}

}
