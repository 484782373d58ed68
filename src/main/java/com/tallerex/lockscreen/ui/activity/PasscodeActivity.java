/*
 * PIN entry screen with two modes chosen by an intent extra: create (the default) and verify. In
 * verify mode, each PickerHandler callback compares the entry with the stored PIN and finishes
 * with RESULT_OK on a match. In create mode, the first OK press stores the entry as a candidate
 * and asks again, and the second press saves the PIN only if both entries match. Back, and cancel
 * in verify mode, return result code 1.
 */
package com.tallerex.lockscreen.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;

public class PasscodeActivity extends BaseActionBarBack implements View.OnClickListener {
    /**
     * Values for the extra keyed by R.string.extra; any value other than MODE_CREATE_PASSWORD
     * selects verify mode.
     */
    public static final int MODE_CHECK_PASSWORD = 0X01, MODE_CREATE_PASSWORD = 0X02;
    Button mBtnCancel, mBtnOk;
    FrameLayout mWrapper1, mWrapper2;
    TextView mTextError;
    PickerHandler mHandler;
    /**
     * Latest entry, refreshed on each picker callback; mCrmResult holds the first entry during
     * creation.
     */
    private String mResult = "";
    private String mCrmResult = "";
    /**
     * False until OK is pressed once; after that, every press compares the two entries.
     */
    boolean mIsCanConfirm = false;
    boolean mIsCompare = false;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextError = (TextView) findViewById(R.id.txt_error);
        mBtnCancel = (Button) findViewById(R.id.alp_button_cancel);
        mBtnOk = (Button) findViewById(R.id.alp_button_confirm);
        mWrapper1 = (FrameLayout) findViewById(R.id.btn_wrapper1);
        mWrapper2 = (FrameLayout) findViewById(R.id.btn_wrapper2);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        if (getIntent() != null)
            mIsCompare = getIntent().getIntExtra(getString(R.string.extra), MODE_CREATE_PASSWORD) != MODE_CREATE_PASSWORD;

        if (mIsCompare)
            mTextError.setText(R.string.verify_your_password);

        mWrapper2.setVisibility(mIsCompare ? View.GONE : View.VISIBLE);

        final String password = Config.getLockPin(this);
        // The picker reports a Boolean that enables OK. In verify mode the activity finishes with
        // RESULT_OK as soon as the entry equals the stored PIN.
        mHandler = new PickerHandler(this, new PickerHandler.IResponseResult() {
            @Override
            public void onResult(Object obj) {
                if (obj instanceof Boolean) {
                    mBtnOk.setEnabled((boolean) obj);
                    mResult = mHandler.getResult();
                    if (mIsCompare && mResult.equals(password)) {
                        setResult(RESULT_OK);
                        PasscodeActivity.this.finish();
                    }
                }
            }
        });
    }

    @Override
    public int getXmlResource() {
        return R.layout.activity_passcode;
    }

    @Override
    public void onBackPressed() {
        // Code 1 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
        // a back press apart.
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alp_button_cancel) {
            // Cancel returns RESULT_CANCELED when creating a PIN, but 1 when verifying, the same
            // as back.
            setResult(!mIsCompare ? RESULT_CANCELED : 1);
            finish();
        } else if (v.getId() == R.id.alp_button_confirm) {
            mBtnOk.setText(getString(R.string.confirm));
            // First press: entering 1234 stores "1234" as the candidate and clears the picker. If
            // the second entry is also 1234, it is saved; a mismatch shows an error and resets
            // only the picker, so the user retries just the confirmation.
            if (!mIsCanConfirm) {
                mCrmResult = mHandler.getResult();
                mTextError.setText(R.string.please_confirm_your_password);

                mResult = "";
                mHandler.reset();
            } else {
                if (mCrmResult.equals(mResult)) {
                    Config.setLockPin(this, mCrmResult);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mTextError.setText(getString(R.string.confirm_password_do_not_match));
                    mHandler.reset();
                }
            }
            // Set after either branch, so every later press takes the compare path.
            mIsCanConfirm = true;

        }
    }
}
