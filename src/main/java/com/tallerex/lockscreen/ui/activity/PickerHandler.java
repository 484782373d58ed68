/*
 * Drives the digit pickers found by id in an activity or view, turning the first three selections
 * into a three-character result. On each change it tells a callback whether that result is
 * complete, and it also vibrates the device. Callers read the value through getResult after a true
 * callback, or set it directly.
 */
package com.tallerex.lockscreen.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.DeviceUtils;

public class PickerHandler implements NumberPicker.OnValueChangeListener {

	public interface IResponseResult {
		void onResult(Object _result);
	}

	/**
	 * Picker values 1 to 11 index this table at value minus one, so value 1 shows "-1", which
	 * computeResult treats as no digit chosen.
	 */
	public static final String[] DISPLAY_VAL = { "-1", "0", "1", "2", "3", "4",
			"5", "6", "7", "8", "9" };
	Context mContext;
	IResponseResult mCallback;
	NumberPicker picker1;
	NumberPicker picker2;
	NumberPicker picker3;
	NumberPicker picker4;
	private String mResult = "";

	public PickerHandler(Activity act, IResponseResult callBack) {
		picker1 = ((NumberPicker) act.findViewById(R.id.picker1));
		picker2 = ((NumberPicker) act.findViewById(R.id.picker2));
		picker3 = ((NumberPicker) act.findViewById(R.id.picker3));
		picker4 = ((NumberPicker) act.findViewById(R.id.picker4));
		initPicker(picker1);
		initPicker(picker2);
		initPicker(picker3);
		mContext = act;
		mCallback = callBack;
	}

	public PickerHandler(View v, IResponseResult callBack) {
		picker1 = ((NumberPicker) v.findViewById(R.id.picker1));
		picker2 = ((NumberPicker) v.findViewById(R.id.picker2));
		picker3 = ((NumberPicker) v.findViewById(R.id.picker3));
		picker4 = ((NumberPicker) v.findViewById(R.id.picker4));
		mContext = v.getContext();
		initPicker(picker1);
		initPicker(picker2);
		initPicker(picker3);
		mCallback = callBack;
	}

	void initPicker(NumberPicker picker) {
		picker.setMinValue(1);
		picker.setMaxValue(11);
		picker.setDisplayedValues(DISPLAY_VAL);
		picker.setOnValueChangedListener(this);
	}

	public void reset() {
		picker1.setValue(1);
		picker2.setValue(1);
		picker3.setValue(1);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// The callback gets Boolean true when all three pickers hold a digit and false otherwise;
		// in the false case mResult keeps its last complete value.
		if (computeResult()) {
			if (mCallback != null) {
				mCallback.onResult(true);
			}
		} else if (mCallback != null) {
			mCallback.onResult(false);
		}
		DeviceUtils.makeVibrate(mContext);
	}

	boolean computeResult() {
		int a = picker1.getValue();
		int b = picker2.getValue();
		int c = picker3.getValue();
		// For example, values 3, 5 and 11 map to indices 2, 4 and 10 and give "139".
		if (a != 1 && b != 1 && c != 1) {
			mResult = mResult.format("%s%s%s", DISPLAY_VAL[a - 1],
					DISPLAY_VAL[b - 1], DISPLAY_VAL[c - 1]);
			return true;
		}
		return false;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String password) {
		this.mResult = password;
	}

}
