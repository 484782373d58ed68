/*
 * Builds a full-screen lock overlay that init and addToSystemView attach through the
 * WindowManager. It shows a background, which is a GIF, the home screen background or a stored
 * wallpaper, and a stack of notification views inside a ScaleLayout. Notifications are loaded from
 * the database into mOrginalInfos, but only some are shown, and mMapInfos tracks which packages
 * are on screen. The ScaleLayout callbacks refill or trim that stack as items are removed,
 * expanded or collapsed. Swipe and click callbacks delete entries, broadcast the change and call
 * remove to take the view off the window, so init must run before addToSystemView or remove.
 */
package com.tallerex.lockscreen.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.commit451.nativestackblur.NativeStackBlur;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.GmailNotification;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.model.PhoneNotification;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.Blur;
import com.tallerex.lockscreen.utils.BlurHelper;
import com.tallerex.lockscreen.utils.CornerUtils;
import com.tallerex.lockscreen.utils.DeviceUtils;
import com.tallerex.lockscreen.utils.HandlerUpdateTime;
import com.tallerex.lockscreen.utils.ImageLoaderHelper;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.NotificationViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LockScreenView extends FrameLayout implements View.OnClickListener {

    SwipeUpLayoutPlus mVg;
    GifImageView mBackground;
    ScaleLayout mScaleV;
    MainService mService;
    WindowManager mWm;
    /**
     * Caps the total child count of mScaleV, fixed children included, for notifications that
     * arrive while the screen is shown.
     */
    final int childLimit = 7;
    /**
     * How many notifications initView shows at first: 5 unless Config holds a non-zero value.
     */
    int mChildNormalScreen = 5;
    HandlerUpdateTime mHandler;
    ImageLoaderHelper mHelper;
    TextView mTextBattery;
    /**
     * Keys are the package names currently on screen; the values (null or empty) are never read,
     * because only containsKey matters.
     */
    HashMap<String, String> mMapInfos;
    boolean mIsDemo = false;
    Dbhelper mDbhelper;
    NotificationViewHelper mViewHelper;
    Drawable mBg;
    GifDrawable mGifDrawable;
    /**
     * Every known notification, loaded from the database; only part of it is shown, and the rest
     * are added on expand or when a slot frees.
     */
    List<NotificationInfo> mOrginalInfos;
    BlurHelper mBlurHelper;
    /**
     * Views added by onExpanded, kept so that onCollapse knows which ones it may take back out.
     */
    List<View> mViewAddedOnExpanded;
    /**
     * Set only by a swipe unlock; remove uses it to ask the service to play music and then resets
     * it.
     */
    boolean mIsSwipeRemove = false;

    public LockScreenView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_lockscreen, this);
        updateViewToImmersiveMode();
        mVg = (SwipeUpLayoutPlus) findViewById(R.id.root);
        mBackground = (GifImageView) findViewById(R.id.img_background);
        mScaleV = (ScaleLayout) findViewById(R.id.notification_wrapper);
        // The clock handler works on the root layout; it is started in addToSystemView and stopped
        // in remove.
        mHandler = new HandlerUpdateTime(mVg);
        mMapInfos = new HashMap<String, String>();
        mViewAddedOnExpanded = new ArrayList<>();
        mVg.setCallback(new SwipeUpLayoutPlus.OnSwipeComplete() {
            @Override
            public void onResult(int direction) {
                // 4 to 6 run the configured swipe action before closing; 7 closes with no action.
                // Other values close nothing. A dismiss-all setting clears only on unlock.
                switch (direction) {
                    case SwipeUpLayoutPlus.SCROLL_LEFT:
                    case SwipeUpLayoutPlus.SCROLL_TOP:
                    case SwipeUpLayoutPlus.SCROLL_RIGHT:
                        // Marks this close as a swipe, so that remove goes on to playMusicIfNeed.
                        mIsSwipeRemove = true;
                        Config.doAction(getContext(), direction);
                        remove();
                        clearAllNotificationIfNeed(getContext());
                        break;
                    case SwipeUpLayoutPlus.REMOVE_ONLY:
                        remove();
                        clearAllNotificationIfNeed(getContext());
                        break;
                }
            }
        });

        setFullScreenIfNeed();
        mScaleV.setOnRemoveCallback(new ScaleLayout.onRemoveCallback() {
            @Override
            public void onRemove(long id, boolean isRemoveSystemView) {
                try {
                    NotificationInfo info = mDbhelper.getNotification(id);
                    if (info != null) {
                        // Deletes every stored row of this package, not just the swiped item,
                        // matching how mMapInfos tracks shown items per package.
                        mDbhelper.deleteNotificationAccordingPkg(info.getPackageName());
                        mOrginalInfos.remove(info);
                        mMapInfos.remove(info.getPackageName());
                        sendBroadcastRemoveNotification(info);
                    }

                    // add one more notification to fill the freed slot
                    if (mOrginalInfos.size() != 0) {
                        int[] childsCanAdd = computeAvailableChild();
                        int count = 0;
                        int size = mOrginalInfos.size();
                        // Scans from the first index not yet shown (childsCanAdd[2], the current
                        // notification count) and adds the first item whose package is not on
                        // screen; count stops the loop after one add.
                        for (int i = childsCanAdd[2]; i < size; ++i) {
                            NotificationInfo n = mOrginalInfos.get(i);
                            if (!mMapInfos.containsKey(n.getPackageName())) {
                                if (count < 1) {
                                    addNotification(n, true);
                                    // A null value is enough here, since only the key is ever
                                    // checked.
                                    mMapInfos.put(n.getPackageName(), null);
                                    ++count;
                                    --i;
                                    --size;
                                }
                            }
                        }
                    }

                    // The flag comes from ScaleLayout and makes this removal also close the whole
                    // lock screen.
                    if (isRemoveSystemView)
                        remove();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCollapse() {
                try {
                    // On collapse, remove up to two views added on expand when no space is left
                    int[] childsCanAdd = computeAvailableChild();
                    // Up to two expand-added views are taken out only when no free slot remains;
                    // the tracking list is cleared either way.
                    if (childsCanAdd[0] == 0) {
                        int size = Math.min(mViewAddedOnExpanded.size(), 2);
                        for (int i = 0; i < size; ++i) {
                            View v = mViewAddedOnExpanded.get(i);
                            mScaleV.removeView(v);
                        }
                    }
                    mViewAddedOnExpanded.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onExpanded() {
                try {
                    int childs[] = computeAvailableChild();
                    // Example: with {2, 4, 2} and 6 stored items, max is 4, so indices 2 and 3 are
                    // added and the j check breaks after the second. With no room, max equals
                    // childs[2] and nothing is added.
                    int max = Math.min(mOrginalInfos.size(), childs[1]);
                    for (int j = childs[2]; j < max; ++j) { // [2] is number of notification children of mScaleV
                        NotificationInfo info = mOrginalInfos.get(j);
                        View v = addNotification(info, true);
                        mViewAddedOnExpanded.add(v);
                        if (j - childs[2] + 1 == childs[0]) { // [0] is number child can add
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Estimates free slots from the measured height, counting all children but one at the
            // default item height, with two children treated as fixed (the same count
            // initNotifications checks for). Returns {slots that fit, index to fill up to,
            // notifications shown now}. Example: height 1000, item 200 and 4 children give 600
            // used and 400 free, so {2, 4, 2}.
            int[] computeAvailableChild() {
                int numView = mScaleV.getChildCount();
                int heightOfCurrentChilds = mScaleV.mDefautItemHeight * (numView - 1);
                int availableHeight = mScaleV.getMeasuredHeight() - heightOfCurrentChilds;
                int availableChild = availableHeight / mScaleV.mDefautItemHeight;
                return new int[]{
                        availableChild,
                        availableChild + numView - 2,
                        numView - 2
                };
            }
        });

        mHelper = new ImageLoaderHelper(getContext());
        mTextBattery = (TextView) findViewById(R.id.text_battery);
        // Zero means no stored value, so the default of 5 stays.
        int temp = Config.getChildCanAddNormalScreen(context);
        if (temp != 0) {
            mChildNormalScreen = temp;
        }
        mDbhelper = Dbhelper.getInstance(getContext());
        mViewHelper = new NotificationViewHelper(context);
        mBlurHelper = new BlurHelper(context);
        // Loaded once here; after this, changes are made to this list directly, alongside the
        // database deletes.
        mOrginalInfos = mDbhelper.getAllNotification();
        setFullScreenIfNeed();
        initIcon();
        initBackground(getContext());
        // The system can clear hide-navigation flags after user interaction, so they are set again
        // on every visibility change, on focus gain and in onWindowSystemUiVisibilityChanged.
        setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                updateViewToImmersiveMode();
            }
        });
    }

    /**
     * On API 21 and above, hides the navigation bar in immersive mode and keeps the layout stable;
     * older versions are left unchanged.
     */
    public void updateViewToImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updateViewToImmersiveMode();
        }
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        updateViewToImmersiveMode();
    }

    /**
     * Only inflates the layout; none of the fields or callbacks that the other constructor sets up
     * are assigned.
     */
    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_lockscreen, this);
    }


    /**
     * Chooses between the animated GIF wallpaper and a still background, according to the
     * live-wallpaper setting.
     */
    public void initBackground(Context c) {
        boolean isLiveWallpaper = Config.isEnableLiveWallpaper(c);
        if (isLiveWallpaper) {
            initLiveWallpaper();
        } else {
            initBackgroundLockScreen();
        }
    }

    private void initLiveWallpaper() {
        Handler handler = new Handler();
        String path = Config.getDefaultGifPath(getContext());
        try {
            // If the configured GIF cannot be read, falls back to a bundled resource and reads
            // back the drawable that GifImageView made from it.
            mGifDrawable = new GifDrawable(path);
            mBackground.setImageDrawable(mGifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
            mBackground.setImageResource(R.drawable.nature_night);
            mGifDrawable = (GifDrawable) mBackground.getDrawable();
        }

        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Below API 21 the GIF is paused while a finger is down and restarted from its
                // first frame 300 ms after release.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    int actionType = event.getAction();
                    // Clearing pending callbacks on every event means only the last finger-up
                    // schedules a reset, and a new touch cancels one still waiting.
                    handler.removeCallbacksAndMessages(null);
                    if (actionType == MotionEvent.ACTION_DOWN) {
                        mGifDrawable.stop();
                    } else if (actionType == MotionEvent.ACTION_UP) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mGifDrawable.reset();
                            }
                        }, 300);
                    }
                }
                // Returning false passes the touch on to the views' own handling, such as swiping.
                return false;
            }
        };
        mVg.setOnTouchListener(onTouchListener);
        mScaleV.setOnTouchListener(onTouchListener);
        mScaleV.setWallPaperCallback(onTouchListener);
    }

    public void updateTextColor() {
        mHandler.updateTimeColor(getContext());
    }

    public void updateTextSize(Context c) {
        mHandler.updateTextSize(c);
    }


    /**
     * When the dismiss setting is on, empties the database, the stored list and the shown-package
     * map, then sends the remove-all broadcast.
     */
    private void clearAllNotificationIfNeed(Context c) {
        if (Config.isDismissNotifcationFlag(c)) {
            mDbhelper.deleteAllNotification();
            mOrginalInfos.clear();
            mMapInfos.clear();
            sendBroadcastRemoveAllNotifcation();
        }
    }

    @SuppressLint("NewApi")
    public void initBackgroundLockScreen() {
        MiscUtils.logResult("init new background");
        // With the home-screen background option on, the device background goes through
        // BlurHelper; any exception falls back to the stored wallpaper.
        if (Config.isHomeScreenBgEnable(getContext())) {
            try {
                mBlurHelper.setBackground(DeviceUtils.getDefaultBackground(getContext()), mBackground);
            } catch (Exception e) {
                initBgCustom();
            }
        } else {
            initBgCustom();
        }
    }

    /**
     * Uses the wallpaper selected in the database; with blur enabled it shows a blurred copy at a
     * path derived from the image path, otherwise the image itself.
     */
    void initBgCustom() {
        ImageInfo info = mDbhelper.getSelectedWallpaper();
        if (Config.isEnableBlurEffect(getContext())) {
            String blurImgPath = Blur.getBlurImagePath(info.getImagePath(), false);
            checkBlurImageExistAndCreateIfNeed(info, blurImgPath);
        } else {
            mHelper.displayImage(info, mBackground);
        }
    }

    void checkBlurImageExistAndCreateIfNeed(ImageInfo info, String pathBlur) {
        File f = new File(pathBlur);
        MiscUtils.logResult("init background 2");
        // The loader caches by path, so a copy remade with a new radius is loaded afresh.
        mHelper.removeDiskCache("file://" + pathBlur);
        // The blurred copy is cached on disk and built only once per image, with the radius set by
        // the blur slider (20 while none is set).
        if (!f.exists()) {
            // The unblurred image is shown first, so the screen is not empty while the blur is
            // computed.
            mHelper.displayImage(info.getImagePath(), mBackground);
            // Strips any file: prefix, since decodeFile expects a plain path.
            Bitmap bm = BitmapFactory.decodeFile(info.getImagePath().replace("file:", ""));
            Bitmap bmBlur = NativeStackBlur.process(bm, Config.getBlurCircle(getContext()) > 0 ? Config.getBlurCircle(getContext()) : Blur.DEFAULT_RADIUS);
            MiscUtils.saveBitmapToFile(pathBlur, bmBlur);
            // Set directly so the blur appears at once, then reloaded through the loader from the
            // saved file.
            mBackground.setImageBitmap(bmBlur);
            mHelper.displayImage("file://" + pathBlur, mBackground);
            // The source bitmap is no longer needed once blurred; bmBlur stays in use by the view.
            bm.recycle();
            MiscUtils.logResult("init background 4 " + f.exists());
        } else {
            mHelper.displayImage("file://" + pathBlur, mBackground);
        }
    }

    /**
     * Drops the item from the stored list and removes every NotificationView with its id. After
     * each removal the index and size step back, so the child that shifted into slot i is still
     * checked. mMapInfos and the database are left alone.
     */
    public void removeNotificationInCurrentList(NotificationInfo info) {
        mOrginalInfos.remove(info);
        int size = mScaleV.getChildCount();
        for (int i = 0; i < size; ++i) {
            View v = mScaleV.getChildAt(i);
            if (v instanceof NotificationView) {
                if (((NotificationView) v).getNotificationId() == info.getId()) {
                    mScaleV.removeViewAt(i);
                    --i;
                    --size;
                }
            }
        }
    }

    private void sendBroadcastRemoveAllNotifcation() {
        Intent in = new Intent("action_remove_all_notification");
        getContext().sendBroadcast(in);
    }

    /**
     * Skips null; otherwise sends the whole NotificationInfo as an extra, keyed by the
     * R.string.extra text.
     */
    private void sendBroadcastRemoveNotification(NotificationInfo info) {
        if (info != null) {
            Intent in = new Intent("action_remove_notification");
            in.putExtra(getContext().getString(R.string.extra), info);
            getContext().sendBroadcast(in);
        }
    }

    @SuppressLint("InflateParams")
    private View updateView(NotificationInfo i) {
        View v;
        if (i instanceof PhoneNotification) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_phone, null);
        } else if (i instanceof GmailNotification) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_gmail_lockscreen, null);
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_lockscreen, null);
        }

        return renderView(i, v);
    }

    @SuppressLint("InflateParams")
    private View renderView(final NotificationInfo i, View v) {
        mViewHelper.renderView(getContext(), v, i, new Runnable() {
            @Override
            public void run() {
                if (i.launchFromIntent(getContext())) {
                    sendBroadcastRemoveNotification(i);
                    mOrginalInfos.remove(i);
                    mDbhelper.deleteNotificationAccordingPkg(i.getPackageName());
                    mMapInfos.remove(i.getPackageName());
                    remove();
                }
            }
        });

        // Gmail rows also show the recipient and the unread count in their two action fields.
        if (i instanceof GmailNotification) {
            TextView action1 = (TextView) v.findViewById(R.id.action1);
            TextView numberNotification = (TextView) v.findViewById(R.id.action2);
            GmailNotification gn = ((GmailNotification) i);
            numberNotification.setText(gn.getNumberEmail());
            action1.setText(gn.getRecepient());
        }
        return v;
    }

    private void putPkgNameToShowingList(String pkg) {
        mMapInfos.put(pkg, "");
    }

    /**
     * Rebuilds the shown set from the start of mOrginalInfos, adding up to mChildNormalScreen
     * items without animation. Each view goes in at index 0, so the last one added ends up first:
     * items A, B, C end up in the order C, B, A.
     */
    void initView() {
        mMapInfos.clear();
        int count = 0; // number of views shown so far
        for (NotificationInfo n : mOrginalInfos) {
            addNotification(n, false);
            putPkgNameToShowingList(n.getPackageName());
            ++count;
            if (count == mChildNormalScreen) break;
        }
    }

    /**
     * Re-renders each shown view with the same id in place and replaces matching entries in
     * mOrginalInfos, so later refills use the new content.
     */
    public void updateNotification(NotificationInfo n) {
        int size = mScaleV.getChildCount();
        for (int i = 0; i < size; ++i) {
            View v = mScaleV.getChildAt(i);
            if (v instanceof NotificationView) {
                if (((NotificationView) v).getNotificationId() == n.getId()) {
                    NotificationView notificationView = ((NotificationView) v);
                    renderView(n, notificationView);
                }
            }
        }
        for (int i = 0; i < mOrginalInfos.size(); ++i) {
            if (mOrginalInfos.get(i).getId() == n.getId()) {
                mOrginalInfos.set(i, n);
            }
        }
    }

    /**
     * Shows the item at once only while mScaleV has fewer than 7 children and no swipe is under
     * way. It is always kept in mOrginalInfos, so expand or a freed slot can show it later.
     */
    public void checkAndAddNotification(NotificationInfo n) {
        if (mScaleV.getChildCount() < childLimit && !mVg.isScrolling()) {
            addNotification(n, true);
            putPkgNameToShowingList(n.getPackageName());
        }
        mOrginalInfos.add(n);
    }


    /**
     * Builds the row with two actions. The first launches the intent and, only on success, deletes
     * this one notification by id and closes the lock screen. The second does the same cleanup
     * without launching. The view is inserted at index 0 and returned so callers can track it.
     */
    public View addNotification(final NotificationInfo n, boolean isAnimated) {
        View v = mViewHelper.RenderView(getContext(), n, new Runnable() {
            @Override
            public void run() {
                if (n.launchFromIntent(getContext())) {
                    sendBroadcastRemoveNotification(n);
                    mOrginalInfos.remove(n);
                    mDbhelper.deleteNotification(n.getId());
                    mMapInfos.remove(n.getPackageName());
                    remove();
                }
            }
        }, null, new Runnable() {
            @Override
            public void run() {
                sendBroadcastRemoveNotification(n);
                mOrginalInfos.remove(n);
                mDbhelper.deleteNotification(n.getId());
                mMapInfos.remove(n.getPackageName());
                remove();
            }
        });

        if (isAnimated) {
            mScaleV.addViewWithAnimation(v, 0);
        } else {
            mScaleV.addView(v, 0);
        }

        return v;
    }


    /**
     * Starts the clock, resets both layouts and attaches this view as a window; a failure, such as
     * the view already being attached, is only logged.
     */
    public void addToSystemView() {
        mHandler.start();
        mVg.reInit();
        mScaleV.reInit();
        try {
            mWm.addView(this, CornerUtils.createDefaultLayoutParams(Config.isHideStatusBar(getContext())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initNotifications();
    }

    public void initNotifications() {
        // Filling happens only when mScaleV holds just its two fixed children, so a repeated
        // attach does not duplicate rows.
        if (mScaleV.getChildCount() == 2) {
            initView();
            mScaleV.resetWrapHeight();
        }
    }

    /**
     * Same attach sequence as addToSystemView, but fills the stack with the sample rows from
     * makeDemo.
     */
    public void addToSystemViewDemo() {
        mHandler.start();
        mVg.reInit();
        mScaleV.reInit();
        try {
            mWm.addView(this, CornerUtils.createDefaultLayoutParams(Config.isHideStatusBar(getContext())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mScaleV.getChildCount() == 2) {
            initDemoView();
        }
    }


    /**
     * Loads the icons for the configured left and right swipe actions, each resolved from its
     * action and package name.
     */
    public void initIcon() {
        Drawable left = Config.getResouceAccordingAction(getContext(), Config.getSwipeLeftAction(getContext())
                , Config.getSwipeLeftPkgName(getContext()));
        Drawable right = Config.getResouceAccordingAction(getContext(), Config.getSwipeRightAction(getContext())
                , Config.getSwipeRightPkgName(getContext()));
        mVg.initIconLeftRight(right, left);
    }

    /**
     * Must be called before addToSystemView, remove or a swipe unlock, all of which use the window
     * manager and service stored here.
     */
    public void init(MainService sv, WindowManager wm) {
        mWm = wm;
        mService = sv;
    }

    /**
     * Order: stop the service if needed, request the pattern screen, stop the clock, play music
     * after a swipe, then detach. Only IllegalArgumentException is caught, which removeView throws
     * when the view is not attached, so a second call runs the earlier steps again.
     */
    public void remove() {
        try {
            MainService.stopServiceIfNeed(getContext());
            sendBroadcastLaunchPatternIfNeed();
            mHandler.stop();
            playMusicIfNeed();
            mWm.removeView(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    void playMusicIfNeed(){
        if(mIsSwipeRemove){
            mService.playMusicIfNeed();
            mIsSwipeRemove = false;
        }
    }

    /**
     * Asks for the pattern screen only when a lock is set and security is configured behind the
     * lock screen.
     */
    void sendBroadcastLaunchPatternIfNeed() {
        if (Config.isLock(getContext())) {
            if (Config.isSecurityBehindLockscreen(getContext())) {
                Intent in = new Intent("action_launch_pattern");
                getContext().sendBroadcast(in);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }


    public void setFullScreenIfNeed() {

    }

    /**
     * Recycles only the bitmaps of BitmapDrawables; null and other drawable types are ignored.
     */
    void recycleBitmap(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                bitmap.recycle();
            }
        }
    }

    public void initDemoView() {
        makeDemo();
    }

    /**
     * Adds four sample rows of different kinds, all with id 0 and without animation; they are not
     * put into mOrginalInfos or mMapInfos.
     */
    public void makeDemo() {
        PhoneNotification info1 = new PhoneNotification(0, getContext().getString(R.string.com_android_phone), "Missed call from John", "", System.currentTimeMillis(), "0000000000");
        NotificationInfo info2 = new NotificationInfo(0, getContext().getString(R.string.com_android_vending), "Updating Handycall app", "", System.currentTimeMillis(), "999");
        GmailNotification info3 = new GmailNotification(0, getContext().getString(R.string.com_google_android), "New Email", "Did you receive specification document?", System.currentTimeMillis(), "demo.user@mail.example");
        info3.setNumberEmail("45+");
        NotificationInfo info5 = new NotificationInfo(0, "com.sample.demo", "New message", "just a test", System.currentTimeMillis());
        addNotification(info1, false);
        addNotification(info2, false);
        addNotification(info3, false);
        addNotification(info5, false);
    }


    /**
     * Exposes the battery label so that callers can set its text.
     */
    public TextView getTextViewBattery() {
        return mTextBattery;
    }

}
