/*
 * Gathers the lock screen app's settings as static methods over PrefUtils: each setting has a
 * private key string and a getter and setter, and each getter returns its default when nothing is
 * stored. The class holds no state besides constants, so every value lives in the preferences
 * under its key string, and renaming a key string would lose what was saved under it. A few
 * methods combine settings: doAction and getActionName turn a swipe direction into its stored
 * action code and package, getBackgroundResAccordingSettings picks a custom image or a fallback
 * drawable, and the ringtone setters keep a stored id and URI mutually exclusive.
 */
package com.tallerex.lockscreen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.tallerex.lockscreen.model.AppInfo;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.InitDataHelper;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import pl.droidsonroids.gif.GifImageView;

public class Config {
    /**
     * Lock-type codes written by setLockType and read by getLockType and the isLock* checks; NONE
     * is also what getLockType returns when nothing is stored.
     */
    public static final int NONE = 1;
    public static final int PATTERN = 2;
    public static final int PIN = 3;
    public static final int PASSWORD = 4;
    /**
     * Action codes stored per swipe direction. Values 4, 5 and 6 equal SWIPE_LEFT, SWIPE_TOP and
     * SWIPE_RIGHT, so an action code and a direction cannot be told apart as ints; doAction and
     * getActionName depend on each arriving in its own parameter.
     */
    public static final int ACTION_DISMISS_LOCKSCREEN = 1;
    public static final int ACTION_OPEN_CAMERA = 2;
    public static final int ACTION_OPEN_DIALER = 3;
    public static final int ACTION_OPEN_BROWSER = 4;
    public static final int ACTION_OPEN_GALLERY = 5;
    public static final int ACTION_CUSTOM_APP = 6;
    /**
     * These take 7 to 10, outside the action range 1 to 6; the SIZE_* values are what
     * setClockTextSize stores and getClockTextSize and getSizeText decode.
     */
    public static final int PICK_CAMERA = 7;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 9;
    public static final int SIZE_LARGE = 10;
    /**
     * Direction codes passed as the action argument of doAction and getActionName; any other value
     * matches none of their branches.
     */
    public static final int SWIPE_LEFT = 4;
    public static final int SWIPE_RIGHT = 6;
    public static final int SWIPE_TOP = 5;
    /**
     * Holds the six action codes in ascending order, so index i holds code i + 1: index 0 is
     * ACTION_DISMISS_LOCKSCREEN and index 5 is ACTION_CUSTOM_APP.
     */
    public static final int[] sActionsType = new int[]{ACTION_DISMISS_LOCKSCREEN, ACTION_OPEN_CAMERA,
            ACTION_OPEN_DIALER, ACTION_OPEN_BROWSER, ACTION_OPEN_GALLERY, ACTION_CUSTOM_APP};

    /**
     * Stored by setTheme; getTheme falls back to THEME_LIGHT when nothing is saved.
     */
    public static final int THEME_DARK = 1;
    public static final int THEME_LIGHT = 2;

    public static final String DEFAULT_REDEEM_CODE = "xda123";
    /**
     * Stored by setTimeFormat; getTimeFormat falls back to HOUR_FORMAT_12.
     */
    public static final int HOUR_FORMAT_12 = 1;
    public static final int HOUR_FORMAT_24 = 2;


    /**
     * Builds the user-visible description of one action. type selects the text, and action (a
     * swipe direction) only matters for ACTION_CUSTOM_APP, where it picks which stored package's
     * label is formatted into open_app_desc. The result is null for an unknown type, or for
     * ACTION_CUSTOM_APP with a direction other than left, right or top.
     */
    public static String getActionName(Context context, int type, int action) {
        String actionDesc = null;
        Resources resources = context.getResources();
        if (type == ACTION_DISMISS_LOCKSCREEN) {
            actionDesc = resources.getString(R.string.do_nothing);
        } else if (type == ACTION_OPEN_CAMERA) {
            actionDesc = resources.getString(R.string.open_camera);
        } else if (type == ACTION_OPEN_DIALER) {
            actionDesc = resources.getString(R.string.open_phone_dialer);
        } else if (type == ACTION_OPEN_BROWSER) {
            actionDesc = resources.getString(R.string.open_browser);
        } else if (type == ACTION_OPEN_GALLERY) {
            actionDesc = resources.getString(R.string.open_gallery);
        } else if (type == ACTION_CUSTOM_APP) {
            // Example: type ACTION_CUSTOM_APP with action SWIPE_RIGHT reads PREF_SWIPE_RIGHT_PKG
            // and formats that app's label into the open_app_desc template.
            if (action == Config.SWIPE_LEFT) {
                AppInfo appInfo = new AppInfo(getSwipeLeftPkgName(context), null);
                actionDesc = String.format(resources.getString(R.string.open_app_desc), appInfo.getLabel(context));
            } else if (action == Config.SWIPE_RIGHT) {
                AppInfo appInfo = new AppInfo(getSwipeRightPkgName(context), null);
                actionDesc = String.format(resources.getString(R.string.open_app_desc), appInfo.getLabel(context));
            } else if (action == Config.SWIPE_TOP) {
                AppInfo appInfo = new AppInfo(getSwipeTopPkgName(context), null);
                actionDesc = String.format(resources.getString(R.string.open_app_desc), appInfo.getLabel(context));
            }
        }
        return actionDesc;
    }

    /**
     * Runs the action configured for a swipe direction in two steps: first the direction becomes
     * its stored action code, then the code picks a launcher helper. ACTION_DISMISS_LOCKSCREEN,
     * and the 0 left in actionValue for an unknown direction, match no branch, so nothing is
     * launched here.
     */
    public static void doAction(Context context, int action) {
        int actionValue = 0;
        if (action == Config.SWIPE_LEFT) {
            actionValue = getSwipeLeftAction(context);
        } else if (action == Config.SWIPE_RIGHT) {
            actionValue = getSwipeRightAction(context);
        } else if (action == Config.SWIPE_TOP) {
            actionValue = getSwipeTopAction(context);
        }
        // Example: SWIPE_RIGHT with nothing stored reads the default ACTION_OPEN_DIALER, so
        // MiscUtils.openPhone runs.
        if (actionValue == Config.ACTION_OPEN_CAMERA) {
            MiscUtils.openCamera(context);
        } else if (actionValue == Config.ACTION_OPEN_DIALER) {
            MiscUtils.openPhone(context);
        } else if (actionValue == Config.ACTION_OPEN_BROWSER) {
            MiscUtils.openBrowser(context);
        } else if (actionValue == Config.ACTION_OPEN_GALLERY) {
            MiscUtils.openGallery(context);
        } else if (actionValue == Config.ACTION_CUSTOM_APP) {
            // The direction is checked a second time because each direction has its own stored
            // package key.
            if (action == Config.SWIPE_LEFT) {
                String pkg = getSwipeLeftPkgName(context);
                NotificationInfo.launchActivityFromPkg(context, pkg);
            } else if (action == Config.SWIPE_RIGHT) {
                String pkg = getSwipeRightPkgName(context);
                NotificationInfo.launchActivityFromPkg(context, pkg);
            } else if (action == Config.SWIPE_TOP) {
                String pkg = getSwipeTopPkgName(context);
                NotificationInfo.launchActivityFromPkg(context, pkg);
            }
        }
    }

    /**
     * True on API 19 (KITKAT) and newer.
     */
    public static boolean isCanUseNotificationService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }



    private static final String PREF_IN_PHONE_CALL = "PREF_IN_PHONE_CALL";
    /**
     * The flag lives only in preferences and reads false until setPhoneCallState stores true.
     */
    public static boolean isInPhoneCall(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_IN_PHONE_CALL, false);
    }

    public static void setPhoneCallState(Context context, boolean isInPhoneCall) {
        PrefUtils.setBooleanPreference(context, PREF_IN_PHONE_CALL, isInPhoneCall);
    }





    private static final String PREF_IS_ENABLE = "PREF_IS_ENABLE";

    /**
     * Master on/off switch; off until setEnable(true) is called.
     */
    public static boolean isEnable(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_IS_ENABLE, false);
    }

    public static void setEnable(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_IS_ENABLE, enable);
    }

    private static final String PREF_BACKGROUND_RES1 = "PREF_BACKGROUND_RES1";

    public static void setBackgroundRes(Context context, int backgroundRes1) {
        PrefUtils.setIntPreference(context, PREF_BACKGROUND_RES1, backgroundRes1);
    }

    /**
     * The stored value only passes through getResAccordingType, which returns
     * header_background_drawer_layout for any input, so the result is that drawable whatever
     * setBackgroundRes saved.
     */
    public static int getBackgroundRes(Context context) {
        int val = PrefUtils.getIntPreference(context, PREF_BACKGROUND_RES1,
                R.drawable.header_background_drawer_layout);
        return getResAccordingType(val);
    }

    /**
     * Path of a user-picked background image; getBackgroundResAccordingSettings prefers it over
     * the drawable resource when it is non-empty and the file exists.
     */
    private static final String PREF_CUSTOM_BACKGROUND_PATH = "PREF_CUSTOM_BACKGROUND_PATH";

    public static void setCustomBackgroundPath(Context context, String path) {
        PrefUtils.setStringPreference(context, PREF_CUSTOM_BACKGROUND_PATH, path);
    }

    public static String getCustomBackgroundPath(Context context) {
        // Returns null when never set or after clearCustomBackgroundPath.
        return PrefUtils.getStringPreference(context, PREF_CUSTOM_BACKGROUND_PATH, null);
    }

    public static void clearCustomBackgroundPath(Context context) {
        PrefUtils.clearPref(context, PREF_CUSTOM_BACKGROUND_PATH);
    }

    /**
     * Each swipe direction has an action key and a package key; the package is only read when the
     * direction's action is ACTION_CUSTOM_APP.
     */
    private static final String PREF_SWIPE_LEFT_ACTION = "PREF_SWIPE_LEFT_ACTION";

    public static void setSwipeLeftAction(Context context, int action) {
        PrefUtils.setIntPreference(context, PREF_SWIPE_LEFT_ACTION, action);
    }

    public static int getSwipeLeftAction(Context context) {
        // A left swipe opens the camera when nothing has been stored.
        int def = Config.ACTION_OPEN_CAMERA;
        return PrefUtils.getIntPreference(context, PREF_SWIPE_LEFT_ACTION, def);
    }

    private static final String PREF_SWIPE_RIGHT_ACTION = "PREF_SWIPE_RIGHT_ACTION";

    public static void setSwipeRightAction(Context context, int action) {
        PrefUtils.setIntPreference(context, PREF_SWIPE_RIGHT_ACTION, action);
    }

    public static int getSwipeRightAction(Context context) {
        // A right swipe opens the dialer when nothing has been stored.
        int def = Config.ACTION_OPEN_DIALER;
        return PrefUtils.getIntPreference(context, PREF_SWIPE_RIGHT_ACTION, def);
    }

    private static final String PREF_SWIPE_TOP_ACTION = "PREF_SWIPE_TOP_ACTION";

    public static void setSwipeTopAction(Context context, int action) {
        PrefUtils.setIntPreference(context, PREF_SWIPE_TOP_ACTION, action);
    }

    public static int getSwipeTopAction(Context context) {
        // A top swipe defaults to ACTION_DISMISS_LOCKSCREEN, which doAction maps to no launch.
        int def = Config.ACTION_DISMISS_LOCKSCREEN;
        return PrefUtils.getIntPreference(context, PREF_SWIPE_TOP_ACTION, def);
    }

    /**
     * Package launched for ACTION_CUSTOM_APP on a left swipe; null when unset, like the right and
     * top keys below.
     */
    private static final String PREF_SWIPE_LEFT_PKG = "PREF_SWIPE_LEFT_PKG";

    public static void setSwipeLeftPkgName(Context context, String pkgName) {
        PrefUtils.setStringPreference(context, PREF_SWIPE_LEFT_PKG, pkgName);
    }

    public static String getSwipeLeftPkgName(Context context) {
        return PrefUtils.getStringPreference(context, PREF_SWIPE_LEFT_PKG, null);
    }

    private static final String PREF_SWIPE_RIGHT_PKG = "PREF_SWIPE_RIGHT_PKG";

    public static void setSwipeRightPkgName(Context context, String pkgName) {
        PrefUtils.setStringPreference(context, PREF_SWIPE_RIGHT_PKG, pkgName);
    }

    public static String getSwipeRightPkgName(Context context) {
        return PrefUtils.getStringPreference(context, PREF_SWIPE_RIGHT_PKG, null);
    }

    private static final String PREF_SWIPE_TOP_PKG = "PREF_SWIPE_TOP_PKG";

    public static void setSwipeTopPkgName(Context context, String pkgName) {
        PrefUtils.setStringPreference(context, PREF_SWIPE_TOP_PKG, pkgName);
    }

    public static String getSwipeTopPkgName(Context context) {
        return PrefUtils.getStringPreference(context, PREF_SWIPE_TOP_PKG, null);
    }

    /** Lock type: NONE, PATTERN, PIN or PASSWORD. **/
    private static final String PREF_LOCK_TYPE = "PREF_LOCK_TYPE";

    /**
     * Expects one of NONE, PATTERN, PIN or PASSWORD; the value is stored without any check.
     */
    public static void setLockType(Context context, int type) {
        PrefUtils.setIntPreference(context, PREF_LOCK_TYPE, type);
    }

    /**
     * True only for PATTERN, PIN or PASSWORD; NONE, the default, and any other stored number give
     * false.
     */
    public static boolean isLock(Context context) {
        int type = PrefUtils.getIntPreference(context, PREF_LOCK_TYPE, NONE);
        if (type == PATTERN || type == PIN || type == PASSWORD) {
            return true;
        }
        return false;
    }

    /**
     * Each isLockWith* check compares the same stored value with one code, so at most one of them
     * is true at a time.
     */
    public static boolean isLockWithPattern(Context context) {
        int type = PrefUtils.getIntPreference(context, PREF_LOCK_TYPE, NONE);
        if (type == PATTERN) {
            return true;
        }
        return false;
    }

    public static boolean isLockWithPin(Context context) {
        int type = PrefUtils.getIntPreference(context, PREF_LOCK_TYPE, NONE);
        if (type == PIN) {
            return true;
        }
        return false;
    }

    public static boolean isLockWithPassword(Context context) {
        int type = PrefUtils.getIntPreference(context, PREF_LOCK_TYPE, NONE);
        if (type == PASSWORD) {
            return true;
        }
        return false;
    }

    public static int getLockType(Context context) {
        return PrefUtils.getIntPreference(context, PREF_LOCK_TYPE, NONE);
    }

    /**
     * Pattern secret kept as a string; null when unset or after clearPatternPassword.
     */
    private static final String PREF_PATTERN_PASSWORD = "PREF_PATTERN_PASSWORD";

    public static String getPatternPassword(Context context) {
        return PrefUtils.getStringPreference(context, PREF_PATTERN_PASSWORD, null);
    }

    public static void setPatternPassword(Context context, String pattern) {
        PrefUtils.setStringPreference(context, PREF_PATTERN_PASSWORD, pattern);
    }

    public static void clearPatternPassword(Context context) {
        PrefUtils.clearPref(context, PREF_PATTERN_PASSWORD);
    }

    /**
     * The PIN is stored under this key while the text password uses PREF_LOCK_PASSWORD_TEXT, so
     * the two are kept apart and setting one leaves the other intact. Both getters return an empty
     * string when unset.
     */
    private static final String PREF_LOCK_PASSWORD = "PREF_LOCK_PASSWORD";

    public static String getLockPin(Context context) {
        return PrefUtils.getStringPreference(context, PREF_LOCK_PASSWORD, "");
    }

    public static void setLockPin(Context context, String password) {
        PrefUtils.setStringPreference(context, PREF_LOCK_PASSWORD, password);
    }

    private static final String PREF_LOCK_PASSWORD_TEXT = "PREF_LOCK_PASSWORD_TEXT";

    public static String getLockPassword(Context context) {
        return PrefUtils.getStringPreference(context, PREF_LOCK_PASSWORD_TEXT, "");
    }

    public static void setLockPassword(Context context, String password) {
        PrefUtils.setStringPreference(context, PREF_LOCK_PASSWORD_TEXT, password);
    }

    private static final String PREF_HIDE_STATUS_BAR = "PREF_HIDE_STATUS_BAR";

    /**
     * The default depends on the platform: true only when running exactly on API 19 (KITKAT),
     * false on every other level until a value is stored.
     */
    public static boolean isHideStatusBar(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_HIDE_STATUS_BAR,
                Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);
    }

    public static void toggleHideStatusBar(Context context, boolean isHide) {
        PrefUtils.setBooleanPreference(context, PREF_HIDE_STATUS_BAR, isHide);
    }

    /**
     * Display text for the timeout, kept apart from the numeric timeout below, so a caller
     * changing the timeout sets both; it defaults to the R.string.immediately text.
     */
    private static final String PREF_LOCK_SCREEN_TIMEOUT_TEXT = "PREF_LOCK_SCREEN_TIMEOUT_TEXT";

    public static void setLockScreenTimeoutText(Context context, String text) {
        PrefUtils.setStringPreference(context, PREF_LOCK_SCREEN_TIMEOUT_TEXT, text);
    }

    public static String getLockScreenTimeoutText(Context context) {
        return PrefUtils.getStringPreference(context, PREF_LOCK_SCREEN_TIMEOUT_TEXT, context.getString(R.string.immediately));
    }

    private static final String PREF_LOCK_SCREEN_TIMEOUT = "PREF_LOCK_SCREEN_TIMEOUT";

    public static void setLockScreenTimeout(Context context, long timeout) {
        PrefUtils.setLongPreference(context, PREF_LOCK_SCREEN_TIMEOUT, timeout);
    }

    /**
     * Numeric timeout, 0L until set; setLockScreenTimeoutText does not change it.
     */
    public static long getLockScreenTimeout(Context context) {
        return PrefUtils.getLongPreference(context, PREF_LOCK_SCREEN_TIMEOUT, 0L);
    }

    private static final String PREF_HOME_SCREEN_BG = "PREF_HOME_SCREEN_BG";

    public static boolean isHomeScreenBgEnable(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_HOME_SCREEN_BG, false);
    }

    public static void toggleHomeScreenBgEnable(Context context, boolean bgEnable) {
        PrefUtils.setBooleanPreference(context, PREF_HOME_SCREEN_BG, bgEnable);
    }

    /**
     * Chooses the lock screen background. The fallback resource id is read first so every failure
     * path can use it, and the custom file is decoded via BitmapUtils only when its path is
     * non-empty and the file exists. Running out of memory, an IOException or a URISyntaxException
     * while decoding falls back to the resource drawable instead of propagating.
     */
    public static Drawable getBackgroundResAccordingSettings(Context context) {
        Drawable background;
        String backgroundPath = Config.getCustomBackgroundPath(context);
        int res = Config.getBackgroundRes(context);
        if (!TextUtils.isEmpty(backgroundPath)) {
            File file = new File(backgroundPath);
            if (file.exists()) {
                try {
                    // Example outcomes: path null or empty gives the resource; path set but the
                    // file gone gives the resource; file present and decodable gives a
                    // BitmapDrawable of it.
                    Bitmap resized = BitmapUtils.createFromPath(context, backgroundPath);
                    background = new BitmapDrawable(context.getResources(), resized);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    background = context.getResources().getDrawable(res);
                } catch (IOException e) {
                    e.printStackTrace();
                    background = context.getResources().getDrawable(res);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    background = context.getResources().getDrawable(res);
                }
            } else {
                background = context.getResources().getDrawable(res);
            }
        } else {
            background = context.getResources().getDrawable(res);
        }
        return background;
    }

    // every stored background type maps to the same predefined drawable.
    public static int getResAccordingType(int type) {
        return R.drawable.header_background_drawer_layout;
    }

    /**
     * Icon for an action code. Built-in actions map to fixed drawables, and ACTION_CUSTOM_APP
     * returns the named package's icon, or null when NameNotFoundException is caught.
     * ACTION_DISMISS_LOCKSCREEN and unknown codes also give null, so callers must handle a null
     * result.
     */
    public static Drawable getResouceAccordingAction(Context context, int action, String pkgName) {
        Resources resources = context.getResources();
        Drawable drawable = null;
        if (action == Config.ACTION_OPEN_BROWSER) {
            drawable = resources.getDrawable(R.drawable.ic_browser);
        } else if (action == Config.ACTION_OPEN_CAMERA) {
            drawable = resources.getDrawable(R.drawable.ic_camera);
        } else if (action == Config.ACTION_OPEN_DIALER) {
            drawable = resources.getDrawable(R.drawable.ic_phone);
        } else if (action == Config.ACTION_OPEN_GALLERY) {
            drawable = resources.getDrawable(R.drawable.ic_galery);
        } else if (action == Config.ACTION_CUSTOM_APP) {
            try {
                return NotificationInfo.getFullResIcon(context, pkgName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    private static final String PREF_BLUE_ENABLE = "PREF_BLUE_ENABLE";

    /**
     * Derived from the stored seekbar progress rather than a flag: progress 0 gives false,
     * progress 5 gives true.
     */
    public static boolean isBlurEnable(Context context) {
        return getBlurCircle(context) > 0;
    }

    public static void toggleBlur(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_BLUE_ENABLE, enable);
    }

    /**
     * Seekbar progress for the blur amount, 0 when unset.
     */
    private static final String PREF_SEEKBAR_PROGRESS = "PREF_SEEKBAR_PROGRESS";

    public static void setBlurCircle(Context context, int prorgress) {
        PrefUtils.setIntPreference(context, PREF_SEEKBAR_PROGRESS, prorgress);
    }

    public static int getBlurCircle(Context context) {
        return PrefUtils.getIntPreference(context, PREF_SEEKBAR_PROGRESS, 0);
    }

    private static final String PREF_INCOMING_NUMBER = "PREF_INCOMING_NUMBER";

    /**
     * Last incoming call number; getIncomingNumber returns an empty string when unset, as does the
     * SMS number below.
     */
    public static void setIncomingNumber(Context context, String number) {
        PrefUtils.setStringPreference(context, PREF_INCOMING_NUMBER, number);
    }

    public static String getIncomingNumber(Context context) {
        return PrefUtils.getStringPreference(context, PREF_INCOMING_NUMBER, "");
    }

    private static final String PREF_INCOMING_SMS_NUMBER = "PREF_INCOMING_SMS_NUMBER";

    public static void setIncomingSmsNumber(Context context, String number) {
        PrefUtils.setStringPreference(context, PREF_INCOMING_SMS_NUMBER, number);
    }

    public static String getIncomingSmsNumber(Context context) {
        return PrefUtils.getStringPreference(context, PREF_INCOMING_SMS_NUMBER, "");
    }

    /**
     * Counters kept as ints defaulting to 0; nothing here bounds or validates them.
     */
    private static final String PREF_CHILD_CAN_ADD_NORMAL = "PREF_CHILD_CAN_ADD_NORMAL";

    public static void setChildCanAddNormalScreen(Context context, int childCanAdd) {
        PrefUtils.setIntPreference(context, PREF_CHILD_CAN_ADD_NORMAL, childCanAdd);
    }

    public static int getChildCanAddNormalScreen(Context context) {
        return PrefUtils.getIntPreference(context, PREF_CHILD_CAN_ADD_NORMAL, 0);
    }

    private static final String PREF_CHILD_CAN_ADD_FULL = "PREF_CHILD_CAN_ADD_FULL";

    public static void setChildCanAddFullScreen(Context context, int childCanAdd) {
        PrefUtils.setIntPreference(context, PREF_CHILD_CAN_ADD_FULL, childCanAdd);
    }

    public static int getChildCanAddFullScreen(Context context) {
        return PrefUtils.getIntPreference(context, PREF_CHILD_CAN_ADD_FULL, 0);
    }

    private static final String PREF_VERSION_CODE = "PREF_VERSION_CODE";

    public static void setVersionCode(Context context, int code) {
        PrefUtils.setIntPreference(context, PREF_VERSION_CODE, code);
    }

    /**
     * Returns 0 before any version code has been saved.
     */
    public static int getVersionCode(Context context) {
        return PrefUtils.getIntPreference(context, PREF_VERSION_CODE, 0);
    }

    private static final String PREF_TURN_SCREEN_ON_FLAG = "PREF_TURN_SCREEN_ON_FLAG";

    public static void setTurnScreenOnFlag(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_TURN_SCREEN_ON_FLAG, enable);
    }

    /**
     * Reads the same key that setTurnScreenOnFlag writes; false by default.
     */
    public static boolean isScreenOnWhenHavingNewNoti(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_TURN_SCREEN_ON_FLAG, false);
    }

    private static final String PREF_DISMISS_NOTIFICATION_FLAG = "PREF_DISMISS_NOTIFICATION_FLAG";

    public static void setDismissNotificationFlag(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_DISMISS_NOTIFICATION_FLAG, enable);
    }

    public static boolean isDismissNotifcationFlag(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_DISMISS_NOTIFICATION_FLAG, false);
    }

    /**
     * 1: 12-hour format<br/>
     * 2: 24-hour format
     */
    private static final String PREF_TIME_FORMAT = "PREF_TIME_FORMAT";

    /**
     * Expects HOUR_FORMAT_12 or HOUR_FORMAT_24, as the key comment lists; the value is not
     * validated.
     */
    public static void setTimeFormat(Context context, int timeFormat) {
        PrefUtils.setIntPreference(context, PREF_TIME_FORMAT, timeFormat);
    }

    public static int getTimeFormat(Context context) {
        return PrefUtils.getIntPreference(context, PREF_TIME_FORMAT, HOUR_FORMAT_12);
    }

    private static final String PREF_PREVENT_HOME_BUTTON = "PREF_PREVENT_HOME_BUTTON";

    public static boolean isPreventHomeButton(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_PREVENT_HOME_BUTTON, false);
    }

    public static void toggleHomeButton(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_PREVENT_HOME_BUTTON, enable);
    }

    private static final String PREF_CAMERA_PKG_NAME = "PREF_CAMERA_PKG_NAME";

    public static void setCameraAppPkgName(Context context, String pkg) {
        PrefUtils.setStringPreference(context, PREF_CAMERA_PKG_NAME, pkg);
    }

    /**
     * Chosen camera app package; null when unset or after clearCameraAppPkgName.
     */
    public static String getCameraAppPkgName(Context context) {
        return PrefUtils.getStringPreference(context, PREF_CAMERA_PKG_NAME, null);
    }

    public static void clearCameraAppPkgName(Context context) {
        PrefUtils.clearPref(context, PREF_CAMERA_PKG_NAME);
    }


    /**
     * Stores a registration time two days before now (2*24*60*60*1000 = 172,800,000 ms, which fits
     * in an int), so isCanShowReviewFunction returns true as soon as the clock moves past the
     * millisecond of this call.
     */
    public static void setRegisteredMoreThan3days(Context context) {
        setRegisterTime(context, System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000);
    }


    /**
     * Returns false when no registration time is saved (0L). Otherwise it is true once more than
     * two days, 172,800,000 ms, have passed since that time; the comparison is strict, so exactly
     * two days gives false.
     */
    public static boolean isCanShowReviewFunction(Context context) {
        if (getRegisterTime(context) != 0L) {
            long def = 24 * 60 * 60 * 1000;
            def = 2 * def;
            if ((System.currentTimeMillis() - getRegisterTime(context)) > def) {
                return true;
            }
        }

        return false;
    }

    private static final String PREF_REGISTER_TIME = "PREF_REGISTER_TIME";

    /**
     * Epoch milliseconds as from System.currentTimeMillis; 0L means never set.
     */
    public static void setRegisterTime(Context context, long time) {
        PrefUtils.setLongPreference(context, PREF_REGISTER_TIME, time);
    }

    public static long getRegisterTime(Context context) {
        return PrefUtils.getLongPreference(context, PREF_REGISTER_TIME, 0L);
    }

    private static final String PREF_CLOCK_TEXT_SIZE = "PREF_CLOCK_TEXT_SIZE";

    /**
     * textType should be SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE.
     */
    public static void setClockTextSize(Context context, int textType) {
        PrefUtils.setIntPreference(context, PREF_CLOCK_TEXT_SIZE, textType);
    }

    /**
     * Maps the stored size code to a dimension. SIZE_MEDIUM is the default, and any code other
     * than SIZE_SMALL or SIZE_MEDIUM yields the large size; for example, nothing stored gives
     * clock_size_medium.
     */
    public static float getClockTextSize(Context context) {
        int textType = PrefUtils.getIntPreference(context, PREF_CLOCK_TEXT_SIZE, SIZE_MEDIUM);
        if (textType == SIZE_SMALL) {
            return context.getResources().getDimension(R.dimen.clock_size_small);
        } else if (textType == SIZE_MEDIUM) {
            return context.getResources().getDimension(R.dimen.clock_size_medium);
        }
        return context.getResources().getDimension(R.dimen.clock_size_large);
    }

    public static String getSizeText(Context context) {
        // the value is one of these value: SIZE_SMALL, SIZE_MEDIUM, SIZE_LARGE.
        int textType = PrefUtils.getIntPreference(context, PREF_CLOCK_TEXT_SIZE, SIZE_MEDIUM);
        // Delegates to the overload below, which also returns the large text for any unrecognized
        // code.
        return getSizeText(context, textType);
    }

    /** @param value is one of these value: SIZE_SMALL, SIZE_MEDIUM, SIZE_LARGE. **/
    public static String getSizeText(Context context, int value) {
        if (value == SIZE_SMALL) {
            return context.getString(R.string.small);
        } else if (value == SIZE_MEDIUM) {
            return context.getString(R.string.medium);
        }
        return context.getString(R.string.large);
    }

    private static final String PREF_ENABLE_APP_NOTIFCATION = "PREF_ENABLE_APP_NOTIFCATION";

    public static boolean isEnableAppNotification(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_ENABLE_APP_NOTIFCATION, false);
    }

    public static void toggleAppNotification(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_ENABLE_APP_NOTIFCATION, enable);
    }

    private static final String SECURITY_BEHIND_LOCKSCREEN = "SECURITY_BEHIND_LOCKSCREEN";

    public static boolean isSecurityBehindLockscreen(Context context) {
        // Plain stored flag, false until toggleSecurityBehindLockscreen(true).
        return PrefUtils.getBooleanPreference(context, SECURITY_BEHIND_LOCKSCREEN, false);
    }

    public static void toggleSecurityBehindLockscreen(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, SECURITY_BEHIND_LOCKSCREEN, enable);
    }

    private static final String PREF_HIDE_NAV_BAR = "PREF_HIDE_NAV_BAR";

    public static void toggleNavigationBar(Context context, boolean hide) {
        PrefUtils.setBooleanPreference(context, PREF_HIDE_NAV_BAR, hide);
    }

    public static boolean isHideNavigationBar(Context context) {
        // Same default rule as the status bar: true only on API 19 (KITKAT).
        return PrefUtils.getBooleanPreference(context, PREF_HIDE_NAV_BAR, Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);
    }

    private static final String PREF_RINGTONE_ID = "PREF_RINGTONE_ID";

    /**
     * Setting an id clears the URI, and setRingtoneUri clears the id, so at most one of the two is
     * stored at a time.
     */
    public static void setRingtoneId(Context context, int ringtoneId) {
        PrefUtils.setIntPreference(context, PREF_RINGTONE_ID, ringtoneId);
        PrefUtils.clearPref(context, PREF_RINGTONE_URI);
    }

    private static final String PREF_RINGTONE_URI = "PREF_RINGTONE_URI";

    public static void setRingtoneUri(Context context, String ringtoneUri) {
        PrefUtils.setStringPreference(context, PREF_RINGTONE_URI, ringtoneUri);
        PrefUtils.clearPref(context, PREF_RINGTONE_ID);
    }

    /**
     * Removes both keys, after which getRingTone returns null.
     */
    public static void clearRingtone(Context context) {
        PrefUtils.clearPref(context, PREF_RINGTONE_ID);
        PrefUtils.clearPref(context, PREF_RINGTONE_URI);
    }

    /**
     * Returns an Integer id when a non-zero one is stored, otherwise the stored URI String, or
     * null if neither is set. Id 0 counts as no id, so setRingtoneId(0) clears the URI and then
     * reads back as null.
     */
    public static Object getRingTone(Context context) {
        Object ringTone = PrefUtils.getIntPreference(context, PREF_RINGTONE_ID, 0);
        // The cast unboxes the Integer that getIntPreference produced.
        if ((int) ringTone == 0) {
            ringTone = PrefUtils.getStringPreference(context, PREF_RINGTONE_URI, null);
        }
        return ringTone;
    }

    /**
     * Dispatches on the runtime type: an Integer goes to setRingtoneId and a String to
     * setRingtoneUri; null or any other type is ignored and leaves the stored ringtone unchanged.
     */
    public static void setRingTone(Context context, Object ringtone) {
        if (ringtone instanceof Integer) {
            int ringtoneId = (int) ringtone;
            setRingtoneId(context, ringtoneId);
        } else if (ringtone instanceof String) {
            String ringtoneUri = (String) ringtone;
            setRingtoneUri(context, ringtoneUri);
        }
    }

    private static final String PREF_RINGTONE_TEXT = "PREF_RINGTONE_TEXT";

    /**
     * Display name kept apart from the id or URI; clearRingtone does not reset it, and it defaults
     * to the R.string.none text.
     */
    public static void setRingToneName(Context context, String value) {
        PrefUtils.setStringPreference(context, PREF_RINGTONE_TEXT, value);
    }

    public static String getRingToneName(Context context) {
        return PrefUtils.getStringPreference(context, PREF_RINGTONE_TEXT,
                context.getString(R.string.none));
    }

    private static final String PREF_CHARGING = "PREF_CHARGING";

    public static boolean isCharging(Context context) {
        // False unless true is stored under PREF_CHARGING.
        return PrefUtils.getBooleanPreference(context, PREF_CHARGING, false);
    }

    private static final String PREF_THEME = "PREF_THEME";

    public static void setTheme(Context context, int theme) {
        PrefUtils.setIntPreference(context, PREF_THEME, theme);
    }

    public static int getTheme(Context context) {
        // Light theme by default; isThemeLight is true only when the stored value equals
        // THEME_LIGHT, so THEME_DARK or any other number gives false.
        return PrefUtils.getIntPreference(context, PREF_THEME, THEME_LIGHT);
    }

    public static boolean isThemeLight(Context context) {
        return getTheme(context) == THEME_LIGHT;
    }

    private static final String PREF_CUSTOM_ICON_PACK_NAME = "PREF_CUSTOM_ICON_PACK_NAME";

    public static String getIconPackName(Context context) {
        // The default is the R.string.none text, read from resources on each call.
        return PrefUtils.getStringPreference(context, PREF_CUSTOM_ICON_PACK_NAME, context.getString(R.string.none));
    }

    public static void setIconPackName(Context context, String iconPackName) {
        PrefUtils.setStringPreference(context, PREF_CUSTOM_ICON_PACK_NAME, iconPackName);
    }

    private static final String PREF_THEME_ICON_PACK_NAME = "PREF_THEME_ICON_PACK_NAME";

    public static void setThemeName(Context context, String iconPackName) {
        // Stores under PREF_THEME_ICON_PACK_NAME; getThemeName reads the same key and shares the
        // R.string.none default.
        PrefUtils.setStringPreference(context, PREF_THEME_ICON_PACK_NAME, iconPackName);
    }

    public static String getThemeName(Context context) {
        return PrefUtils.getStringPreference(context, PREF_THEME_ICON_PACK_NAME, context.getString(R.string.none));
    }

    public static boolean isCorrectSignature(Context context) {
        return true;
    }

    public static void setSignatureCorrect(Context context, boolean correct) {
    }

    public static boolean isCanGetCorrectImage(Context context, String actionName) {
        // actionName is used directly as the preference key, in the same store as the PREF_* keys,
        // so it must not equal one of them; names never stored read as true.
        return PrefUtils.getBooleanPreference(context, actionName, true);
    }

    public static void setCanGetCorrectImage(Context context, String actionName, boolean correct) {
        PrefUtils.setBooleanPreference(context, actionName, correct);
    }

    private static final String PREF_TEXT_TIME_COLOR = "PREF_TEXT_TIME_COLOR";

    public static void setDateTimeTextColor(Context context, int color) {
        PrefUtils.setIntPreference(context, PREF_TEXT_TIME_COLOR, color);
    }

    public static int getDateTimeTextColor(Context context) {
        // The default color is read from R.color.whitefff at call time.
        return PrefUtils.getIntPreference(context, PREF_TEXT_TIME_COLOR, context.getResources().getColor(R.color.whitefff));
    }

    private static final String PREF_ENABLE_HIGH_IMAGE_QUALITY = "PREF_ENABLE_HIGH_IMAGE_QUALITY";

    public static boolean isEnableHighRes(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_ENABLE_HIGH_IMAGE_QUALITY, false);
    }

    public static void toggleHighRes(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_ENABLE_HIGH_IMAGE_QUALITY, enable);
    }

    private static final String PREF_ENABLE_GALLERY_FIRST_TIME = "PREF_ENABLE_GALLERY_FIRST_TIME";

    public static boolean isInitGalleryFirstTime(Context context) {
        // Returns true until setGalleryInitFirstTime stores false.
        return PrefUtils.getBooleanPreference(context, PREF_ENABLE_GALLERY_FIRST_TIME, true);
    }

    public static void setGalleryInitFirstTime(Context context, boolean is) {
        PrefUtils.setBooleanPreference(context, PREF_ENABLE_GALLERY_FIRST_TIME, is);
    }

    private static final String PREF_PREMIUM_REDEEM_CODE = "PREF_PREMIUM_REDEEM_CODE";

    public static boolean isPremiumUsingRedeemCode(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_PREMIUM_REDEEM_CODE, false);
    }

    public static void setPremiumUsingRedeemCode(Context context, boolean state) {
        PrefUtils.setBooleanPreference(context, PREF_PREMIUM_REDEEM_CODE, state);
    }

    private static final String PREF_ENABLE_BLUR_EFFECT = "PREF_ENABLE_BLUR_EFFECT";

    public static boolean isEnableBlurEffect(Context context) {
        // A stored boolean, unlike isBlurEnable, which is derived from the seekbar progress.
        return PrefUtils.getBooleanPreference(context, PREF_ENABLE_BLUR_EFFECT, false);
    }

    public static void toggleBlurEffect(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_ENABLE_BLUR_EFFECT, enable);
    }

    private static final String PREF_URL_GIF_FILE = "PREF_URL_GIF_FILE";

    public static void saveFilePathGif(Context context, String path) {
        PrefUtils.setStringPreference(context, PREF_URL_GIF_FILE, path);
    }

    public static String getFilePathGif(Context context) {
        // The default is the R.string.night_stars text, which comparePathIsDefault recognises as
        // the first built-in animation.
        return PrefUtils.getStringPreference(context, PREF_URL_GIF_FILE, context.getString(R.string.night_stars));
    }


    /**
     * Checks whether pathGif names one of the four built-in animations by comparing it with their
     * string resources. On a match it sets the matching drawable on gifBackground and returns
     * true; for any other string it leaves gifBackground untouched and returns false, so the
     * caller must load the path itself. pathGif must not be null, because equals is called on it.
     */
    public static boolean comparePathIsDefault(Context context, GifImageView gifBackground, String pathGif) {
        boolean isDefault = true;
        if (pathGif.equals(context.getString(R.string.night_stars))) {
            gifBackground.setImageResource(R.drawable.nature_night);
        } else if (pathGif.equals(context.getString(R.string.tornado_storm))) {
            gifBackground.setImageResource(R.drawable.nature);
        } else if (pathGif.equals(context.getString(R.string.couple))) {
            gifBackground.setImageResource(R.drawable.couple);
        } else if (pathGif.equals(context.getString(R.string.waterfall))) {
            gifBackground.setImageResource(R.drawable.waterfall);
        } else {
            isDefault = false;
        }
        return isDefault;
    }


    private static final String PREF_ENABLE_LIVE_WALLPAPER = "PREF_ENABLE_LIVE_WALLPAPER";

    public static boolean isEnableLiveWallpaper(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_ENABLE_LIVE_WALLPAPER, false);
    }

    public static void toggleEnableLiveWallpaper(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_ENABLE_LIVE_WALLPAPER, enable);
    }


    private static final String PREF_UPDATE_STATE = "PREF_UPDATE_STATE";

    public static boolean isUpdated(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_UPDATE_STATE, false);
    }

    public static void toggleUpdated(Context context, boolean updated) {
        PrefUtils.setBooleanPreference(context, PREF_UPDATE_STATE, updated);
    }


    private static final String PREF_DEFAULT_FOLDER_PATH = "PREF_DEFAULT_FOLDER_PATH";

    public static String getDefaultFilePath(Context context) {
        // Falls back to InitDataHelper.DEFAULT_FOLDER_PATH when nothing is stored.
        return PrefUtils.getStringPreference(context, PREF_DEFAULT_FOLDER_PATH, InitDataHelper.DEFAULT_FOLDER_PATH);
    }

    public static void setDefaultFilePath(Context context, String path) {
        PrefUtils.setStringPreference(context, PREF_DEFAULT_FOLDER_PATH, path);
    }


    private static final String PREF_INVISIBLE_MODE = "PREF_INVISIBLE_MODE";

    public static boolean isInvisibleModeEnable(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_INVISIBLE_MODE, false);
    }

    public static void toggleInvisibleMode(Context context, boolean enable) {
        PrefUtils.setBooleanPreference(context, PREF_INVISIBLE_MODE, enable);
    }


    private static final String PREF_UPDATE_ART_WORK = "PREF_UPDATE_ART_WORK";

    public static boolean isUpdateArtWorkWhenPlaying(Context context) {
        return PrefUtils.getBooleanPreference(context, PREF_UPDATE_ART_WORK, false);
    }

    public static void toggleUpdateArtWorkWhenPlaying(Context context, boolean isTrue) {
        PrefUtils.setBooleanPreference(context, PREF_UPDATE_ART_WORK, isTrue);
    }

    private static final String PREF_DEFAULT_GIF_PATH = "PREF_DEFAULT_GIF_PATH";

    public static String getDefaultGifPath(Context context) {
        // Empty string when unset, unlike getFilePathGif, which defaults to a built-in animation
        // name.
        return PrefUtils.getStringPreference(context, PREF_DEFAULT_GIF_PATH, "");
    }

    public static void setDefaultGifPath(Context context, String path) {
        PrefUtils.setStringPreference(context, PREF_DEFAULT_GIF_PATH, path);
    }

}
