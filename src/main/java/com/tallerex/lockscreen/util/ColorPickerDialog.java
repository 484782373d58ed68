package com.tallerex.lockscreen.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.ui.view.ColorPickerView;

/**
 * Dialog around a ColorPickerView that starts at the given colour. OK hands the view's colour to
 * the listener, Cancel (or the back key) reports a cancel.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	private final int mInitialColor;
	private final ColorPickerListener mListener;
	private ColorPickerView mPickerView;

	public ColorPickerDialog(Context context, int initialColor, ColorPickerListener listener) {
		super(context);
		mInitialColor = initialColor;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_color_picker);
		mPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		mPickerView.setColor(mInitialColor);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface dialog) {
				mListener.OnCancel(ColorPickerDialog.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			mListener.OnOk(this, mPickerView.getColor());
		} else {
			mListener.OnCancel(this);
		}
	}
}
