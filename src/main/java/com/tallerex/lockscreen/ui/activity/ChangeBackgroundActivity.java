/*
 * Runs the lock screen background settings screen, which has a preview image, a blur slider and
 * checkboxes for the home-screen wallpaper, blurring and a live GIF wallpaper. Setting changes are
 * written through Config, the preview is redrawn through BlurHelper where needed, and an
 * action_update_lockscreen_background broadcast follows. Picking a photo or a GIF file goes out
 * through startActivityForResult and comes back in onActivityResult, told apart by the
 * request-code constants. Paid features are gated on BillingHelper.isPurcharsed, and an upgrade
 * toast appears when it is false.
 */
package com.tallerex.lockscreen.ui.activity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.ui.gallery.GalleryActivity;
import com.tallerex.lockscreen.ui.gallery.LiveBackgroundGalleryActivity;
import com.tallerex.lockscreen.utils.BaseTask;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.Blur;
import com.tallerex.lockscreen.utils.BlurHelper;
import com.tallerex.lockscreen.utils.DeviceUtils;
import com.tallerex.lockscreen.utils.HandlePickImageIntent;
import com.tallerex.lockscreen.utils.InitDataHelper;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.MyDialog;
import com.tallerex.lockscreen.utils.TaskCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ChangeBackgroundActivity extends BaseActionBarBack implements
		View.OnClickListener {

	/**
	 * Holds the integers 1 through 25 in order, so index i holds i + 1.
	 */
	public final static int[] mTypeWallPaper = new int[] { 1, 2, 3, 4, 5, 6, 7,
			8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
			25 };

	/**
	 * Preview of the lock screen background. It is drawn through mBlurHelper, either plain or
	 * blurred.
	 */
	private ImageView mBackground;
	private BlurHelper mBlurHelper;
	private ProgressDialog mProgressDialog;
	private CheckBox mCbHomescreenBg;
	private CheckBox mCbBlur;
	private CheckBox mCbLiveWallpaper;
	private SeekBar mSb;
	/**
	 * Request code for both photo-picker intents built in pickImage; onActivityResult matches on
	 * it.
	 */
	public static final int IMAGE_PICKER_SELECT = 1;
	/**
	 * Request code for the GIF file picker; its result is handled by saveUriGifImage.
	 */
	public static final int FILE_PICKER_SELECT = 2;
	public final static int GALLERY_REQUEST_CODE = 3;
	/**
	 * Shows the stored GIF path, or the name of the chosen built-in live wallpaper.
	 */
	private TextView mTxtGifPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First start: the bundled wallpapers fill the gallery and one is selected, so the lock
		// screen (and its blurred copy) always has a wallpaper row to show.
		new InitDataHelper(this).initAssetWallpaper();
		mTxtGifPath = (TextView) findViewById(R.id.txt_gif_path);
		mSb = (SeekBar) findViewById(R.id.sb_blur);
		findViewById(R.id.btn_pick_gallery).setOnClickListener(this);
		mBlurHelper = new BlurHelper(this);
		mCbHomescreenBg = (CheckBox) findViewById(R.id.cb_launcher_bg);
		mCbBlur = (CheckBox) findViewById(R.id.cb_blur);
		mCbLiveWallpaper = (CheckBox) findViewById(R.id.cb_enable_livewallpaper);
		mBackground = (ImageView) findViewById(R.id.img_background);
		// The seek bar listener only acts on onStopTrackingTouch, and the programmatic setProgress
		// inside initSeekbar does not fire it. Restoring the slider therefore never recomputes the
		// blur at startup.
		initSeekbar();

		boolean isHomeScreenEnabled = Config
				.isHomeScreenBgEnable(ChangeBackgroundActivity.this);
		if (isHomeScreenEnabled) {
			changeToDefaultBackground();
		}
		// The checkboxes only mirror stored flags. Clicks land on the surrounding views, whose
		// handlers flip Config first and then call setChecked.
		mCbHomescreenBg.setChecked(isHomeScreenEnabled);
		mCbBlur.setChecked(Config.isEnableBlurEffect(this));
		mCbLiveWallpaper.setChecked(Config.isEnableLiveWallpaper(this));
		mTxtGifPath.setText(Config.getDefaultGifPath(this));

		findViewById(R.id.launcher_wall).setOnClickListener(this);
		findViewById(R.id.btn_pick_wallpaper).setOnClickListener(this);

		findViewById(R.id.btn_pick_livewallpaper).setOnClickListener(this);
		findViewById(R.id.btn_blur).setOnClickListener(this);
		findViewById(R.id.btn_enable_livewallpaper).setOnClickListener(this);

		// Dims the live wallpaper picker when the feature is off. onClick ignores that button
		// unless its alpha is exactly 1f.
		togglePickWallpaper(Config.isEnableLiveWallpaper(this));

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.loading));
	}

	/**
	 * The alpha is the only enabled state this button has: 1f means usable and 0.5f means ignored
	 * by onClick.
	 */
	void togglePickWallpaper(boolean enable) {
		findViewById(R.id.btn_pick_livewallpaper).setAlpha(enable ? 1f : 0.5f);
	}

	@Override
	public int getXmlResource() {
		return R.layout.activity_change_background;
	}

	/**
	 * Shows the system wallpaper drawable in the preview; neither caller here uses the returned
	 * drawable.
	 */
	private Drawable changeToDefaultBackground() {
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(ChangeBackgroundActivity.this);

		Drawable wallp = wallpaperManager.getDrawable();

		mBlurHelper.setBackground(wallp, mBackground);
		return wallp;

	}

	private void initSeekbar() {

		mSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				final boolean isPurcharsed = BillingHelper
						.isPurcharsed(getApplicationContext());
				// When the home-screen wallpaper is on and the app is purchased, the released
				// slider is left where it is and nothing is stored or redrawn.
				if (Config.isHomeScreenBgEnable(getApplicationContext())
						&& isPurcharsed) {

				} else if (isPurcharsed) {
					// Integer mapping from slider to radius: progress 50 gives (50 - 10) / 4 = 10,
					// progress 10 to 13 gives 0, and progress 0 gives -10 / 4 = -2 because
					// division truncates toward zero.
					int blurRadius = (seekBar.getProgress() - 10) / 4;
					Config.setBlurCircle(getApplicationContext(), blurRadius);
					// The lock screen shows the selected wallpaper's blurred copy: remake it
					// with the new radius.
					Blur.blurCurrentImageAndSaveToSdcard(getApplicationContext(), Dbhelper
							.getInstance(getApplicationContext()).getSelectedWallpaper());

					// A positive radius blurs the preview and broadcasts only in the callback
					// after the blur finishes. Zero or a negative radius shows the unblurred
					// configured background and broadcasts at once.
					if (blurRadius > 0) {
						mBlurHelper.blur(getApplicationContext(), mBackground,
								true, new Runnable() {

									@Override
									public void run() {
										sendBroadCastUpdateLockscreenBackground(getApplicationContext());

									}
								});
					} else {
						Drawable d = Config
								.getBackgroundResAccordingSettings(getApplicationContext());
						mBlurHelper.setBackground(d, mBackground);
						sendBroadCastUpdateLockscreenBackground(getApplicationContext());
					}

				} else {
					// Without a purchase the slider snaps back to 0, and no radius is stored.
					seekBar.setProgress(0);
					Toast.makeText(getApplicationContext(),
							R.string.please_upgrade_to_use_this_feature,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		// Restores the slider from the stored radius by the inverse mapping, so a saved radius of
		// 10 puts the slider at 50.
		mSb.setProgress(Config.getBlurCircle(this) * 4 + 10);
	}

	/**
	 * Redraws the preview from stored settings, blurred when Config.isBlurEnable is true and plain
	 * otherwise.
	 */
	void setBackgroundAccordingConfig() {
		if (Config.isBlurEnable(this)) {
			mBlurHelper.blur(this, mBackground, null);
		} else {
			Drawable d = Config.getBackgroundResAccordingSettings(this);
			mBlurHelper.setBackground(d, mBackground);
		}
	}

	/**
	 * Decodes a drawable resource off the main thread and puts it in the given button. The cast
	 * requires a bitmap resource, and a failure leaves the button untouched.
	 */
	void loadImage(ImageButton v, int res) {
		final int resImage = res;
		new BaseTask.SimpleTask<Void, Bitmap>(this) {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				return ((BitmapDrawable) getContext().getResources()
						.getDrawable(resImage)).getBitmap();
			}
		}.setCallback(new TaskCallBack.SimpleTaskCallback<Bitmap>() {

			@Override
			public void onSuccess(Bitmap result) {
				v.setImageBitmap(result);

			}

			@Override
			public void onFail(Throwable exception) {

			}
		}).myExcute();
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id. Every branch that changes a setting ends with the
		// lock screen broadcast.
		if (v.getId() == R.id.btn_pick_gallery) {
			pickImage();

		} else if (v.getId() == R.id.launcher_wall) {

			// Flips the stored home-screen flag. The preview shows the system wallpaper when the
			// flag is turned on, and the configured background again when it is turned off.
			final boolean enableHomeScreen = !Config
					.isHomeScreenBgEnable(ChangeBackgroundActivity.this);
			if (enableHomeScreen) {
				changeToDefaultBackground();
			} else {
				setBackgroundAccordingConfig();
			}
			disableHomeScreenCbBg(enableHomeScreen);
			sendBroadCastUpdateLockscreenBackground(this);

		} else if (v.getId() == R.id.btn_pick_wallpaper) {
			// Opens the wallpaper gallery without waiting for a result.
			MiscUtils.startActivity(this, GalleryActivity.class);
		} else if (v.getId() == R.id.btn_blur) {

			// Flips the stored blur flag and the checkbox; the preview is not redrawn here.
			Boolean b = !Config.isEnableBlurEffect(this);
			Config.toggleBlurEffect(this, b);
			mCbBlur.setChecked(b);
			sendBroadCastUpdateLockscreenBackground(this);

		} else if (v.getId() == R.id.btn_pick_livewallpaper
				&& v.getAlpha() == 1f) {
			startActivity(new Intent(this, LiveBackgroundGalleryActivity.class));

		} else if (v.getId() == R.id.btn_enable_livewallpaper) {
			// Turning live wallpaper on or off also re-dims or enables the live wallpaper picker
			// button.
			Boolean b = !Config.isEnableLiveWallpaper(this);
			Config.toggleEnableLiveWallpaper(this, b);
			mCbLiveWallpaper.setChecked(b);
			togglePickWallpaper(b);
			sendBroadCastUpdateLockscreenBackground(this);
		}
	}

	/**
	 * Lists R.array.liveWallpaperNames. Items 0 to 3 store the matching string resource as the GIF
	 * path and display the item text. Item 4 opens the file picker only when purchased. Any other
	 * case shows the upgrade toast. The broadcast is sent after every selection, even when nothing
	 * was stored.
	 */
	private void chooseLiveWallpaper(final Context c) {
		new MaterialDialog.Builder(c).title(R.string.live_wallpaper)
				.items(R.array.liveWallpaperNames)
				.itemsCallback(new MaterialDialog.ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						if (which == 0) {
							Config.saveFilePathGif(c,
									getString(R.string.tornado_storm));
							mTxtGifPath.setText(text);
						} else if (which == 1) {
							Config.saveFilePathGif(c,
									getString(R.string.night_stars));
							mTxtGifPath.setText(text);
						} else if (which == 2) {
							Config.saveFilePathGif(c,
									getString(R.string.couple));
							mTxtGifPath.setText(text);
						} else if (which == 3) {
							Config.saveFilePathGif(c,
									getString(R.string.waterfall));
							mTxtGifPath.setText(text);
						} else if (which == 4
								&& BillingHelper.isPurcharsed(c)) {

							pickFile();

						} else {
							Toast.makeText(c,
									R.string.please_upgrade_to_use_this_feature,
									Toast.LENGTH_LONG).show();
						}

						sendBroadCastUpdateLockscreenBackground(c);
					}
				}).positiveText(android.R.string.cancel).show();

	}

	private void pickFile() {
		Intent intent = new Intent();
		intent.setType("file/*.gif");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, FILE_PICKER_SELECT);

	}

	/**
	 * Stores b as the home-screen flag and mirrors it on the checkbox, so passing true turns the
	 * flag on.
	 */
	public void disableHomeScreenCbBg(boolean b) {
		Config.toggleHomeScreenBgEnable(this, b);
		mCbHomescreenBg.setChecked(b);
	}

	/**
	 * Invoke android image picker to pick image file.
	 */

	private void pickImage() {

		// Before KitKat the MediaStore picker is used, and from KitKat on a GET_CONTENT chooser is
		// used. Both report under the same request code, so the result handling is identical.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, IMAGE_PICKER_SELECT);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(Intent.createChooser(intent, "Select Picture"),
					IMAGE_PICKER_SELECT);
		}

	}

	/**
	 * Resolves the picked Uri to a path through HandlePickImageIntent. An empty path returns null,
	 * and so does the Google Photos branch, so callers must accept a null bitmap.
	 */
	public Bitmap getBitmapFromCameraData(Intent data, Context context)
			throws OutOfMemoryError, IOException, URISyntaxException {

		Uri selectedImage = data.getData();

		String picturePath = HandlePickImageIntent.getPath(context,
				selectedImage);
		if (!TextUtils.isEmpty(picturePath)) {

			// Google Photos URIs are loaded from a stream in the background and shown when ready,
			// so this branch returns null. A local photo is stored as the custom background and,
			// when it could be read and the app is purchased, copied into the gallery as the
			// selected wallpaper the lock screen shows.
			if (!HandlePickImageIntent.isGooglePhotosUri(selectedImage)) {
				Bitmap bitmap = BitmapUtils
						.createFromPath(context, picturePath);
				Config.setCustomBackgroundPath(context, picturePath);
				if (bitmap != null && BillingHelper.isPurcharsed(context)) {
					// The current time in milliseconds makes each saved copy a new file instead of
					// overwriting the previous pick.
					String imgPath = Config.getDefaultFilePath(context) + "/wallpaper" + System.currentTimeMillis() + ".png";
					if (MiscUtils.saveBitmapToFile(imgPath, bitmap) != null) {
						// The copy is recorded by its file URI and then made the selected
						// wallpaper, only after saveBitmapToFile returned non-null.
						ImageInfo info = new InitDataHelper(context).insertImageInfoIntoDb(new File(imgPath).toURI().toString(), true);
						Dbhelper.getInstance(context).updateSelectedWallpaper(info);
					}
				}

				return bitmap;
			} else {

				MiscUtils.logResult("ChangeBackgroud", "uri image "
						+ picturePath);
				// The resolved path is used as a URL and opened by loadImage(String).
				loadImage(picturePath);

			}
		}

		return null;
	}

	/**
	 * Opens the URL stream in the background and decodes it scaled to the screen size from
	 * DeviceUtils. Each listed failure is printed and yields null.
	 */
	private void loadImage(final String url) {
		new BaseTask.SimpleTask<Void, Bitmap>(this) {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				try {
					InputStream is = new URL(url).openStream();
					Point p = DeviceUtils.getScreenSize(getApplicationContext());
					return BitmapUtils.createFromInputStream(getApplicationContext(), is,
							p.x, p.y);
				} catch (MalformedURLException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					
					e.printStackTrace();
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}

				return null;

			}
		}.setCallback(new TaskCallBack.SimpleTaskCallback<Bitmap>() {

			@Override
			public void onSuccess(Bitmap result) {
				MiscUtils.logResult("ChangeBg", "bitmap null " + (result == null));
				// A failed load keeps the preview as it was.
				if (result != null) {
					mBackground.setImageBitmap(result);
				}

			}

			@Override
			public void onFail(Throwable exception) {

			}
		}).execute();
	}

	/**
	 * A null data intent throws NullPointerException, which only the outer catch handles. That
	 * path skips the home-screen reset and the broadcast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			MiscUtils.logResult("blur 3 " + requestCode + " result ok "
					+ (resultCode == RESULT_OK));
			if (requestCode == IMAGE_PICKER_SELECT && resultCode == RESULT_OK) {

				try {
					// bm is null for Google Photos picks and unreadable paths;
					// checkAndBlurBgIfNeed then returns without touching the preview.
					Bitmap bm = getBitmapFromCameraData(data, this);

					Drawable d = new BitmapDrawable(getResources(), bm);
					checkAndBlurBgIfNeed(this, d);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				// Runs even when decoding threw one of the caught errors, so any picked photo
				// turns the home-screen wallpaper flag off.
				disableHomeScreenCbBg(false);
				sendBroadCastUpdateLockscreenBackground(this);
			} else if (requestCode == FILE_PICKER_SELECT
					&& resultCode == RESULT_OK) {

				Uri uri = data.getData();
				MiscUtils.logResult("Uri " + uri.toString());
				// The broadcast goes out only when the file was accepted as a GIF.
				if (saveUriGifImage(uri)) {
					sendBroadCastUpdateLockscreenBackground(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	boolean saveUriGifImage(Uri uri) {

		boolean isOk = true;
		String path = uri.toString().replace("file://", "");
		if (path.contains(".gif")) {
			Config.setDefaultGifPath(this, path);
			mTxtGifPath.setText(path);
		} else {
			isOk = false;
			Toast.makeText(this, getString(R.string.donot_support_file_type),
					Toast.LENGTH_LONG).show();
		}

		return isOk;

	}

	/**
	 * Blurs the selected wallpaper through a Blur instance. When the callback gets a bitmap, it
	 * shows it in the preview and broadcasts; a null result changes nothing.
	 */
	private void blurImg() {
		Blur blur = new Blur();
		blur.blurCurrentImageAndSaveToSdcard(getApplicationContext(), Dbhelper
				.getInstance(getApplicationContext()).getSelectedWallpaper(),
				new MyDialog.IResponseResult() {

					@Override
					public void onResult(Object obj) {
						if (obj != null) {
							Drawable dd = new BitmapDrawable(
									getApplicationContext().getResources(),
									(Bitmap) obj);
							mBlurHelper.setBackground(dd, mBackground);
							sendBroadCastUpdateLockscreenBackground(getApplicationContext());
						}

					}
				});

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	private void checkAndBlurBgIfNeed(final Context c, final Drawable d) {
		// A Google Photos pick has no bitmap yet: loadImage shows it when it arrives.
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		if (bm == null) {
			return;
		}
		// The unblurred image is shown first, so the preview is not empty while the blur is
		// computed from the same bitmap.
		mBlurHelper.setBackground(d, mBackground);
		if (Config.isBlurEnable(c)) {
			mBlurHelper.blur(c, bm, mBackground, null);
		}
	}

	/**
	 * Sends a broadcast with only the action string and no extras.
	 */
	private void sendBroadCastUpdateLockscreenBackground(Context c) {
		c.sendBroadcast(new Intent("action_update_lockscreen_background"));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

}
