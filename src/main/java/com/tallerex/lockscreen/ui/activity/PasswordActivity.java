/*
 * Lets the user create a lock password in two passes or check one against the stored value. The
 * mode comes from an int extra and defaults to create mode. A PasswordHandler wraps the input view
 * and reports each entry through a callback. In create mode that callback only toggles the confirm
 * button, while in check mode a match ends the activity with RESULT_OK. In create mode the confirm
 * button first keeps the entry and clears the field, then on a second press saves it through
 * Config only if the two entries match.
 */
package com.tallerex.lockscreen.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.PasswordHandler;

public class PasswordActivity extends BaseActionBarBack implements View.OnClickListener {
	public static int MODE_CREATE_PASSWORD = 1;
	public static int MODE_CHECK_PASSWORD = 2;
	/**
	 * False during the first entry in create mode, true once that entry is kept in mNumberConfirm
	 * and the user must retype it.
	 */
	boolean isConfirm = false;
	PasswordHandler mPwdHandler;
	String mNumberConfirm = "";
	TextView mTextError;
	Button mBtnCancel;
	Button mBtnConfirm;
	int mMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = findViewById(R.id.group_pwd);
		mPwdHandler = new PasswordHandler(this, v);
		mTextError = (TextView) findViewById(R.id.txt_error);
		mMode = getIntent().getIntExtra(getString(R.string.extra),
				MODE_CREATE_PASSWORD);
		if (mMode == MODE_CREATE_PASSWORD) {
			findViewById(R.id.alp_button_cancel).setOnClickListener(this);
			findViewById(R.id.alp_button_confirm).setOnClickListener(this);
			mTextError.setText(R.string.create_your_password);
		} else {
			findViewById(R.id.alp_button_confirm).setVisibility(View.GONE);
			findViewById(R.id.alp_button_cancel).setOnClickListener(this);
			mTextError.setText(R.string.verify_your_password);
		}
		mBtnCancel = (Button) findViewById(R.id.alp_button_cancel);
		mBtnConfirm = (Button) findViewById(R.id.alp_button_confirm);
		// Read once here, so check mode compares against the password stored when the screen
		// opened.
		final String password = Config.getLockPassword(this);
		mPwdHandler.setCallback(new PasswordHandler.OnPassResult() {

			@Override
			public void onPasswordResult(String val) {
				if (mMode == MODE_CREATE_PASSWORD) {
					if (TextUtils.isEmpty(val)) {
						mBtnConfirm.setEnabled(false);
					} else {
						mBtnConfirm.setEnabled(true);
					}
				} else {
					if (mMode == MODE_CHECK_PASSWORD) {
						// No button press is needed here: each reported entry is compared, and the
						// first exact match closes the screen.
						if (val.equals(password)) {
							setResult(RESULT_OK);
							finish();
						}
					}
				}

			}
		});
	}

	@Override
	public int getXmlResource() {
		return R.layout.activity_password;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alp_button_cancel) {
			if (mMode == MODE_CHECK_PASSWORD) {
				// Result 1 tells the caller the check was abandoned, as distinct from
				// RESULT_CANCELED, which is used when creating.
				setResult(1);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		} else if (v.getId() == R.id.alp_button_confirm) {
			if (!TextUtils.isEmpty(mPwdHandler.getResult()) && !isConfirm) {
				mBtnConfirm.setText(R.string.confirm);
				mBtnConfirm.setEnabled(false);
				mNumberConfirm = mPwdHandler.getResult();
				mPwdHandler.clearEdt();
				isConfirm = true;
			} else if (!TextUtils.isEmpty(mPwdHandler.getResult()) && isConfirm) {
				// On a mismatch mNumberConfirm and isConfirm stay as they are, so the next entry
				// is again compared against the first one rather than starting over.
				if (!mNumberConfirm.equals(mPwdHandler.getResult())) {
					mTextError.setText(R.string.confirm_password_do_not_match);
					mPwdHandler.clearEdt();
					mBtnConfirm.setEnabled(false);
				} else {
					Config.setLockPassword(this, mNumberConfirm);
					setResult(RESULT_OK);
					finish();
				}
			}
		}

	}
}
