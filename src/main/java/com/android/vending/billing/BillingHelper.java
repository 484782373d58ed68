package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper extends ContextWrapper {
	private static final String INAPP = "inapp";
	
	private IInAppBillingService mService;
	public static String BINDING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static int REQUEST_KEY = 10;
	private boolean mIsConnected = false;

	public static String getPurchaseSKU(Context c) {
		return c.getString(R.string.sku);
	}
	
	public static boolean isPurcharsed(Context c) {
		return (getPurchaseState(c, c.getString(R.string.sku)) == STATE_PURCHASED && Config.isCorrectSignature(c)) || Config.isPremiumUsingRedeemCode(c);
	}
	
	/**
	 * Return state of user purchase this product before or not. The purchase information will be cached in shared preference
	 * @param c
	 * @param sku Must be purcharsed's SKU. Use @BillingHelper.getPurchaseSKU() to retrive SKU purcharsed
	 * @return state of user purchase:
	 * <effect>
	 * STATE_PURCHASED: user bought this product
	 * STATE_NON_PURCHASED: user doesn't bought this product
	 */
	public static int getPurchaseState(Context c, String sku) {
		return PrefUtils.getIntPreference(c, sku, STATE_NON_PURCHASED);
	}
	
	/**
	 * Clear cache of purcharsed information. Please all this method in every app launch so we can fresh local cache of purchase state
	 * for all purcharsed user had purcharsed.
	 * 
	 * This method alse be use for restore purchase or sync product purcharsed from Play Store to app  
	 * @param context
	 */
	public static void recheckPurchase(final Context context) {
		recheckPurchase(context, null);
	}
	
	/**
	 * Clear cache of purcharsed information. Please all this method in every app launch so we can fresh local cache of purchase state
	 * for all purcharsed user had purcharsed.
	 * 
	 * This method alse be use for restore purchase or sync product purcharsed from Play Store to app  
	 * @param context
	 * @param callback
	 */
	public static void recheckPurchase(final Context context, final Runnable callback) {
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				IInAppBillingService _service = IInAppBillingService.Stub.asInterface(service) ;
				try {
					Bundle ownedItems = _service.getPurchases(3, context.getPackageName(), INAPP, null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					if (response == 0) {
						PrefUtils.clearPref(context, getPurchaseSKU(context));
						
						ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						
						for (int i = 0; i < ownedSkus.size(); ++i) {
							updateCachePurchasePreference(context, ownedSkus.get(i), BillingHelper.STATE_PURCHASED);
						}
					}
					
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}
				if (callback != null) {
					callback.run();
				}
				context.unbindService(this);
				
			}
		};
		
		if (android.os.Build.VERSION.SDK_INT <= 19) {
			context.bindService(new Intent(BINDING_ACTION), serviceConn, Context.BIND_AUTO_CREATE);
		} else {
			Intent i = getExplicitIapIntent(context);
			if (i != null) context.bindService(i, serviceConn, Context.BIND_AUTO_CREATE);
		}
		
		if (callback != null) {
			callback.run();
		}
	}
	
	private static void updateCachePurchasePreference(Context c, String sku, int state) {
		PrefUtils.setIntPreference(c, sku, state);
	}
	
	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mIsConnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			mIsConnected = true;
		}
	};


	public BillingHelper(Context base) {
		super(base);
	}
	
	public boolean isConnected() {
		return mIsConnected;
	}

	static Intent getExplicitIapIntent(Context c) {
		PackageManager pm = c.getPackageManager();
		Intent implicitIntent = new Intent(BINDING_ACTION);
		List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);
		Intent iapIntent = null;
		//resolve the billing service to an explicit intent; null unless exactly one service matches
		if (resolveInfos == null	|| resolveInfos.size() != 1) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfos.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		iapIntent = new Intent();
		iapIntent.setComponent(component);
		return iapIntent;
	}

	/**
	 * Start connect to Billing Service. Please call this in your application Main Activity onCreate() to
	 * have it connected before any activity access it. Call release() to disconnect 
	 */
	public void connect() {
		if (android.os.Build.VERSION.SDK_INT <= 19) {
			bindService(new Intent(BINDING_ACTION), mServiceConn, BIND_AUTO_CREATE);
		} else {
			Intent in = getExplicitIapIntent(getApplicationContext());
			if (in != null) bindService(in, mServiceConn, BIND_AUTO_CREATE);
		}
	}
	
	public void release() {
		if (mIsConnected ) {
			unbindService(mServiceConn);
		}
	}

	/**
	 * Call this when you want user buy standard product. To know what is code
	 * product use BillingHelper.getPurchaseSKU(); The result of purchasing will be return in
	 * Activity.onActivityResult. To process result please call processPurchaseResult() inside onActivityResult
	 * @param caller 
	 */
	public void buy(Activity caller) {
		buy(caller.getString(R.string.sku), caller, REQUEST_KEY);
	}
	
	public void buy(String sku, Activity caller, int requestKey) {
		if (mService == null) {
			return;
		}
		try {
			Bundle bundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", sku);
			 PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
			 if (pendingIntent == null) {
				 return;
			 }
			 IntentSender is = pendingIntent.getIntentSender();
			 if (is == null) {
				 return;
			 }
			 caller.startIntentSenderForResult(is, requestKey, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Proceed result of purchase a product. 
	 * @param data
	 * @return true if the purchase data was read and cached, false if it could not be parsed
	 */
	public boolean processPurchaseResult(Intent data) {
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		try {
			JSONObject jo = new JSONObject(purchaseData);
			String sku = jo.getString("productId");
			updateCachePurchasePreference(this, sku, STATE_PURCHASED);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static int STATE_UNKNOWN = -1;
	public static int STATE_NON_PURCHASED = 0;
	public static int STATE_PURCHASED = 1;
}
