package com.tallerex.lockscreen.util;

import android.app.Dialog;

/**
 * Answer of a ColorPickerDialog: OnOk hands over the picked colour, OnCancel reports that nothing
 * was picked. Both pass the dialog, which the listener dismisses.
 */
public interface ColorPickerListener {
	void OnOk(Dialog dialog, int color);

	void OnCancel(Dialog dialog);
}
