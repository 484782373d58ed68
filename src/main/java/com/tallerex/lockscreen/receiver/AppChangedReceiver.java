/*
 * Handles package-change broadcasts. When the changed package is this app itself, it restarts the
 * main service if the lock screen is enabled and sets the updated flag in Config.
 */
package com.tallerex.lockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.utils.MiscUtils;

public class AppChangedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Drops the first eight characters of the data URI, which is the length of the "package:"
    // scheme prefix: "package:com.a" gives "com.a".
    String packageName = intent.getDataString().substring(8);
    // only react when this app's own package changed
    if (packageName != null && packageName.equals(context.getPackageName())){
      if (Config.isEnable(context)) {
        MainService.startService(context);
      }
      // set flag is update
      Config.toggleUpdated(context, true);
      MiscUtils.logResult("on receive");
    }

  }
}
