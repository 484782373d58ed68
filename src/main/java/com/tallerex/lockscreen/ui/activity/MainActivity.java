package com.tallerex.lockscreen.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.fragment.MainFragment;
import com.tallerex.lockscreen.model.DrawerMenuContents;
import com.tallerex.lockscreen.utils.LocaleUtil;
import com.tallerex.lockscreen.utils.MyDialog;

import java.util.List;
import java.util.Map;

/**
 * Launcher screen: hosts MainFragment and a drawer built from DrawerMenuContents. Drawer entries
 * are handled by position: 0 rate, 1 community, 2 redeem code (only while not purchased), then the
 * other apps.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	/** MiscUtils.startActivity(Activity, Class) starts UpgradeActivity with request code 0. */
	public static final int REQUEST_UPGRADE = 0;
	private static final int POSITION_RATE = 0;
	private static final int POSITION_REDEEM = 2;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private List<Map<String, ?>> mDrawerItems;
	/** Whether the drawer as built holds the redeem entry; later entries shift by one without it. */
	private boolean mHasRedeem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied before the content so every text uses it.
		LocaleUtil.setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		mDrawerList.setOnItemClickListener(this);
		initDrawer();
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}
		// A restored activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commit();
		}
	}

	private void initDrawer() {
		mHasRedeem = !BillingHelper.isPurcharsed(this);
		mDrawerItems = new DrawerMenuContents(this).getItems();
		mDrawerList.setAdapter(new SimpleAdapter(this, mDrawerItems, R.layout.item_drawer,
				new String[] { DrawerMenuContents.FIELD_TITLE, DrawerMenuContents.FIELD_ICON },
				new int[] { R.id.txt_title, R.id.img_icon }));
	}

	/**
	 * Rebuilds the drawer and the main screen, so a changed purchase state shows.
	 */
	public void refresh() {
		initDrawer();
		getFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commitAllowingStateLoss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mDrawerLayout.closeDrawer(mDrawerList);
		// Without the redeem entry every entry after community sits one position higher.
		int entry = (!mHasRedeem && position >= POSITION_REDEEM) ? position + 1 : position;
		if (entry == POSITION_RATE) {
			openStore("details?id=" + getPackageName());
		} else if (entry == POSITION_REDEEM) {
			MyDialog.showDialogRedeemCode(this, new MyDialog.IResponseResult() {
				@Override
				public void onResult(Object obj) {
					refresh();
				}
			});
		} else {
			searchStore((String) mDrawerItems.get(position).get(DrawerMenuContents.FIELD_TITLE));
		}
	}

	/**
	 * Opens the store on the new lollipop lockscreen app.
	 */
	public void openLollipoplockscreen() {
		searchStore(getString(R.string.new_lollipop_lockscreen));
	}

	private void searchStore(String title) {
		openStore("search?q=" + Uri.encode(title));
	}

	/**
	 * Opens the store app at the given path, or the store's web page when no store app is there.
	 */
	private void openStore(String path) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + path)));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UpgradeActivity closes with RESULT_OK once the purchase is recorded.
		if (requestCode == REQUEST_UPGRADE && resultCode == RESULT_OK) {
			refresh();
		}
	}
}
