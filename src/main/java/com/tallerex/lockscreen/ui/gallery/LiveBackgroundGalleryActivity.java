package com.tallerex.lockscreen.ui.gallery;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.LocaleUtil;

/**
 * The live (GIF) background gallery: the saved GIFs (LiveGalleryLocalFragment) and the server's
 * GIFs (LiveGalleryOnlineFragment) on two pages. A finished download refreshes the local page.
 */
public class LiveBackgroundGalleryActivity extends FragmentActivity implements OnItemDownloaded {
	/** The folder of the saved GIFs; downloads land here and the local page lists it. */
	public static final String PATH_ANIMATED_BACKGROUND = Environment.getExternalStorageDirectory()
			+ "/LolipopLockscreenLiveWalls";

	ViewPager mPager;
	LiveGalleryLocalFragment mLocalFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocaleUtil.setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_pager);
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new LiveGalleryLocalFragment() : new LiveGalleryOnlineFragment();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object f = super.instantiateItem(container, position);
				if (position == 0) {
					mLocalFragment = (LiveGalleryLocalFragment) f;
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

	@Override
	public void onItemDownloaded(String path) {
		if (mLocalFragment != null && mLocalFragment.mAdapter != null) {
			mLocalFragment.updateChanges();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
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
