// Stand-in for the Play Store's in-app billing service (bound with action
// com.android.vending.billing.InAppBillingService.BIND), which only exists inside the Play Store app.
// It answers as a store where nothing was bought: no owned items, and no buy intent is granted
// (BILLING_UNAVAILABLE). The start and the tests register it with the host.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class StoreBillingService extends Service {
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return b;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
