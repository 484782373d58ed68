package com.tallerex.lockscreen.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tallerex.lockscreen.utils.LocaleUtil;

/**
 * Base screen with the window's action bar and a home/up button that goes back. Subclasses supply
 * the layout, which is set before they look up their views.
 */
public abstract class BaseActionBarBack extends Activity {
	/** The bar area of the window; action modes are started on it. */
	protected View toolbar;

	public abstract int getXmlResource();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate so resources loaded afterwards use it.
		LocaleUtil.setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(getXmlResource());
		toolbar = getWindow().getDecorView();
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
