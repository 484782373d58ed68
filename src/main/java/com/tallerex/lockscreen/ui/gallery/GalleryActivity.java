package com.tallerex.lockscreen.ui.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.utils.InitDataHelper;

/**
 * The wallpaper gallery: the stored wallpapers (GalleryLocalFragment) and the server's photos
 * (GalleryOnlineFragment) on two pages.
 */
public class GalleryActivity extends GalleryPagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The gallery's first start copies the bundled wallpapers into the gallery and selects one.
		new InitDataHelper(this).initAssetWallpaper();
		super.onCreate(savedInstanceState);
	}

	@Override
	Fragment createPage(int position) {
		return position == 0 ? new GalleryLocalFragment() : new GalleryOnlineFragment();
	}

	/** A wallpaper downloaded by the online page joins the local list. */
	public void addNewImageInfo(ImageInfo info) {
		GalleryLocalFragment local = (GalleryLocalFragment) mLocalPage;
		if (local != null && local.mAdapter != null && info != null) {
			local.mAdapter.add(info);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_gallery, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.remove_selected) {
			// Removing works on the local page: show it and start its action mode.
			mPager.setCurrentItem(0);
			GalleryLocalFragment local = (GalleryLocalFragment) mLocalPage;
			if (local != null) {
				local.mActionMode.startActionMode();
				local.onRemoveMenuClicked();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
