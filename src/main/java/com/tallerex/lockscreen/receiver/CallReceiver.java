/*
 * Tracks call state from the broadcast's "state" extra. An idle state clears the in-call flag. Any
 * other state, on first arrival, marks a call as started, removes the lock screen through the
 * service and stores the incoming number when one is given.
 */
package com.tallerex.lockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.service.MainService;

public class CallReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String state = intent.getExtras().getString("state");
    if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(state)) {
      Config.setPhoneCallState(context, false);
    } else if (!Config.isInPhoneCall(context)) {
      Config.setPhoneCallState(context, true);
      if (Config.isEnable(context)) {
        MainService.removeLockScreen(context);
      }

      String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
      if (number != null) {
        Config.setIncomingNumber(context, number);
      }
    }
  }
}
