package com.tallerex.lockscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on its Robolectric host (not part of the test suite): the host creates
 * LockScreenApplication from the manifest, the store's billing service stand-in is registered
 * (nothing bought), the manifest's MAIN/LAUNCHER activity is started and its window is written to
 * launcher.png, then the drawer is opened from the action bar's home button and the window is
 * written to launcher-drawer.png, both under ${build.dir} (default target/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestStore.install(false);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		write(activity, "launcher.png");

		shadowOf(activity).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		write(activity, "launcher-drawer.png");
	}

	private static void write(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("build.dir", "target"));
		dir.mkdirs();
		File out = new File(dir, name);
		FileOutputStream fos = new FileOutputStream(out);
		try {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
		} finally {
			fos.close();
		}
		System.out.println("StartApp wrote " + out.getAbsolutePath());
	}
}
