package com.tallerex.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Test helper: registers the store's billing service with the Robolectric host, as the Play Store
 * would provide it, and refreshes the app's cached purchase state from it.
 */
public class TestStore {
	public static final ComponentName STORE = new ComponentName("com.android.vending", StoreBillingService.class.getName());

	/**
	 * @param paid true: the store answers that the app's SKU is owned (written here, test only);
	 *            false: the stub store service answers as it does for the start (nothing owned).
	 */
	public static void register(boolean paid) {
		install(paid);
		BillingHelper.recheckPurchase(RuntimeEnvironment.getApplication());
		ShadowLooper.idleMainLooper();
	}

	/** Registers the store's billing service with the host only; the app binds to it itself. */
	public static void install(boolean paid) {
		Application app = RuntimeEnvironment.getApplication();
		IBinder binder = paid ? paidStore(app.getString(R.string.sku))
				: Robolectric.buildService(StoreBillingService.class).create().get().onBind(null);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(STORE);
		shadowOf(app.getPackageManager()).addIntentFilterForService(STORE, new IntentFilter(BillingHelper.BINDING_ACTION));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(STORE), STORE, binder);
	}

	private static IBinder paidStore(final String sku) {
		return new IInAppBillingService.Stub() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> owned = new ArrayList<String>();
				owned.add(sku);
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 0);
				b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
				return b;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 7);
				return b;
			}
		};
	}
}
