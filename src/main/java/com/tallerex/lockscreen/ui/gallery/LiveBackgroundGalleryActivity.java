package com.tallerex.lockscreen.ui.gallery;

import android.os.Environment;
import android.support.v4.app.Fragment;

/**
 * The live (GIF) background gallery: the saved GIFs (LiveGalleryLocalFragment) and the server's
 * GIFs (LiveGalleryOnlineFragment) on two pages. A finished download refreshes the local page.
 */
public class LiveBackgroundGalleryActivity extends GalleryPagerActivity implements OnItemDownloaded {
	/** The folder of the saved GIFs; downloads land here and the local page lists it. */
	public static final String PATH_ANIMATED_BACKGROUND = Environment.getExternalStorageDirectory()
			+ "/LolipopLockscreenLiveWalls";

	@Override
	Fragment createPage(int position) {
		return position == 0 ? new LiveGalleryLocalFragment() : new LiveGalleryOnlineFragment();
	}

	@Override
	public void onItemDownloaded(String path) {
		LiveGalleryLocalFragment local = (LiveGalleryLocalFragment) mLocalPage;
		if (local != null && local.mAdapter != null) {
			local.updateChanges();
		}
	}
}
