/*
 * A long-running service that shows the lock screen after the screen turns off. In
 * home-button-blocking mode it uses a LockScreenView window overlay; otherwise it starts
 * LockscreenActivity, and a ViewPattern pattern lock is layered on as Config says. Other
 * components drive it through static helpers that send an action via startService, and through
 * ACTION_* broadcasts handled by the inner ScreenReceiver. Settings are cached into fields in
 * onCreate and refreshed by specific broadcasts. Screen-off posts a delayed show; screen-on
 * cancels it. New notifications go to the overlay and may wake the screen.
 */
package com.tallerex.lockscreen.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.ui.activity.LockscreenActivity;
import com.tallerex.lockscreen.ui.activity.MainActivity;
import com.tallerex.lockscreen.ui.view.LockScreenView;
import com.tallerex.lockscreen.ui.view.ViewPattern;
import com.tallerex.lockscreen.utils.BatteryUtils;
import com.tallerex.lockscreen.utils.DeviceUtils;
import com.tallerex.lockscreen.utils.LocaleUtil;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.RingtoneHandler;

public class MainService extends Service {

  public static final String ACTION_UPDATE_TEXT_SIZE = "action_update_text_size";
  public static final String ACTION_UPDATE_LOCKSCREEN_BACKGROUND = "action_update_lockscreen_background";
  public static final String ACTION_UPDATE_LEFT_RIGHT_ICON = "action_update_left_right_icon";
  public static final String ACTION_REMOVE_LOCKPATTERN = "action_remove_lock_pattern";
  public static final String ACTION_UPDATE_SCREEN_TIMEOUT_CHANGE =
      "action_update_screen_timeout_change";
  public static final String ACTION_CHANGE_THEME = "action_change_theme";
  public static final String ACTION_REMOVE_LOCKSCREEN = "action_remove_lockscreen";
  public static final String ACTION_REMOVE_ONE_NOTIFICATION = "action_remove_one_notification";
  public static final String ACTION_REMOVE_ALL_NOTIFICATION = "action_remove_all_notification";
  public static final String ACTION_HOME_BUTTON_CHANGE = "action_home_button_change";
  public static final String ACTION_STOP_SERVICE = "action_stop_service";
  public static final String ACTION_PREVIEW = "action_preview";
  public static final String ACTION_HAVE_NOTFICATION = "action_have_new_notification";
  public static final String ACTION_UPDATE_NOTFICATION = "action_update_notification";
  public static final String ACTION_REMOVE_NOTIFICATION = "action_remove_notification";
  public static final String ACTION_LAUNCH_PATTERN = "action_launch_pattern";
  public static final String ACTION_UPDATE_PATTERN_INVISIBLE_MODE = "action_update_pattern_invisible_mode";
  public static final String ACTION_UPDATE_BLACKLIST = "action_update_blacklist";
  public static final String ACTION_RESTART_PATTERN = "action_enable_lock_pattern";

  /**
   * Registered in onCreate and unregistered in onDestroy; it receives screen, battery and this
   * app's ACTION_* broadcasts.
   */
  private final BroadcastReceiver mReceiver = new ScreenReceiver();
  private KeyguardManager.KeyguardLock mKeyguardLock;
  private WindowManager mWm;
  private LockScreenView mView;
  private ViewPattern mViewPattern;
  private RingtoneHandler mRingtone;
  /**
   * True selects the overlay path (mView) over the activity path; mView is built only while this
   * is true or by restartLockScreen.
   */
  private boolean mIsDisableHomeButton = false;
  private boolean mIsEnablePattern = false;
  /**
   * When true, the pattern is not added together with the lock screen. It is added later on
   * ACTION_LAUNCH_PATTERN, and any earlier one is removed each time the lock screen is shown
   * again.
   */
  private boolean mIsSecurityBehind = false;
  /**
   * Delay in milliseconds between screen-off and showing the lock screen, passed to postDelayed.
   */
  private long mScreenTimeout;
  private Notification mNotification;
  public static boolean mIsBoundService = false;

  /**
   * Created in onCreate but acquired only by wakeScreenOnIfNeed, and only with a timeout.
   */
  PowerManager.WakeLock mWakeLock;

  /**
   * Sends the stop action only when Config reports the lock screen disabled.
   */
  public static void stopServiceIfNeed(Context c) {
    if (!Config.isEnable(c)) {
      startService(c, ACTION_STOP_SERVICE);
    }
  }

  public static void stopService(Context c) {
    startService(c, ACTION_STOP_SERVICE);
  }

  public static void startService(Context c) {
    startService(c, null);
  }

  public static void startServicePreview(Context c) {
    startService(c, ACTION_PREVIEW);
  }

  public static void startServiceChangeTheme(Context c) {
    startService(c, ACTION_CHANGE_THEME);
  }

  public static void removeLockScreen(Context c) {
    startService(c, MainService.ACTION_REMOVE_LOCKSCREEN);
  }

  /**
   * Every static helper funnels through here. A null action is the plain start, which
   * onStartCommand treats as "show the lock screen if the screen is off".
   */
  public static void startService(Context c, String action) {
    c.startService(new Intent(c, MainService.class).setAction(action));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    initTheme();
    LocaleUtil.setLocale(this);
    // mWm must be set before ViewPattern.init and constructLockScreenView, which both use it.
    // Theme and locale are applied first so the views are built with them.
    mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
    mViewPattern = new ViewPattern(this);
    mViewPattern.init(mWm);
    mScreenTimeout = Config.getLockScreenTimeout(this);
    mIsDisableHomeButton = Config.isPreventHomeButton(this);
    mIsEnablePattern = Config.isLock(this);
    mIsSecurityBehind = Config.isSecurityBehindLockscreen(this);
    mRingtone = new RingtoneHandler(this);
    mRingtone.start();

    // Builds the overlay up front in home-button mode, so that preview and the receiver's overlay
    // actions find a non-null mView.
    if (mIsDisableHomeButton) {
      constructLockScreenView();
    }
    registerScreenChange();

    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    mWakeLock = pm.newWakeLock( PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,  "MyWakeLock");
  }

  void initTheme() {
    // Any theme value other than THEME_DARK falls back to the light style.
    if (Config.getTheme(this) == Config.THEME_DARK) {
      setTheme(R.style.UAmpAppThemeDark);
    } else {
      setTheme(R.style.UAmpAppThemeLight);
    }
  }

  /**
   * Register Screen change
   */
  private void registerScreenChange() {
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(ACTION_HOME_BUTTON_CHANGE);
    filter.addAction(ACTION_HAVE_NOTFICATION);
    filter.addAction(ACTION_UPDATE_NOTFICATION);
    filter.addAction(ACTION_REMOVE_LOCKSCREEN);
    filter.addAction(ACTION_REMOVE_ONE_NOTIFICATION);
    filter.addAction(ACTION_RESTART_PATTERN);
    filter.addAction(ACTION_UPDATE_LEFT_RIGHT_ICON);
    filter.addAction(ACTION_UPDATE_LOCKSCREEN_BACKGROUND);
    filter.addAction(ACTION_UPDATE_SCREEN_TIMEOUT_CHANGE);
    filter.addAction(ACTION_UPDATE_TEXT_SIZE);
    filter.addAction(ACTION_LAUNCH_PATTERN);
    filter.addAction(ACTION_UPDATE_PATTERN_INVISIBLE_MODE);
    // Battery broadcasts feed the battery label on the overlay view.
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    MiscUtils.registerNotExportedReceiver(this, mReceiver, filter);
  }

  @SuppressLint("NewApi")
  private void tryDisableKeyguard() {
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mKeyguardLock = km.newKeyguardLock("MyKeyguardLock");
        if (km.isKeyguardLocked()) {
          mKeyguardLock.disableKeyguard();
        }
      }
    } catch (Throwable e) {
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && intent.getAction() != null) {
      // Stop returns before the foreground step below, so the notification is not re-posted.
      if (intent.getAction().equals(ACTION_STOP_SERVICE)) {
        stopSelf();
        return START_NOT_STICKY;
      }

      if (intent.getAction().equals(ACTION_PREVIEW)) {
        if (mIsDisableHomeButton) {
          mView.addToSystemViewDemo();
        } else {
          startLockScreenActivity(true);
        }

        // If the lock screen is disabled, preview returns NOT_STICKY after showing the demo and
        // skips the foreground step.
        startPatternLockIfNeed();
        if (!Config.isEnable(this)) {
          return START_NOT_STICKY;
        }
      } else if(intent.getAction().equals(ACTION_REMOVE_LOCKSCREEN)){
        if (mView != null) {
          mView.remove();
        }

        if (mIsEnablePattern){
          mViewPattern.remove();
        }
      } else if (intent.getAction().equals(ACTION_CHANGE_THEME)) {
      }
    } else if (Config.isEnable(this)) {
      // A null intent (a sticky restart) or a null action lands here. restartLockScreen builds the
      // overlay on demand, so this path uses the overlay whatever mIsDisableHomeButton holds.
      if (!Config.isInPhoneCall(this)) {
        if (!DeviceUtils.isScreenOn(this)) {
          restartLockScreen();
        }
      }
    }

    // The foreground notification follows Config on every start. START_STICKY makes the system
    // redeliver a null intent, which the branch above handles.
    if (Config.isEnableAppNotification(this)) {
      startForeground();
    } else {
      stopForeground(true);
    }
    return START_STICKY;
  }

  public void startPatternLockIfNeed() {
    // In security-behind mode the pattern is added instead through startPatternBehindLockScreen.
    if (mIsEnablePattern && !mIsSecurityBehind) {
      mViewPattern.add();
    }
  }

  public void startPatternBehindLockScreen() {
    if (mViewPattern != null) {
      mViewPattern.add();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mReceiver != null) {
      unregisterReceiver(mReceiver);
    }
    mRingtone.stop();
  }

  /**
   * Start main service in foreground.
   */
  void startForeground() {
    // An ongoing notification under a fixed id that opens MainActivity. FLAG_CANCEL_CURRENT
    // replaces any earlier PendingIntent for it.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_app));
    builder.setOngoing(true);
    builder.setContentTitle(getString(R.string.app_name));
    builder.setContentText(getString(R.string.l_lockscreen_is_running));
    builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this,
        MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));
    mNotification = builder.build();
    mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
    startForeground(9009, mNotification);
  }

  void restartLockScreen() {
    constructLockScreenView();
    mView.addToSystemView();
  }

  void removePatternIfNeed() {
    if (mIsEnablePattern && mIsSecurityBehind) {
      mViewPattern.remove();
    }
  }

  public void playMusicIfNeed() {
    mRingtone.play();
  }

  private void constructLockScreenView() {
    // Builds the overlay once and reuses it, linking the pattern view to it so the two can
    // coordinate.
    if (mView == null) {
      mView = new LockScreenView(this);
      mView.init(this, mWm);
      mViewPattern.setLockscreenView(mView);
    }
  }

  private class ScreenReceiver extends BroadcastReceiver {
    /**
     * Holds at most one pending lock-screen callback on the thread that created the receiver.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
      MiscUtils.logResult("LockScreen", "onReceive " + intent.getAction());
      if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction() //
          .equals(Intent.ACTION_SCREEN_OFF)) {
        Runnable callback = new Runnable() {
          @Override
          public void run() {
            // Settings are checked again when the delay ends, so a call that starts during the
            // timeout keeps the lock screen from showing.
            if (Config.isEnable(context) && !Config.isInPhoneCall(context)) {
              if (mIsDisableHomeButton) {
                restartLockScreen();
              } else {
                startLockScreenActivity(false);
              }
              // Removing first clears a leftover security-behind pattern. Adding then puts a
              // pattern on top only when it is not in security-behind mode.
              removePatternIfNeed();
              startPatternLockIfNeed();
            }
          }
        };

        // Example with a 5000 ms timeout: screen-off at t=0 posts the show for t=5000. Screen-on
        // at t=2000 cancels it, so nothing appears. A later screen-off posts it again.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
          mHandler.removeCallbacksAndMessages(null);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
          mHandler.removeCallbacksAndMessages(null);
          mHandler.postDelayed(callback, mScreenTimeout);
        }
      } else if (intent.getAction().equals(ACTION_HOME_BUTTON_CHANGE)) {
        mIsDisableHomeButton = Config.isPreventHomeButton(context);
        if (mIsDisableHomeButton) {
          constructLockScreenView();
        } else {
          // With mView dropped, the overlay actions below are skipped, because the early return
          // now always runs.
          mView = null;
        }
      } else if (intent.getAction().equals(ACTION_RESTART_PATTERN)) {
        mIsEnablePattern = Config.isLock(context);
        mIsSecurityBehind = Config.isSecurityBehindLockscreen(context);
        // Refreshes both pattern flags before toggling, so later screen-off cycles use the new
        // mode.
        mViewPattern.togglePasswordView();
      } else if (intent.getAction().equals(ACTION_LAUNCH_PATTERN)) {
        startPatternBehindLockScreen();
      } else if (intent.getAction().equals(ACTION_REMOVE_LOCKSCREEN)) {
        // This action also removes the overlay further down when in home-button mode.
        playMusicIfNeed();
      } else if (intent.getAction().equals(ACTION_UPDATE_SCREEN_TIMEOUT_CHANGE)) {
        mScreenTimeout = Config.getLockScreenTimeout(context);
        if (mView != null){
          mView.updateTextColor();
        }
      }else if(intent.getAction().equals(ACTION_UPDATE_PATTERN_INVISIBLE_MODE)){
        mViewPattern.updateInvisibleMode();
      }
      // In activity mode only the notification wake-up is handled, and the overlay actions below,
      // which need mView, are skipped.
      if (!mIsDisableHomeButton) {
        if (intent.getAction().equals(ACTION_UPDATE_NOTFICATION) //
            || (intent.getAction().equals(ACTION_HAVE_NOTFICATION))) {
          wakeScreenOnIfNeed();
        }
        return;
      }

      // Exceptions from the view calls are printed and dropped, so one bad broadcast does not stop
      // the receiver.
      try {
        if (intent.getAction().equals(ACTION_HAVE_NOTFICATION)) {
          NotificationInfo notificationInfo = intent.getParcelableExtra("extra");
          mView.checkAndAddNotification(notificationInfo);
          wakeScreenOnIfNeed();

        } else if (intent.getAction().equals(ACTION_UPDATE_NOTFICATION)) {
          NotificationInfo notificationInfo = intent.getParcelableExtra("extra");
          mView.updateNotification(notificationInfo);
          wakeScreenOnIfNeed();
        } else if (intent.getAction().equals(ACTION_REMOVE_LOCKSCREEN)) {
          mView.remove();
        } else if (intent.getAction().equals(ACTION_REMOVE_ONE_NOTIFICATION)) {
          NotificationInfo info = intent.getParcelableExtra(getString(R.string.extra));
          mView.removeNotificationInCurrentList(info);
        } else if (intent.getAction().equals(ACTION_UPDATE_LEFT_RIGHT_ICON)) {
          mView.initIcon();
        } else if (intent.getAction().equals(ACTION_UPDATE_LOCKSCREEN_BACKGROUND)) {
          mView.initBackground(context);
        } else if (intent.getAction().equals(ACTION_UPDATE_TEXT_SIZE)) {
          mView.updateTextSize(context);
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
          // Passes the charging state and the raw battery intent, so the overlay's battery label
          // can be updated.
          BatteryUtils.handleBattery(context, BatteryUtils.isCharging(intent), intent,
              mView.getTextViewBattery());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void wakeScreenOnIfNeed(){
    if(mWakeLock!=null){
      if(Config.isScreenOnWhenHavingNewNoti(this)) {
        // The timeout releases the lock after 3000 ms, so no explicit release is needed; this only
        // happens when the wake-on-new-notification setting is on.
        mWakeLock.acquire(3000);
      }
    }
  }

  /**
   * Start lockscreen activity
   *
   * @param isDemo - true is demo
   */
  private void startLockScreenActivity(boolean isDemo) {
    Intent in = new Intent(this, LockscreenActivity.class);
    // Clearing the task means each start replaces any running lock-screen activity instead of
    // stacking another; NEW_TASK is required when starting from a service.
    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    in.putExtra(getString(R.string.extra), isDemo);
    startActivity(in);
  }
}
