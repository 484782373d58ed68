/*
 * On KitKat and later, makes the status bar translucent and tints the status and navigation bars
 * with R.color.bg_actionbar through SystemBarTintManager. The locale is set first, and all of this
 * runs before super.onCreate. Earlier versions get no tint.
 */
package com.tallerex.lockscreen.bak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.LocaleUtil;

public class BaseTintStatusBarActivity extends Activity {
    SystemBarTintManager mTintManager;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            mTintManager.setTintColor(getResources().getColor(
                    R.color.bg_actionbar));
            // An alpha of 1 is full opacity, so the bars show the tint color unblended.
            mTintManager.setTintAlpha(1);
        }

        super.onCreate(savedInstanceState);
    }
}
