/*
 * Robolectric tests for the wallpaper gallery, online wallpapers, live GIF backgrounds and the
 * change-background screen, checked through the database, broadcasts, toasts, files on disk and
 * bitmap pixels. Before each test a local `WallpaperServer` is started on a free port and serves
 * its default folder; its URL is written to the preference the app reads. `Dbhelper`'s cached
 * instance is cleared before and after each test, so every test works on a fresh database.
 * Activities are opened directly or through a change-background row via `open`, fragments are
 * found by class, and each grid click idles the main looper before the assertions run.
 */
package com.tallerex.lockscreen.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.TestStore;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.ui.activity.ChangeBackgroundActivity;
import com.tallerex.lockscreen.ui.activity.GalleryPickerActivity;
import com.tallerex.lockscreen.lockscreen.LockScreenTest;
import com.tallerex.lockscreen.ui.activity.LockscreenActivity;
import com.tallerex.lockscreen.ui.gallery.GalleryActivity;
import com.tallerex.lockscreen.ui.gallery.GalleryLocalFragment;
import com.tallerex.lockscreen.ui.gallery.GalleryOnlineFragment;
import com.tallerex.lockscreen.ui.gallery.LiveBackgroundGalleryActivity;
import com.tallerex.lockscreen.ui.gallery.LiveGalleryLocalFragment;
import com.tallerex.lockscreen.ui.gallery.LiveGalleryOnlineFragment;
import com.tallerex.lockscreen.ui.view.LockScreenView;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.ActionModeHelper;
import com.tallerex.lockscreen.utils.Blur;
import com.tallerex.lockscreen.utils.InitDataHelper;
import com.tallerex.lockscreen.utils.PermissionUtils;
import com.tallerex.lockscreen.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import wallpaperserver.WallpaperServer;

/** The gallery, online wallpapers, live backgrounds and the change-background screen. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * The action tests look for among all broadcasts after a wallpaper, GIF or blur change; `sent`
	 * matches it exactly.
	 */
	private static final String UPDATE = "action_update_lockscreen_background";
	private Application app;
	private WallpaperServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Also cleared before the test, so an instance left by another test class is not reused.
		resetDb();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Both storage permissions are granted up front, so code that checks them goes ahead
		// without a runtime request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		server = new WallpaperServer(0, new File(WallpaperServer.DEFAULT_FOLDER)).start();
		PrefUtils.setStringPreference(app, "PREF_WALLPAPER_SERVER_URL", "http://localhost:" + server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		// Stops whichever server is current; the failure test restarts one at its end, so there is
		// always one to stop.
		server.stop();
		resetDb();
	}

	/** Dbhelper caches one instance in a static field; each test gets its own database. */
	private static void resetDb() throws Exception {
		// Sets the static field `mDbHelper` to null by reflection, so the next `getInstance` call
		// builds a new helper.
		Field f = Dbhelper.class.getDeclaredField("mDbHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private Dbhelper db() {
		// Goes through `getInstance` on each call, so it returns the same instance the app code
		// under test uses.
		return Dbhelper.getInstance(app);
	}

	private ChangeBackgroundActivity changeBackground() {
		return Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
	}

	/** Clicks a row of the change-background screen and starts the activity it asked for. */
	private <T extends Activity> T open(Activity from, int rowId, Class<T> cls) {
		// The started intent is passed into the built activity, so extras set by the row reach it
		// just as they would on a device.
		from.findViewById(rowId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return a;
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
		// Returns the first fragment of the class in the support fragment manager; the test fails
		// if none is attached.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return (F) f;
		}
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}

	private static GridView grid(Fragment f) {
		return (GridView) f.getView().findViewById(R.id.list);
	}

	private static void click(GridView g, int pos) {
		// No cell view is passed, only the position, which also serves as the id.
		g.performItemClick(null, pos, pos);
		idle();
	}

	/** A photo on the device, as a picker hands it back. */
	private Intent pickedPhoto() throws Exception {
		// Copies the bundled `wallpaper_1.jpg` into the cache dir as `camera.jpg`, overwriting any
		// earlier copy. The relative path assumes the tests run from the module directory.
		File f = new File(app.getCacheDir(), "camera.jpg");
		Files.copy(new File("src/main/assets/wallpaper_1.jpg").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new Intent().setData(Uri.fromFile(f));
	}

	private static boolean sent(Application app, String action) {
		// Scans every broadcast since the start of the test, or since the last
		// `clearBroadcastIntents` call.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	private static int assetWallpapers() {
		// Counts the asset files matching `wallpaper_*.jpg`, e.g. `wallpaper_1.jpg` counts and
		// `wallpaper_1.png` does not; this is the number of built-ins the gallery is expected to
		// list.
		return new File("src/main/assets").list((d, n) -> n.startsWith("wallpaper_") && n.endsWith(".jpg")).length;
	}

	// ---- the gallery ----

	@Test
	public void galleryListsBuiltInsChoosesAndAddsAPaidPicture() throws Exception {
		TestStore.register(true);
		GalleryActivity a = open(changeBackground(), R.id.btn_pick_wallpaper, GalleryActivity.class);
		GalleryLocalFragment local = fragment(a, GalleryLocalFragment.class);
		GridView g = grid(local);
		int builtIn = assetWallpapers();
		assertEquals(builtIn, g.getAdapter().getCount());
		float density = app.getResources().getDisplayMetrics().density;
		// Cells are 160 dp tall, so at density 1.0 a cell is 160 px and at 2.0 it is 320 px.
		assertEquals("cells keep their layout height", Math.round(160 * density), g.getChildAt(0).getHeight());
		assertNotNull("the first start selects a wallpaper", db().getSelectedWallpaper());
		// Stored paths may carry a "file:" prefix, which is stripped to get a filesystem path.
		assertTrue(new File(db().getSelectedWallpaper().getImagePath().replace("file:", "")).exists());

		click(g, 0);
		ImageInfo first = (ImageInfo) g.getAdapter().getItem(0);
		assertEquals(first.getId(), db().getSelectedWallpaper().getId());
		assertTrue(sent(app, UPDATE));

		local.getView().findViewById(R.id.fabbutton).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, pickedPhoto());
		idle();
		// Receiving the chosen photo adds exactly one cell and one row after the built-ins.
		assertEquals(builtIn + 1, g.getAdapter().getCount());
		assertEquals(builtIn + 1, db().getAllWallpaper().size());
		ImageInfo added = db().getAllWallpaper().get(builtIn);
		// The added row sits at index `builtIn`, after the built-ins, and its path lies in the
		// default wallpaper folder.
		assertTrue(added.getImagePath().contains(new File(InitDataHelper.DEFAULT_FOLDER_PATH).getName()));
		assertTrue(new File(added.getImagePath().replace("file:", "")).exists());
	}

	@Test
	public void deletingEverythingKeepsOneSelectedWallpaperAndAddingNeedsPurchase() {
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		GalleryLocalFragment local = fragment(a, GalleryLocalFragment.class);
		GridView g = grid(local);
		int n = g.getAdapter().getCount();

		// unpaid: the add button only asks for the upgrade
		local.getView().findViewById(R.id.fabbutton).performClick();
		// Without the store registration, no activity for result is started at all.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(app.getString(R.string.please_upgrade_to_use_this_feature), ShadowToast.getTextOfLatestToast());

		// The menu item switches the fragment into remove mode, and grid clicks then mark rows
		// instead of choosing a wallpaper.
		shadowOf(a).clickMenuItem(R.id.remove_selected);
		assertTrue(local.mActionMode.isEnable());
		for (int i = 0; i < n; i++) click(g, i);
		assertEquals("clicks in remove mode keep the selection", 1, countSelected());
		// The action item is sent straight to the helper with a `RoboMenuItem`, since no real
		// action-mode menu exists here.
		local.mActionMode.onActionItemClicked(null, new RoboMenuItem(R.id.remove_selected));
		idle();

		assertEquals(1, db().getAllWallpaper().size());
		assertEquals(1, g.getAdapter().getCount());
		// Removing every row leaves one behind, reports it by toast, keeps that row selected and
		// ends remove mode.
		assertEquals(app.getString(R.string.you_must_have_at_least_wallpaper), ShadowToast.getTextOfLatestToast());
		ImageInfo kept = db().getSelectedWallpaper();
		assertNotNull(kept);
		assertEquals(db().getAllWallpaper().get(0).getId(), kept.getId());
		assertFalse(local.mActionMode.isEnable());
	}

	private int countSelected() {
		int c = 0;
		for (ImageInfo i : db().getAllWallpaper()) if (i.isSelected()) c++;
		return c;
	}

	@Test
	public void builtInsGoToStorageWhenTheirFolderCannotBeMade() throws Exception {
		// the folder's parent is a file, so the folder cannot be made; the storage root is writable
		File parent = new File(InitDataHelper.DEFAULT_FOLDER_PATH).getParentFile();
		// The real parent folder is moved aside to a sibling with ".away" appended, and an empty
		// file takes its name, so creating the default folder fails.
		File away = new File(parent.getPath() + ".away");
		parent.mkdirs();
		assertTrue(parent.renameTo(away) && parent.createNewFile());
		// A fresh temporary directory stands as external storage, so the built-ins get a writable
		// place.
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage"));
		try {
			Robolectric.buildActivity(GalleryActivity.class).setup();
			idle();
			assertEquals(assetWallpapers(), db().getAllWallpaper().size());
			for (ImageInfo i : db().getAllWallpaper()) {
				// A non-zero length shows each built-in was actually written to storage, not just
				// recorded in the database.
				assertTrue(i.getImagePath(), new File(i.getImagePath().replace("file:", "")).length() > 0);
			}
		} finally {
			// Removes the placeholder file and moves the real folder back, even when an assertion
			// fails.
			parent.delete();
			away.renameTo(parent);
		}
	}

	@Test
	public void thePickerRemovesTheRowOfAWallpaperWhoseFileIsGone() throws Exception {
		changeBackground(); // the built-ins
		// Inserts a row pointing to a cache file that does not exist; `toURI` gives a "file:"
		// string path.
		long gone = new InitDataHelper(app).insertImageInfoIntoDb(new File(app.getCacheDir(), "gone.png").toURI().toString()).getId();
		int n = db().getAllWallpaper().size();
		GalleryPickerActivity a = Robolectric.buildActivity(GalleryPickerActivity.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.remove_selected);
		// The inserted row is the newest, so it is at the last index, n - 1.
		click((GridView) a.findViewById(R.id.list), n - 1);
		// The picker's action-mode helper is private, so it is reached by reflection to send the
		// remove item.
		Field f = GalleryPickerActivity.class.getDeclaredField("mActionMode");
		f.setAccessible(true);
		((ActionModeHelper) f.get(a)).onActionItemClicked(null, new RoboMenuItem(R.id.remove_selected));
		assertEquals(n - 1, db().getAllWallpaper().size());
		for (ImageInfo i : db().getAllWallpaper()) assertFalse(i.getId() == gone);
	}

	// ---- online wallpapers ----

	@Test
	public void onlinePhotoDownloadsWithProgressIntoTheLocalGallery() {
		// The controller is kept so the activity can later be driven through pause, stop and
		// destroy during a download.
		ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class).setup();
		GalleryActivity a = c.get();
		idle();
		GridView online = grid(fragment(a, GalleryOnlineFragment.class));
		GridView local = grid(fragment(a, GalleryLocalFragment.class));
		// The online grid lists one cell per file in the server's photos folder.
		assertEquals(new File(WallpaperServer.DEFAULT_FOLDER, "photos").list().length, online.getAdapter().getCount());
		int before = local.getAdapter().getCount();

		click(online, 40); // the last free one
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// With `AsyncTask` running inline, the download has finished by now: the progress reached
		// 100 and the dialog is dismissed.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(before + 1, local.getAdapter().getCount());
		assertEquals(before + 1, db().getAllWallpaper().size());
		String path = db().getAllWallpaper().get(before).getImagePath().replace("file:", "");
		assertTrue(new File(path).length() > 0);

		// leaving the screen while a download runs ends it quietly
		online.performItemClick(null, 0, 0);
		c.pause().stop().destroy();
		idle();
		assertEquals(before + 1, db().getAllWallpaper().size());
	}

	@Test
	public void pastTheFreeLimitUnpaidShowsUpgradeAndNoServerShowsTheErrorToast() throws Exception {
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		int before = db().getAllWallpaper().size();
		// This cell is past the free limit, so an upgrade dialog opens instead of a download, and
		// its positive button starts the upgrade screen.
		click(grid(fragment(a, GalleryOnlineFragment.class)), 41);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MaterialDialog && d.isShowing());
		((MaterialDialog) d).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
		assertEquals("com.tallerex.lockscreen.ui.activity.UpgradeActivity",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, db().getAllWallpaper().size());

		// a download that fails leaves no file behind
		server.stop();
		// The folder listing is taken before the failing download, so the equal arrays afterwards
		// show no file was left.
		String[] files = new File(InitDataHelper.DEFAULT_FOLDER_PATH).list();
		click(grid(fragment(a, GalleryOnlineFragment.class)), 0);
		assertArrayEquals(files, new File(InitDataHelper.DEFAULT_FOLDER_PATH).list());
		// A fresh gallery loading the online list with no server reports the failure as the toast.
		Robolectric.buildActivity(GalleryActivity.class).setup();
		idle();
		assertEquals(app.getString(R.string.cannot_load_image), ShadowToast.getTextOfLatestToast());
		// A new server is started so `tearDown` has one to stop.
		server = new WallpaperServer(0, new File(WallpaperServer.DEFAULT_FOLDER)).start();
	}

	// ---- live backgrounds ----

	@Test
	public void liveBackgroundDownloadsAGifAndTheChosenOneIsWhatTheLockScreenPlays() throws Exception {
		ChangeBackgroundActivity cb = changeBackground();
		cb.findViewById(R.id.btn_pick_livewallpaper).performClick();
		assertNull("the picker is dimmed while live background is off", shadowOf(cb).getNextStartedActivity());
		cb.findViewById(R.id.btn_enable_livewallpaper).performClick();
		assertTrue(Config.isEnableLiveWallpaper(app));
		assertTrue(((CheckBox) cb.findViewById(R.id.cb_enable_livewallpaper)).isChecked());

		LiveBackgroundGalleryActivity a = open(cb, R.id.btn_pick_livewallpaper, LiveBackgroundGalleryActivity.class);
		GridView local = grid(fragment(a, LiveGalleryLocalFragment.class));
		GridView online = grid(fragment(a, LiveGalleryOnlineFragment.class));
		int before = local.getAdapter().getCount();
		// The online grid lists one cell per file in the server's gifs folder.
		assertEquals(new File(WallpaperServer.DEFAULT_FOLDER, "gifs").list().length, online.getAdapter().getCount());

		click(online, 4); // past the free GIFs
		assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		// Choosing a free GIF downloads it into the local grid as one more cell.
		click(online, 3);
		assertEquals(before + 1, local.getAdapter().getCount());

		// The broadcast list is cleared, so the `UPDATE` check below can only pass through the
		// local click.
		shadowOf(app).clearBroadcastIntents();
		// Index `before` is the GIF just downloaded, the first cell after the earlier ones.
		click(local, before);
		String gif = Config.getDefaultGifPath(app);
		// The chosen GIF is stored as a path under the animated-background folder and names a
		// non-empty file.
		assertTrue(gif.startsWith(LiveBackgroundGalleryActivity.PATH_ANIMATED_BACKGROUND) && new File(gif).length() > 0);
		assertTrue(sent(app, UPDATE));
		assertEquals(gif, ((TextView) changeBackground().findViewById(R.id.txt_gif_path)).getText().toString());

		// a GIF readable only once storage access is granted shows up after the grant
		Files.copy(new File(gif).toPath(), new File(gif + ".later.gif").toPath());
		a.onRequestPermissionsResult(PermissionUtils.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(before + 2, local.getAdapter().getCount());
	}

	// ---- the change-background screen ----

	@Test
	public void homeScreenBlurStrengthAndDevicePhotoReachTheLockScreen() throws Exception {
		TestStore.register(true);
		ChangeBackgroundActivity a = changeBackground();
		// The home-screen row toggles its setting and its check box together.
		a.findViewById(R.id.launcher_wall).performClick();
		assertTrue(Config.isHomeScreenBgEnable(app));
		assertTrue(((CheckBox) a.findViewById(R.id.cb_launcher_bg)).isChecked());

		a.findViewById(R.id.btn_blur).performClick();
		assertTrue(Config.isEnableBlurEffect(app));
		assertTrue(((CheckBox) a.findViewById(R.id.cb_blur)).isChecked());
		assertTrue(sent(app, UPDATE));

		a.findViewById(R.id.btn_pick_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Intent photo = pickedPhoto();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, photo);
		idle();
		// The photo is decoded with `createFromPath`, the same way the app decodes it, so the
		// pixel comparison with the preview is exact.
		Bitmap picked = BitmapUtils.createFromPath(app, photo.getData().getPath());
		assertArrayEquals("the preview shows the picked photo", pixels(picked), pixels(preview(a)));
		assertFalse("a picked photo replaces the home-screen wallpaper", Config.isHomeScreenBgEnable(app));
		ImageInfo selected = db().getSelectedWallpaper();
		assertTrue(selected.getImagePath().contains(new File(InitDataHelper.DEFAULT_FOLDER_PATH).getName()));
		// The picked photo becomes the newest wallpaper row and the selected one.
		assertEquals(selected.getId(), db().getAllWallpaper().get(db().getAllWallpaper().size() - 1).getId());

		SeekBar sb = (SeekBar) a.findViewById(R.id.sb_blur);
		sb.setProgress(50);
		// `setProgress` alone does not store anything; the strength is saved when tracking stops,
		// here at progress 50 giving radius 10.
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		idle();
		assertEquals(10, Config.getBlurCircle(app));
		// the blurred copy is remade, and each lock screen remakes a missing one, with the slider's radius
		String src = selected.getImagePath().replace("file:", "");
		// The blurred copy's path comes from the source path via `getBlurImagePath`.
		File copy = new File(Blur.getBlurImagePath(selected.getImagePath(), false));
		assertBlurredAt(10, src, copy);
		// The copy is deleted before each screen is built, so every following check needs a copy
		// remade by that screen.
		assertTrue(copy.delete());
		Robolectric.buildActivity(LockscreenActivity.class).setup();
		assertBlurredAt(10, src, copy);
		assertTrue(copy.delete());
		new LockScreenView(app);
		assertBlurredAt(10, src, copy);
		assertEquals("the slider shows the stored strength back", 50,
				((SeekBar) changeBackground().findViewById(R.id.sb_blur)).getProgress());

		// a lock screen shows the copy remade at a new strength, not the one it loaded before
		LockScreenTest.background(Robolectric.buildActivity(LockscreenActivity.class).setup().get());
		sb.setProgress(70);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		idle();
		// Progress 70 stores radius 15, and the copy is remade at that radius.
		assertBlurredAt(15, src, copy);
		assertArrayEquals(pixels(BitmapFactory.decodeFile(copy.getPath())),
				pixels(LockScreenTest.background(Robolectric.buildActivity(LockscreenActivity.class).setup().get())));
		// with blur on, a picked photo shows blurred at the slider's strength
		a.findViewById(R.id.btn_pick_gallery).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
		idle();
		// The new pick is previewed as the fast blur of the decoded photo at radius 15.
		assertArrayEquals(pixels(Blur.fastblur(app, picked, 15)), pixels(preview(a)));

		// at the slider's low end the preview shows the picture unblurred
		sb.setProgress(5);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		idle();
		// At progress 5 the preview matches the unblurred background that
		// `getBackgroundResAccordingSettings` returns.
		assertArrayEquals(pixels(((BitmapDrawable) Config.getBackgroundResAccordingSettings(app)).getBitmap()),
				pixels(preview(a)));
	}

	private static Bitmap preview(Activity a) {
		// Fails if the background view holds anything but a `BitmapDrawable`.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_background)).getDrawable()).getBitmap();
	}

	/** The copy is the source blurred at this radius, not at the fallback 20. */
	private void assertBlurredAt(int radius, String src, File copy) {
		// The source is decoded fresh, so the expected blur does not depend on any bitmap the app
		// cached.
		Bitmap bm = BitmapFactory.decodeFile(src);
		int[] got = pixels(BitmapFactory.decodeFile(copy.getPath()));
		assertArrayEquals(pixels(Blur.fastblur(app, bm, radius)), got);
		assertFalse(Arrays.equals(pixels(Blur.fastblur(app, bm, 20)), got));
	}

	private static int[] pixels(Bitmap b) {
		// Fills a row-major array with a stride of one row, e.g. a 4×3 bitmap gives 12 ints, so
		// two bitmaps compare equal only if their size and every pixel match.
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	@Test
	public void blurStrengthAndGalleryCopyOfAPickedPhotoNeedPurchase() throws Exception {
		ChangeBackgroundActivity a = changeBackground();
		int wallpapers = db().getAllWallpaper().size();
		a.findViewById(R.id.btn_pick_gallery).performClick();
		Intent photo = pickedPhoto();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
		idle();
		// Without a purchase, the picked photo is kept only as the custom background path and adds
		// no gallery row.
		assertEquals(wallpapers, db().getAllWallpaper().size());
		assertEquals(photo.getData().getPath(), Config.getCustomBackgroundPath(app));

		SeekBar sb = (SeekBar) a.findViewById(R.id.sb_blur);
		sb.setProgress(70);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		// The unpaid slider is set back to 0, stores radius 0 and shows the upgrade toast.
		assertEquals(0, sb.getProgress());
		assertEquals(0, Config.getBlurCircle(app));
		assertEquals(app.getString(R.string.please_upgrade_to_use_this_feature), ShadowToast.getTextOfLatestToast());
	}
}
