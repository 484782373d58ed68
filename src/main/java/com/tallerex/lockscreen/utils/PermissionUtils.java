/*
 * Wraps the runtime permission flow for one Activity. requestPermission asks for a single
 * permission only when it is not yet held. handleResult, fed from the Activity's
 * onRequestPermissionsResult, runs a callback once a grant comes back for one of the two request
 * codes declared here.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 2;

    private Activity mActivity;

    public PermissionUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Only request need permission when API >= 23
     */
    @SuppressLint("NewApi")
    public void requestPermission(String permission, int requestCode) {
        // Below API 23 permissions are granted at install, so nothing is requested. A permission
        // that is already granted is not requested again either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
            }
        }
    }

    /**
     * Handle onRequestPermissionsResult's result
     */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults, Runnable callback) {
        // Only codes 1 and 2 are handled, and any other request code returns without running the
        // callback. Only the first entry of grantResults is checked, since requestPermission asks
        // for one permission at a time.
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.run();
                    }
                }
                return;
            }
            case PERMISSION_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.run();
                    }
                }
                return;
            }
        }
    }
}
