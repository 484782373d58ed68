package com.tallerex.lockscreen.ui.gallery;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.utils.InitDataHelper;
import com.tallerex.lockscreen.utils.LocaleUtil;

/**
 * The wallpaper gallery: the stored wallpapers (GalleryLocalFragment) and the server's photos
 * (GalleryOnlineFragment) on two pages. Activity results of the fragments' pickers reach them
 * through FragmentActivity; permission results, which PermissionUtils asks for on the activity,
 * are passed on here.
 */
public class GalleryActivity extends FragmentActivity {
	ViewPager mPager;
	GalleryLocalFragment mLocalFragment;
	GalleryOnlineFragment mOnlineFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocaleUtil.setLocale(this);
		super.onCreate(savedInstanceState);
		// The gallery's first start copies the bundled wallpapers into the gallery and selects one.
		new InitDataHelper(this).initAssetWallpaper();
		setContentView(R.layout.activity_gallery_pager);
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new GalleryLocalFragment() : new GalleryOnlineFragment();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Also reached for fragments restored by the fragment manager.
				Object f = super.instantiateItem(container, position);
				if (position == 0) {
					mLocalFragment = (GalleryLocalFragment) f;
				} else {
					mOnlineFragment = (GalleryOnlineFragment) f;
				}
				return f;
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.gallery_local : R.string.gallery_online);
			}
		});
	}

	/** A wallpaper downloaded by the online page joins the local list. */
	public void addNewImageInfo(ImageInfo info) {
		if (mLocalFragment != null && mLocalFragment.mAdapter != null && info != null) {
			mLocalFragment.mAdapter.add(info);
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
			if (mLocalFragment != null) {
				mLocalFragment.mActionMode.startActionMode();
				mLocalFragment.onRemoveMenuClicked();
			}
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f != null) {
				f.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
}
