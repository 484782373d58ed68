/*
 * Runs a lock screen shown over the keyguard: a background (animated GIF, home wallpaper, or a
 * chosen and optionally blurred image), a stack of notification rows in a ScaleLayout, and, on
 * KitKat and later, music controls. Notifications come from Dbhelper into mOrginalInfos, while
 * mMapInfos records which package names have a row on screen. Rows are first added on the first
 * global layout, or later when the lock-pattern-removed broadcast arrives. Later changes arrive
 * through NotifcationReceiver and the ScaleLayout callbacks. Swipes, row clicks and row removals
 * end in remove(), which clears the rows, sends follow-up broadcasts and finishes the activity.
 */
package com.tallerex.lockscreen.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import com.tallerex.lockscreen.ui.view.NotificationView;
import com.tallerex.lockscreen.ui.view.ScaleLayout;
import com.tallerex.lockscreen.ui.view.SwipeUpLayoutPlus;
import com.tallerex.lockscreen.utils.BatteryUtils;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.Blur;
import com.tallerex.lockscreen.utils.BlurHelper;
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

public class LockscreenActivity extends Activity{
	/**
	 * Cap on the ScaleLayout's total child count, not only rows, below which
	 * checkAndAddNotification still adds a row for an arriving notification.
	 */
	final int childLimit = 7;
	/**
	 * Default cap on rows added by initView; init replaces it with the configured value unless
	 * that value is 0.
	 */
	int mChildNormalScreen = 5;
	
	/**
	 * Keys are package names that have a row showing; the values are never read, so only
	 * containsKey matters.
	 */
	HashMap<String, String> mMapInfos;
	/**
	 * computeAvailableChild treats childCount minus 2 as the index of the first entry without a
	 * row, so this order is assumed to match the rows added.
	 */
	List<NotificationInfo> mOrginalInfos;
	
	/**
	 * Held only so clearBitmap can drop it in onDestroy.
	 */
	Drawable mBg;
	GifImageView mBackground;
	SwipeUpLayoutPlus mVg;
	GifDrawable mGifDrawable;
	ScaleLayout mScaleV;
	
	NotificationViewHelper mViewHelper;
	/**
	 * Rows added by onExpanded, kept so onCollapse can take them out again.
	 */
	List<View> mViewAddedOnExpanded; 
	ImageLoaderHelper mHelper;
	
	Dbhelper mDbhelper;
	boolean mIsDemo = false;
	/**
	 * Makes the layout listener add the initial rows at most once.
	 */
	boolean mIsInit = false;
	
	NotifcationReceiver mNotificationReceiver;
	HandlerUpdateTime mHandler;

	BlurHelper mBlurHelper;
	boolean mIsLockPatternEnable =  false;
	boolean mIsLockPatternBehind = false;
	/**
	 * Set only by a left, right or top swipe; makes sendBroadcast also send
	 * action_remove_lockscreen.
	 */
	boolean mIsSwipeRemove = false;
	MediaController mMediaController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before init, because the layout listener and initView decide from these flags
		// whether rows wait for the pattern.
		mIsLockPatternEnable =  Config.isLock(getApplicationContext());
		mIsLockPatternBehind = Config.isSecurityBehindLockscreen(getApplicationContext());
	
		MiscUtils.logResult(new String[]{"on create"});
		mHelper = new ImageLoaderHelper(getApplicationContext());
		// If inflation or init throws, the activity finishes instead of showing a half-built
		// screen.
		try {
			setContentView(R.layout.view_lockscreen);
			init(getApplicationContext());
		}catch(Exception e) {
			e.printStackTrace();
			finish();
		}
		// Registered after init, because every handler in the receiver works on views and lists
		// that init creates.
		registerNotificationReceiver();
		// Needs mViewHelper and mScaleV, which init sets up.
		initMediaController();
		hideStatusBar();
		// The bars come back when the user touches the screen, clearing the flags, so they are set
		// again on every visibility change.
		mBackground.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				hideStatusBar();
			}});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_out_alpha_up);
	}
	
	boolean isKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	/**
	 * Only on API 19 and later; otherwise mMediaController stays null, and onStart and onStop use
	 * the same check before touching it. Button clicks are dispatched by view id to previous, next
	 * and play/pause.
	 */
	void initMediaController() {
		if(isKitkat()) {
			mMediaController = new MediaController(getApplicationContext());
			View v = mViewHelper.renderMusicView(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(v.getId() == R.id.btn_previous) {
						mMediaController.previous();
					}else if(v.getId() == R.id.btn_next) {
						mMediaController.next();
					}else if(v.getId() == R.id.btn_pause){
						mMediaController.togglePlayPause();
					}
				}
			});
			mMediaController.setMusicView(v, mScaleV);
			// When the option is on, each bitmap the controller reports replaces the background
			// image.
			if(Config.isUpdateArtWorkWhenPlaying(getApplicationContext())) {
				mMediaController.setOnUpdateBmListener(new MediaController.OnUpdateBitmapListener() {
					
					@Override
					public void onUpdate(Bitmap bm) {
						mBackground.setImageBitmap(bm);
					}
				});
			}
		}
	}
	
	@SuppressLint("InlinedApi")
	void hideStatusBar() {
		boolean isHideStatusBar = Config.isHideStatusBar(getApplicationContext()); 
		if(isHideStatusBar || isKitkat())
		{
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			if(isHideStatusBar) {
				uiOptions = uiOptions  | View.SYSTEM_UI_FLAG_FULLSCREEN ;
			}
			mBackground.setSystemUiVisibility(uiOptions);
		}	
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Lets the window appear above the keyguard and asks the system to dismiss a non-secure
		// keyguard.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	public void initBackground(Context context) {
		if(Config.isEnableLiveWallpaper(getApplicationContext())) {
			initLiveWallpaper();
		}else {
			initBackgroundLockScreen();
		}
	}
	
	/**
	 * If the configured GIF cannot be opened, the bundled resource is shown instead, and the cast
	 * relies on GifImageView decoding it into a GifDrawable. A ClassCastException would reach the
	 * catch in onCreate and finish the activity.
	 */
	private void initLiveWallpaper(){
		String path = Config.getDefaultGifPath(getApplicationContext());
		try {
			mGifDrawable = new GifDrawable(path);
			mBackground.setImageDrawable(mGifDrawable);
		} catch (IOException e) {
			e.printStackTrace();
			mBackground.setImageResource(R.drawable.nature_night);
			mGifDrawable = (GifDrawable) mBackground.getDrawable();
		}
	}
	
	/**
	 * Rows are not added here, because computeAvailableChild needs the ScaleLayout's measured
	 * height, which exists only after layout.
	 */
	private void init(Context context) {
		mVg = (SwipeUpLayoutPlus) findViewById(R.id.root);
		mBackground = (GifImageView) findViewById(R.id.img_background);
		
		mScaleV = (ScaleLayout) findViewById(R.id.notification_wrapper);
		mHandler = new HandlerUpdateTime(mVg);
		mMapInfos = new HashMap<>();
		mViewAddedOnExpanded = new ArrayList<>();
		// A left, right or top swipe runs the configured action for that direction and closes the
		// screen. REMOVE_ONLY closes without an action and leaves mIsSwipeRemove false. Any other
		// direction is ignored. Both closing paths also clear every notification when the dismiss
		// option is on.
		mVg.setCallback(new SwipeUpLayoutPlus.OnSwipeComplete() {
			
			@Override
			public void onResult(int direction) {
				if(direction != SwipeUpLayoutPlus.SCROLL_LEFT && direction != SwipeUpLayoutPlus.SCROLL_RIGHT 
						&& direction != SwipeUpLayoutPlus.SCROLL_TOP) {
					if(direction == SwipeUpLayoutPlus.REMOVE_ONLY) {
						remove();
						clearAllNotificationIfNeed(getApplicationContext());
					}
				}else {//remove
					mIsSwipeRemove = true;
					Config.doAction(getApplicationContext(), direction);
					remove();
					clearAllNotificationIfNeed(getApplicationContext());
				}
			}
		});
		mScaleV.setOnRemoveCallback(new ScaleLayout.onRemoveCallback() {
			
			@Override
			public void onRemove(long id, boolean isRemoveSystemView) {
				try {
					NotificationInfo info = mDbhelper.getNotification(id);
					MiscUtils.logResult(new String[]{"LockscreenAc","info null " + (info == null) +" id " + id});
					
					if(info != null) {
						mDbhelper.deleteNotificationAccordingPkg(info.getPackageName());
						mOrginalInfos.remove(info);
						mMapInfos.remove(info.getPackageName());
						sendBroadcastRemoveNotification(info);
					}
					
					if(mOrginalInfos.size() != 0 ) {
						int[] childsCanAdd = computeAvailableChild();
						
						int size = mOrginalInfos.size();
						int count = 0;
						for(int i=childsCanAdd[2]; i < size; i++) {
							NotificationInfo n = mOrginalInfos.get(i);
							if(!mMapInfos.containsKey(n.getPackageName())) {
								if(count < 1) {
									addNotification(n, true);
									mMapInfos.put(n.getPackageName(), null);
									i--;
									size--;
									count++;
								}else break;
							}
						}
					}
					if(isRemoveSystemView) remove();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCollapse() {
				try {
					if(computeAvailableChild()[0] == 0) {
						int size = Math.min(mViewAddedOnExpanded.size(), 2);
						for(int i = 0; i < size; i++) {
							View v = mViewAddedOnExpanded.get(i);
							mScaleV.removeView(v);
						}
					}
					mViewAddedOnExpanded.clear();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onExpanded() {
				try {
					int[] childsCanAdd = computeAvailableChild();
					
					int size = Math.min(mOrginalInfos.size(), childsCanAdd[1]);
					
					// Adds rows from the first unshown entry until the list ends, the expanded
					// capacity is reached, or [0] rows are added. Each row is recorded so onCollapse
					// can take it out again.
					for(int j = childsCanAdd[2]; j < size; j++) {
						NotificationInfo info  = mOrginalInfos.get(j);
						View v = addNotification(info, true);
						mViewAddedOnExpanded.add(v);
						
						if(j - childsCanAdd[2] + 1 == childsCanAdd[0]) break;
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			/**
			 * @return array
			 * [0]: remain child
			 * [1]: size of childs if add all of remain child
			 * [2]: index of the element next the current last element in the origial list
			 */
			int[] computeAvailableChild() {
				// Worked example: item height 100, measured height 700 and 5 children give 400
				// used and 300 free, so the result is {3, 6, 3}. onExpanded then adds list indices
				// 3 to 5, fewer if the list is shorter. A result of 0 or less at [0] makes its
				// loop run zero times, since size never exceeds [2].
				int numView = mScaleV.getChildCount();
				int heightOfCurrentChilds = mScaleV.mDefautItemHeight * (numView -1);
				int availableHeight = mScaleV.getMeasuredHeight() - heightOfCurrentChilds;
				
				int availableChild = availableHeight / mScaleV.mDefautItemHeight;
				return new int[]{availableChild, availableChild + numView - 2, numView - 2};
 			}
		});
		// A stored value of 0 means unset, so the default of 5 is kept.
		int temp = Config.getChildCanAddNormalScreen(getApplicationContext());
		if(temp == 0 ) temp = mChildNormalScreen;
		mChildNormalScreen = temp;
		
		mDbhelper = Dbhelper.getInstance(getApplicationContext());
		mViewHelper = new NotificationViewHelper(getApplicationContext());
		mBlurHelper = new BlurHelper(getApplicationContext());
		
		// Loaded before the layout listener and the receiver read this list.
		mOrginalInfos = mDbhelper.getAllNotification();
		
		initBackground(getApplicationContext());
		
		mIsDemo = getIntent().getBooleanExtra(getString(R.string.extra), false);
		initIcon(getApplicationContext());
		// The listener removes itself on API 16 and later, where that call exists; on older
		// versions mIsInit stops repeats. When the pattern must come first, the rows wait for the
		// action_remove_lock_pattern broadcast.
		mVg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
			@Override
			public void onGlobalLayout() {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mVg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
				if(!mIsInit && !isNeedShowLockPattern()) {
					addNotificationView();
					mScaleV.resetWrapHeight();
					mIsInit = true;
				}
			}
		});
	}
	
	/**
	 * The pattern is shown in front of the lock screen, so rows are held back until it is removed.
	 * initView also uses this as its animation flag: held-back rows animate in, while rows added
	 * on first layout do not.
	 */
	private boolean isNeedShowLockPattern() {
		return mIsLockPatternEnable && !mIsLockPatternBehind;
	}
	
	/**
	 * The pattern comes after the lock screen, so remove() asks for it with action_launch_pattern.
	 */
	private boolean isShowLockPatternWhenRemove() {
		return mIsLockPatternEnable && mIsLockPatternBehind;
	}
	
	private void addNotificationView() {
		// The rows are added only while the layout holds its starting two children. This makes a
		// second call, from the layout listener or from the broadcast, do nothing once rows exist.
		if(mScaleV.getChildCount() == 2){
			if(mIsDemo) {
				initDemoView();
			}else {
				initView();
			}
		}	
	}
	
	/**
	 * Adds the music view at the top, using mMediaController, which exists only on KitKat and
	 * later.
	 */
	void initMusicViewIfNeed() {
		mScaleV.addView(mViewHelper.renderMusicView(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btn_previous) {
					mMediaController.previous();
				}else if(v.getId() == R.id.btn_next) {
					mMediaController.next();
				}else if(v.getId() == R.id.btn_pause){
					mMediaController.togglePlayPause();
				}
			}
		}), 0);
	}
	
	private void registerNotificationReceiver() {
		mNotificationReceiver = new NotifcationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("action_have_new_notification");
		filter.addAction("action_update_notification");
		filter.addAction("action_remove_one_notification");
		filter.addAction("action_remove_lock_pattern");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Not exported, so the app-specific actions are not accepted from other apps.
		MiscUtils.registerNotExportedReceiver(this, mNotificationReceiver, filter);
	}
	
	@SuppressLint("NewApi")
	public void initBackgroundLockScreen() {
		if(Config.isHomeScreenBgEnable(getApplicationContext())) {
			try {
				mBg = DeviceUtils.getDefaultBackground(getApplicationContext());
				mBackground.setImageDrawable(mBg);
			} catch (Exception e) {
				initBgCustom();
			}
		}
		else initBgCustom();
    }
	
	void initBgCustom() {
		// Expects a selected wallpaper to exist; info is dereferenced without a null check.
		ImageInfo info = Dbhelper.getInstance(getApplicationContext()).getSelectedWallpaper();
		MiscUtils.logResult(new String[]{"init background 1"});
		if(Config.isEnableBlurEffect(getApplicationContext()))
		{
			String blurImgPath = Blur.getBlurImagePath(info.getImagePath(), false);
			checkBlurImageExistAndCreateIfNeed(info, blurImgPath);
		}else {
			mHelper.displayImage(info, mBackground);
		}
	}
	void checkBlurImageExistAndCreateIfNeed(ImageInfo info, String pathBlur) {	
		File f = new File(pathBlur);
		MiscUtils.logResult(new String[]{"init background 2"});
		// The loader caches by path, so a copy remade with a new radius is loaded afresh.
		mHelper.removeDiskCache("file://" + pathBlur);
		// The blurred copy is cached beside the path from Blur. The first time, the source is
		// decoded, blurred with the slider's radius (20 while none is set), saved and shown. Later
		// runs load the cached file.
		if(!f.exists()) {
			mHelper.displayImage(info.getImagePath(), mBackground);
			// The loader's file: prefix is stripped to get a plain path for BitmapFactory.
			Bitmap bm = BitmapFactory.decodeFile(info.getImagePath().replace("file:", ""));
			Bitmap bmBlur = NativeStackBlur.process(bm, Config.getBlurCircle(this) > 0 ? Config.getBlurCircle(this) : Blur.DEFAULT_RADIUS);
			MiscUtils.saveBitmapToFile(pathBlur, bmBlur);
			// The blurred bitmap is shown at once, then the saved file's URI is handed to the
			// loader for the same view.
			mBackground.setImageBitmap(bmBlur);
			mHelper.displayImage("file://" + pathBlur, mBackground);
			// Only the source is recycled; the blurred bitmap stays in use by the view.
			bm.recycle();
			
		}else {
			mHelper.displayImage("file://" + pathBlur, mBackground);
		}
	}
	
	void clearBitmap() {
		// Drops the reference and requests a collection only when a home wallpaper was loaded.
		if(mBg!=null) {
			mBg = null;
			System.gc();
		}
	}
	
	private void clearAllNotificationIfNeed(Context c) {
		// With the dismiss option on, the database, list and map are all emptied, and other
		// components are told by broadcast.
		if(Config.isDismissNotifcationFlag(getApplicationContext())) {
			mDbhelper.deleteAllNotification();
			mOrginalInfos.clear();
			mMapInfos.clear();
			sendBroadcastRemoveAllNotifcation();
		}
	}

	private class NotifcationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context  c, Intent intent) {
			// New and updated notifications are read under the literal key "extra", while removal
			// uses the string from R.string.extra, so senders must use the matching key.
			if(intent.getAction().equals("action_have_new_notification")) {
				NotificationInfo n = intent.getParcelableExtra("extra");
				checkAndAddNotification(n);
			}else if(intent.getAction().equals("action_update_notification")) {
				NotificationInfo n = intent.getParcelableExtra("extra");
				updateNotification(n);
			}else if(intent.getAction().equals("action_remove_one_notification")) {
				NotificationInfo i = intent.getParcelableExtra(getString(R.string.extra));
				removeNotificationInCurrentList(i);
			}else if(intent.getAction().equals("action_remove_lock_pattern")) {
				// Adds the held-back rows; does nothing if rows are already present.
				addNotificationView();
			}else if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                boolean isFull = BatteryUtils.isCharging(intent);
                TextView tv = (TextView) mVg.findViewById(R.id.text_battery);
                BatteryUtils.handleBattery(c.getApplicationContext(), isFull, intent, tv);
                MiscUtils.logResult(new String[]{"LockscreenActivity", "on receive " + isFull});
			}
		}
		
	}
	
	public void removeNotificationInCurrentList(NotificationInfo info) {
		// Every row with the matching id is removed, and stepping i and size back keeps the index
		// right after removeViewAt shifts the later children. The map and database are not
		// touched.
		mOrginalInfos.remove(info);
		int size = mScaleV.getChildCount();
		for(int i = 0; i < size; i++) {
			View v = mScaleV.getChildAt(i);
			if(v instanceof NotificationView) {
				if(((NotificationView)v).getNotificationId() == info.getId()) {
					mScaleV.removeViewAt(i);
					i--;
					size--;
				}
			}
		}
		
	}
	
	private void sendBroadcastRemoveAllNotifcation() {
		Intent in = new Intent("action_remove_all_notification");
		sendBroadcast(in);
	}
	private void sendBroadcastRemoveNotification(NotificationInfo info)
	{
		if(info != null) {
			Intent in = new Intent("action_remove_notification");
			in.putExtra(getString(R.string.extra), info);
			sendBroadcast(in);
		}
	}
	@SuppressLint("InflateParams")
	private View renderView(final NotificationInfo i, View v) {
		mViewHelper.renderView(this, v, i, new Runnable() {
			
			@Override
			public void run() {
				if(i.launchFromIntent(LockscreenActivity.this)) {
					sendBroadcastRemoveNotification(i);
					mOrginalInfos.remove(i);
					mDbhelper.deleteNotificationAccordingPkg(i.getPackageName());
					mMapInfos.remove(i.getPackageName());
					remove();
				}
			}

			
		});
		if(i instanceof GmailNotification) {
			TextView action1 = (TextView) v.findViewById(R.id.action1);
			TextView  numberNotification = (TextView) v.findViewById(R.id.action2);
			GmailNotification gn = (GmailNotification) i;
			numberNotification.setText(gn.getNumberEmail());
			if(!TextUtils.isEmpty(gn.getRecepient())) action1.setText(gn.getRecepient());
		}
		
		return v;
	}
	
	private void putPkgNameToShowingList(String pkg) {
		mMapInfos.put(pkg, "");
	}
	
	/**
	 * Adds up to mChildNormalScreen rows from the start of the list. Each row goes in at index 0,
	 * so list [A, B, C] gives children C, B, A, followed by the children that were already there.
	 */
	void initView() {
		mMapInfos.clear();
		int count = 0;
		for(NotificationInfo n : mOrginalInfos) {
			addNotification(n, isNeedShowLockPattern());
			putPkgNameToShowingList(n.getPackageName());
			count++;
			if(count == mChildNormalScreen) break;
		}

	}
	
	public void updateNotification(NotificationInfo n) {
		// Re-renders every row whose id matches, then replaces every list entry with that id.
		int size = mScaleV.getChildCount();
		for(int i = 0; i < size; i++) {
			View v = mScaleV.getChildAt(i);
			if(v instanceof NotificationView) {
				NotificationView notificationView = (NotificationView) v;
				if(notificationView.getNotificationId() == n.getId())
				{
					renderView(n, notificationView);
				}
			}
		}
		for(int i = 0; i < mOrginalInfos.size(); i++) {
			if(mOrginalInfos.get(i).getId() == n.getId()) {
				mOrginalInfos.set(i, n);
			}
		}
	}

	public void checkAndAddNotification(NotificationInfo n) {
		// The entry always goes into the list, so onExpanded or a refill after a removal can show
		// it later even when no row is added now.
		if(mScaleV.getChildCount() < childLimit) {
			addNotification(n, true);
			putPkgNameToShowingList(n.getPackageName());
		}
		mOrginalInfos.add(n);
	}
	
	/**
	 * Builds a row with two callbacks. A click that launches successfully, and the second callback
	 * without launching, both delete the entry by id (not by package), drop it from the list and
	 * map, broadcast the removal and close the screen. The row goes in at index 0, animated or
	 * not.
	 */
	public View addNotification(final NotificationInfo n, boolean isAnimated){
		View v = mViewHelper.RenderView(this, n, new Runnable() {
			
			@Override
			public void run() {
				if(n.launchFromIntent(LockscreenActivity.this)) {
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

		if(isAnimated)	mScaleV.addViewWithAnimation(v, 0);
		else mScaleV.addView(v, 0);
		return v;
	}
	public void initIcon(Context c)
	{
		// Each side's icon is resolved from that side's configured swipe action and package name,
		// and both are passed as right first, then left.
		Drawable left = Config.getResouceAccordingAction(getApplicationContext(), Config.getSwipeLeftAction(getApplicationContext()), Config.getSwipeLeftPkgName(getApplicationContext()));
		Drawable right = Config.getResouceAccordingAction(getApplicationContext(), Config.getSwipeRightAction(getApplicationContext()), Config.getSwipeRightPkgName(getApplicationContext()));
		mVg.initIconLeftRight(right,  left);
	}
	
	public void remove(){
		// An IllegalArgumentException skips the remaining steps and is only logged.
		try {
			MainService.stopServiceIfNeed(getApplicationContext());
			mScaleV.removeAllViews();
			sendBroadcast();
			finish();
			mHandler.stop();
		}catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	void sendBroadcast() {
		// Both broadcasts can go out on one call, when the pattern is behind and the screen was
		// closed by a swipe.
		if(isShowLockPatternWhenRemove())
			sendBroadcast(new Intent("action_launch_pattern"));
		MiscUtils.logResult(new String[]{"LockscreenActivity","is remove " + mIsSwipeRemove});
		if(mIsSwipeRemove) {
			MiscUtils.logResult(new String[]{"LockscreenActivity","is remove " + mIsSwipeRemove});
			sendBroadcast(new Intent("action_remove_lockscreen"));
		}
	}
	
	void recycleBitmap(Drawable drawable) {
		// Only a BitmapDrawable is recycled; the caller must not draw it afterwards.
		if(drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			bitmap.recycle();
		}
	}
	
	public void initDemoView() {	
		makeDemo(getApplicationContext());
	}
	
	public void makeDemo(Context c) {
		// All four demo entries have id 0, so an update or removal matching id 0 hits every demo
		// row. They animate under the same rule as initView.
		PhoneNotification info1 = new PhoneNotification(0, c.getString(R.string.com_android_phone), "Missed call from John", "", System.currentTimeMillis(), "0900000000");
		NotificationInfo info2 = new NotificationInfo(0, c.getString(R.string.com_android_vending), "Updating Handycall app", "", System.currentTimeMillis(), "999");
		GmailNotification info3 = new GmailNotification(0, c.getString(R.string.com_google_android), "New Email", "Did you receive specification document?", System.currentTimeMillis(), "demo.user@mail.example");
		info3.setNumberEmail("45+");
		NotificationInfo info5 = new NotificationInfo(0, "com.sample.demo", "New message", "just a test", System.currentTimeMillis());
		addNotification(info1, isNeedShowLockPattern());
		addNotification(info2, isNeedShowLockPattern());
		addNotification(info3, isNeedShowLockPattern());
		addNotification(info5, isNeedShowLockPattern());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Same API check as at creation, since mMediaController is null below KitKat; the clock
		// handler runs only while the activity is visible.
		if(isKitkat()) mMediaController.start();
		mHandler.start();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(isKitkat()) mMediaController.stop();
		mHandler.stop();
	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Regaining focus, for example after a dialog closes, can bring the bars back, so they are
		// hidden again.
		if(hasWindowFocus) hideStatusBar();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before the receiver was registered.
		if(mNotificationReceiver != null) {
			unregisterReceiver(mNotificationReceiver);
		}
		clearBitmap();
	}
	
	@Override
	public void onBackPressed() {
		// back is ignored so the lock screen cannot be left this way
	}
}
