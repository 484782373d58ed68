/*
 * On each broadcast it deletes every stored notification from the database, then starts the main
 * service if Config reports the lock screen enabled.
 */
package com.tallerex.lockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.service.MainService;

public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Dbhelper dbHelper = Dbhelper.getInstance(context);
    dbHelper.deleteAllNotification();

    if (Config.isEnable(context)) {
      MainService.startService(context);
    }
  }
}
