/*
 * Builds the navigation drawer's rows as maps, each holding a title string under FIELD_TITLE and a
 * drawable resource id under FIELD_ICON, in display order. A separate class table maps a position
 * to an activity class through getActivity, and getPosition maps back. The constructor builds the
 * row list once, so the rows reflect the purchase state at that moment.
 */
package com.tallerex.lockscreen.model;

import android.content.Context;

import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerMenuContents {
	
	public static final String FIELD_ICON = "icon";
    public static final String FIELD_TITLE = "title";

	private Class[] activities;
	/**
	 * Titles are Strings and icons are Integers, so the map values use a wildcard type.
	 */
	private ArrayList<Map<String, ?>> items; // HashMap value can be different

	public DrawerMenuContents(Context ctx) {
		activities = new Class[2];
		// item 0
		activities[0] = MainActivity.class;
		items = new ArrayList<Map<String, ?>>(2);
		items.add(populateDrawerItem(ctx.getString(R.string.rate_l_lockscreen), R.drawable.ic_rate));
		items.add(populateDrawerItem(ctx.getString(R.string.g_community), R.drawable.ic_community));
		// The redeem row is added only when no purchase is recorded, so each later row sits one
		// position lower for users without a purchase; click handling by position must allow for
		// both layouts.
		if(!BillingHelper.isPurcharsed(ctx)) {
			items.add(populateDrawerItem(ctx.getString(R.string.redeem_code), R.drawable.ic_redeem));
		}
		items.add(populateDrawerItem(ctx.getString(R.string.knock_lock_live_wallpaper), R.drawable.ic_wallpaper));
		
		items.add(populateDrawerItem(ctx.getString(R.string.try_handycall_app), R.drawable.ic_app_handycall));

		items.add(populateDrawerItem(ctx.getString(R.string.try_material_clock_widget), R.drawable.ic_wallet));
		
		items.add(populateDrawerItem(ctx.getString(R.string.currency_converter), R.drawable.ic_app_currency));
		
	}

	public List<Map<String, ?>> getItems() {
		return items;
	}

	public Class getActivity(int position) {
		return activities[position];
	}

	/**
	 * Compares with equals and returns the first matching index, or -1; a null argument throws
	 * NullPointerException.
	 */
	public int getPosition(Class activityClass) {
		for (int i = 0; i < activities.length; i++)
			if (activityClass.equals(activities[i]))
				return i;
		return -1;
	}

	private Map<String, ?> populateDrawerItem(String title, int icon) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(FIELD_TITLE, title);
		item.put(FIELD_ICON, icon);
		return item;
	}

}
