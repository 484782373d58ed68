/*
 * Reads ACTION_BATTERY_CHANGED extras to tell whether the device is charging and shows the charge
 * percentage in a TextView.
 */
package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.tallerex.lockscreen.R;

public class BatteryUtils {

	/** True while the battery charges or is full, as ACTION_BATTERY_CHANGED's status tells. */
	public static boolean isCharging(Intent intent) {
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		return status == BatteryManager.BATTERY_STATUS_FULL
				|| status == BatteryManager.BATTERY_STATUS_CHARGING;
	}
	
	/**
	 * The percentage is level / scale * 100 as a float. For example, level 45 with scale 100 gives
	 * 45.0, which is formatted through charging_s and followed by "%". When not charging, the view
	 * is hidden.
	 */
	public static void handleBattery(Context c, boolean isCharging, Intent intent, TextView textView) {
		if (isCharging) {
		    int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		    float level = currentLevel / (float)scale * 100;
		    textView.setText(String.format(c.getString(R.string.charging_s), level) + "%");
		    textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}	
	}
}
