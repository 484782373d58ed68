package com.tallerex.lockscreen.ui.gallery;

import android.app.ActionBar;
import android.os.Bundle;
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
 * Base of the two gallery screens: a local page and an online page in a pager, with an up button.
 * Activity results of the pages' pickers reach them through FragmentActivity; permission results,
 * which PermissionUtils asks for on the activity, are passed on here.
 */
public abstract class GalleryPagerActivity extends FragmentActivity {
	ViewPager mPager;
	/** The local page, also when the fragment manager restores it. */
	Fragment mLocalPage;

	/** The page at position 0 (local) or 1 (online). */
	abstract Fragment createPage(int position);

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
				return createPage(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Also reached for fragments restored by the fragment manager.
				Object f = super.instantiateItem(container, position);
				if (position == 0) {
					mLocalPage = (Fragment) f;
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
