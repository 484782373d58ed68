/*
 * Offers an in-app purchase through BillingHelper from either of two buttons, hiding the sale-off
 * button when the purchase is already owned. The helper is connected in onStart and released in
 * onStop, so a purchase starts only while the activity is visible. A completed purchase closes the
 * screen with RESULT_OK.
 */
package com.tallerex.lockscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.R;

public class UpgradeActivity extends BaseActionBarBack implements
View.OnClickListener {
	BillingHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_upgrade).setOnClickListener(this);
		if (BillingHelper.isPurcharsed(this)) {
			findViewById(R.id.btn_saleoff).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_saleoff).setOnClickListener(this);
		}
		mHelper = new BillingHelper(this);
	}

	@Override
	public int getXmlResource() {
		return R.layout.activity_upgrade;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_upgrade || v.getId() == R.id.btn_saleoff) {
			// The purchase state is checked again on each press, so an owned purchase never starts
			// a new buy flow.
			if (!BillingHelper.isPurcharsed(getApplicationContext())) {
				mHelper.buy(this);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (resultCode == RESULT_OK
				&& requestCode == BillingHelper.REQUEST_KEY) {
			mHelper.processPurchaseResult(data);
			// Finishes only if the processed result leaves the purchase recorded; otherwise the
			// screen stays open.
			if (BillingHelper.isPurcharsed(this)) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
