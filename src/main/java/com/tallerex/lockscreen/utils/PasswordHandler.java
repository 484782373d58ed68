/*
 * Turns a keypad of ten keys plus a delete key into a growing entry string. The constructor
 * registers itself as click listener on button0 to button9 and buttonDel under root, and finds the
 * EditText that mirrors the entry. Each click either appends the text of the matching string
 * resource or drops the last character. It then vibrates, updates the EditText and reports the
 * whole current string to the optional OnPassResult callback. clearEdt resets both the field and
 * the stored string.
 */
package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tallerex.lockscreen.R;

public class PasswordHandler implements View.OnClickListener {
    private OnPassResult mCallback;

    /**
     * Mirrors result after every click, so it always shows the full entry so far.
     */
    EditText mEdit;
    Context mCt;

    /**
     * Holds the entry built so far; it starts empty and grows by one resource string per key.
     */
    private String result = "";

    /**
     * Receives the full entry after every key press, including deletes, not just when it might be
     * complete.
     */
    public static interface OnPassResult {
        void onPasswordResult(String result);
    }

    public PasswordHandler(Context ct, View root) {
        root.findViewById(R.id.button0).setOnClickListener(this);
        root.findViewById(R.id.button1).setOnClickListener(this);
        root.findViewById(R.id.button2).setOnClickListener(this);
        root.findViewById(R.id.button3).setOnClickListener(this);
        root.findViewById(R.id.button4).setOnClickListener(this);
        root.findViewById(R.id.button5).setOnClickListener(this);
        root.findViewById(R.id.button6).setOnClickListener(this);
        root.findViewById(R.id.button7).setOnClickListener(this);
        root.findViewById(R.id.button8).setOnClickListener(this);
        root.findViewById(R.id.button9).setOnClickListener(this);
        root.findViewById(R.id.buttonDel).setOnClickListener(this);
        mEdit = (EditText) root.findViewById(R.id.edt);
        mCt = ct;
    }

    @Override
    public void onClick(View v) {
        // Appended text comes from the string resources, not from the button's own label.
        if (v.getId() == R.id.button0) {
            setResult(getResult() + mCt.getString(R.string.button0));
        } else if (v.getId() == R.id.button1) {
            setResult(getResult() + mCt.getString(R.string.button1));
        } else if (v.getId() == R.id.button2) {
            setResult(getResult() + mCt.getString(R.string.button2));
        } else if (v.getId() == R.id.button3) {
            setResult(getResult() + mCt.getString(R.string.button3));
        } else if (v.getId() == R.id.button4) {
            setResult(getResult() + mCt.getString(R.string.button4));
        } else if (v.getId() == R.id.button5) {
            setResult(getResult() + mCt.getString(R.string.button5));
        } else if (v.getId() == R.id.button6) {
            setResult(getResult() + mCt.getString(R.string.button6));
        } else if (v.getId() == R.id.button7) {
            setResult(getResult() + mCt.getString(R.string.button7));
        } else if (v.getId() == R.id.button8) {
            setResult(getResult() + mCt.getString(R.string.button8));
        } else if (v.getId() == R.id.button9) {
            setResult(getResult() + mCt.getString(R.string.button9));
        } else if (v.getId() == R.id.buttonDel) {
            // Delete on an empty entry changes nothing, but still vibrates and reports the empty
            // string below.
            if (!TextUtils.isEmpty(getResult())) {
                setResult(getResult().substring(0, getResult().length() - 1));
            }
        }

        // Runs for every click, including a delete on an empty entry.
        DeviceUtils.makeVibrate(mCt);

        mEdit.setText(getResult());

        // With no callback set, a click only updates the field.
        if (getCallback() != null) {
            getCallback().onPasswordResult(getResult());
        }
    }

    /**
     * Clears the field and the stored entry together, so the next key starts from empty; the
     * callback is not notified.
     */
    public void clearEdt() {
        mEdit.setText("");
        result = "";
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public OnPassResult getCallback() {
        return mCallback;
    }

    public void setCallback(OnPassResult callback) {
        this.mCallback = callback;
    }
}
