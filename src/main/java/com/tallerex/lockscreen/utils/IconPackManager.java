/*
 * Lists the installed launcher icon packs by asking the package manager which activities handle
 * each theme action, and turns an app's package name into a bitmap from one chosen pack.
 * getAvailableIconPacks builds the package-to-pack map once per manager and caches it. Each
 * IconPack parses its appfilter XML only on its first icon request, looks up a drawable name by
 * the app's launcher component and, failing that, by any component of the package, then renders
 * that drawable to a bitmap. Every miss along this path returns the caller's fallback bitmap.
 */
package com.tallerex.lockscreen.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the installed launcher icon packs and reads app icons from them through the pack's
 * appfilter (component to drawable name).
 */
public class IconPackManager {
	/** Actions icon packs declare for the launchers that support them. */
	private static final String[] THEME_ACTIONS = { "org.adw.launcher.THEMES",
			"com.gau.go.launcherex.theme" };

	/**
	 * The single cached manager; getInstance replaces it when a call brings a different
	 * application context.
	 */
	private static IconPackManager sInstance;
	private Context mContext;
	private HashMap<String, IconPack> mIconPacks;

	private IconPackManager(Context context) {
		mContext = appContext(context);
	}

	/**
	 * Keeps the given context when getApplicationContext returns null, so mContext is never set to
	 * null by this step.
	 */
	private static Context appContext(Context context) {
		return context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	/** One manager per application. */
	public static synchronized IconPackManager getInstance(Context context) {
		// Compares by reference, so the same application always gets the same manager and the
		// cached pack list with it.
		if (sInstance == null || sInstance.mContext != appContext(context)) {
			sInstance = new IconPackManager(context);
		}
		return sInstance;
	}

	/**
	 * Installed packs keyed by package name. The list is read once and kept; forceReload reads it
	 * again.
	 */
	public HashMap<String, IconPack> getAvailableIconPacks(boolean forceReload) {
		// A forced reload builds new IconPack objects, so every appfilter parsed before is dropped
		// and read again on the next lookup.
		if (mIconPacks == null || forceReload) {
			HashMap<String, IconPack> packs = new HashMap<String, IconPack>();
			PackageManager pm = mContext.getPackageManager();
			for (String action : THEME_ACTIONS) {
				List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(action),
						PackageManager.GET_META_DATA);
				for (ResolveInfo ri : infos) {
					String pkg = ri.activityInfo.packageName;
					// A package that answers both actions is listed once, under the action that
					// comes first in THEME_ACTIONS.
					if (packs.containsKey(pkg))
						continue;
					IconPack ip = new IconPack();
					ip.packageName = pkg;
					// The package may be gone between the query and this lookup; the resolved
					// activity's own label is used instead.
					try {
						ip.name = pm.getApplicationLabel(
								pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString();
					} catch (PackageManager.NameNotFoundException e) {
						ip.name = String.valueOf(ri.loadLabel(pm));
					}
					packs.put(pkg, ip);
				}
			}
			// Assigned only after the whole map is built, so a caller never gets a half-filled map
			// from this method.
			mIconPacks = packs;
		}
		return mIconPacks;
	}

	public class IconPack {
		public String packageName;
		public String name;

		private boolean mLoaded = false;
		/** appfilter component ("ComponentInfo{pkg/cls}") to drawable name */
		private HashMap<String, String> mPackagesDrawables = new HashMap<String, String>();
		private Resources mIconPackRes;

		private void load() {
			// Set before parsing, so a pack without an appfilter, or one whose parse fails, is not
			// parsed again on every later icon request.
			mLoaded = true;
			try {
				mIconPackRes = mContext.getPackageManager().getResourcesForApplication(packageName);
				int id = mIconPackRes.getIdentifier("appfilter", "xml", packageName);
				// mIconPackRes is already set here, so lookups go on with an empty map and end
				// with the fallback.
				if (id == 0)
					return;
				XmlPullParser xpp = mIconPackRes.getXml(id);
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG && "item".equals(xpp.getName())) {
						String component = xpp.getAttributeValue(null, "component");
						String drawable = xpp.getAttributeValue(null, "drawable");
						// The first item for a component wins; later items naming the same
						// component are ignored.
						if (component != null && drawable != null
								&& !mPackagesDrawables.containsKey(component))
							mPackagesDrawables.put(component, drawable);
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				// Parsing stops at the first exception and keeps the entries already read; if the
				// resources could not be opened, mIconPackRes stays null.
				e.printStackTrace();
			}
		}

		/**
		 * The pack's icon for the app (its launcher component first, else any of its components),
		 * or fallback when the pack has none.
		 */
		public Bitmap getIconForPackage(String appPackageName, Bitmap fallback) {
			if (!mLoaded)
				load();
			// A null mIconPackRes means the pack's resources could not be opened.
			if (mIconPackRes == null || appPackageName == null)
				return fallback;

			String drawable = null;
			Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(appPackageName);
			if (launch != null && launch.getComponent() != null) {
				ComponentName cn = launch.getComponent();
				// Keys follow the appfilter form, e.g. component com.example/com.example.Main
				// gives "ComponentInfo{com.example/com.example.Main}".
				drawable = mPackagesDrawables.get("ComponentInfo{" + cn.getPackageName() + "/"
						+ cn.getClassName() + "}");
			}
			if (drawable == null) {
				// The trailing slash keeps package "com.a" from matching entries of "com.ab"; if
				// several components match, HashMap order decides which one is used.
				String prefix = "ComponentInfo{" + appPackageName + "/";
				for (Map.Entry<String, String> e : mPackagesDrawables.entrySet()) {
					if (e.getKey().startsWith(prefix)) {
						drawable = e.getValue();
						break;
					}
				}
			}
			if (drawable == null)
				return fallback;
			Bitmap bm = loadBitmap(drawable);
			return bm == null ? fallback : bm;
		}

		@SuppressWarnings("deprecation")
		private Bitmap loadBitmap(String drawableName) {
			// The name is resolved in the pack's own package, not in this app.
			int id = mIconPackRes.getIdentifier(drawableName, "drawable", packageName);
			if (id == 0)
				return null;
			try {
				Drawable d = mIconPackRes.getDrawable(id);
				if (d instanceof BitmapDrawable)
					return ((BitmapDrawable) d).getBitmap();
				// Drawables without an intrinsic size report -1, so each side is raised to at
				// least 1 pixel before the bitmap is created.
				int w = Math.max(1, d.getIntrinsicWidth());
				int h = Math.max(1, d.getIntrinsicHeight());
				Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bm);
				d.setBounds(0, 0, w, h);
				d.draw(canvas);
				return bm;
			} catch (Resources.NotFoundException e) {
				return null;
			}
		}
	}
}
