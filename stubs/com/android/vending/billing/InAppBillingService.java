// Stand-in for Google Play's billing service: billing supported, nothing owned, a buy refused. Only a
// test's sell() lets it sell an SKU (owned once bought), with the purchase JSON and signature the test gives.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {

	private final Map<String, String[]> sold = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public void sell(String sku, String purchaseData, String signature) {
		sold.put(sku, new String[] { purchaseData, signature });
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return 0;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle bundle = new Bundle();
				String[] sale = sold.get(sku);
				if (owned.containsKey(sku)) {
					bundle.putInt("RESPONSE_CODE", 7);
				} else if (sale == null) {
					bundle.putInt("RESPONSE_CODE", 4);
				} else {
					// the purchase screen this intent stands for answers with the sale
					owned.put(sku, sale);
					Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 0)
							.putExtra("INAPP_PURCHASE_DATA", sale[0]).putExtra("INAPP_DATA_SIGNATURE", sale[1]);
					bundle.putInt("RESPONSE_CODE", 0);
					bundle.putParcelable("BUY_INTENT",
							PendingIntent.getActivity(InAppBillingService.this, 0, purchase,
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
				return bundle;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type) {
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				for (String[] purchase : owned.values()) {
					data.add(purchase[0]);
					signatures.add(purchase[1]);
				}
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", 0);
				bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return bundle;
			}
		};
	}
}
