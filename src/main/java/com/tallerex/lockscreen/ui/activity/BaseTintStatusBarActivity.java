/*
 * Applies the app theme and, on KitKat and later, makes the status bar translucent.
 * SystemBarTintManager then paints both the status and navigation bars with the action bar colour
 * at full opacity. All of this happens before Activity.onCreate runs.
 */
package com.tallerex.lockscreen.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.util.ThemeHelper;

public class BaseTintStatusBarActivity extends Activity {
    /**
     * This stays null below KitKat, where no tinting is set up.
     */
    SystemBarTintManager mTintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            mTintManager.setTintColor(getResources().getColor(R.color.bg_actionbar));
            // An alpha of 1 makes the tint fully opaque, so the bars show the bg_actionbar colour
            // exactly.
            mTintManager.setTintAlpha(1);
        }
        super.onCreate(savedInstanceState);
    }
}
