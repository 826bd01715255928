/*
 * Binds to the Play billing service, checks billing support, lists owned in-app items and runs the
 * buy flow. startSetup must report success before queryInventoryAsync or launchPurchaseFlow is
 * called, since both use mService, which only the service connection sets. flagStartAsync and
 * flagEndAsync guard mAsyncInProgress, so a second query or purchase throws while one is running.
 * A purchase holds that flag until handleActivityResult, which the owning Activity must feed its
 * results to. Every purchase passes through verifiedPurchase, and dispose unbinds and drops the
 * service and listener.
 */
package com.calsalin.instaquote.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's billing service. A purchase counts only when its signature (SHA1withRSA
 * over the purchase JSON, base64) checks out against the base64 X.509 public key given here.
 * One asynchronous operation at a time; callbacks arrive on the main thread.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * API version 3 and item type "inapp" go with every service call in this class.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";

	private final Context mContext;
	private final String mPublicKey;
	private boolean mDebugLog;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync; dispose leaves it as it is.
	 */
	private boolean mAsyncInProgress;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code of the running purchase; handleActivityResult ignores results that carry any
	 * other code. It starts at 0.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The setup listener is called from onServiceConnected, not from startSetup, so success
		// arrives only after binding completes.
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE);
				} catch (RemoteException e) {
					// -1001 marks a failed remote call here, as it does in queryInventoryAsync.
					response = -1001;
				}
				logDebug("Billing supported: " + response);
				listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing not supported."));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// A false return means no service matched the intent; response 3 is reported and
		// mServiceConn is cleared, so dispose will not try to unbind.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			// Unbinding only when bound avoids unbindService rejecting a connection that was never
			// registered.
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private void flagStartAsync() {
		if (mAsyncInProgress) {
			// Throws instead of queuing, so a caller must wait for the previous listener before
			// starting another operation.
			throw new IllegalStateException("Another billing operation is in progress.");
		}
		mAsyncInProgress = true;
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		flagStartAsync();
		// Posting to the main looper runs the query after this method returns, on the main thread,
		// so the listener is called there too.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE);
					int response = owned.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists are matched by index. Items that fail
						// verification are left out, and a non-zero response leaves the inventory
						// empty.
						for (int i = 0; i < data.size(); i++) {
							Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
							if (purchase != null) {
								inv.addPurchase(purchase);
							}
						}
					}
					result = new IabResult(response, response == 0 ? "Inventory refreshed." : "Error refreshing inventory.");
				} catch (RemoteException e) {
					result = new IabResult(-1001, "Remote exception while refreshing inventory.");
				}
				// The flag is cleared before the listener runs, so the listener may start another
				// operation.
				flagEndAsync();
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		flagStartAsync();
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// A non-zero response ends the operation at once: no activity is started and the
			// listener gets a null purchase.
			if (response != 0) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The request code and listener are kept for handleActivityResult, which matches on
			// the code.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes back through the Activity's onActivityResult, which must pass it to
			// handleActivityResult to end the operation.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException | RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to start the purchase."), null);
		}
	}

	/**
	 * Returns false when the result is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) {
			return false;
		}
		flagEndAsync();
		// Missing data gives -1002; a result without a RESPONSE_CODE extra counts as 0, which is
		// success.
		int response = data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
		Purchase purchase = null;
		IabResult result;
		// Checks run in order: cancelled, service error, failed signature. Only when all pass is
		// the result 0 with a purchase; RESULT_OK with null data falls into the service-error
		// branch with -1002.
		if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(-1005, "Purchase canceled.");
		} else if (response != 0) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if ((purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
				data.getStringExtra("INAPP_DATA_SIGNATURE"))) == null) {
			result = new IabResult(-1003, "Purchase signature verification failed.");
		} else {
			result = new IabResult(0, "Success.");
		}
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * The purchase when its signature checks out against the key, else null.
	 */
	private Purchase verifiedPurchase(String data, String signature) {
		try {
			// The key is rebuilt from base64 on every call. Bad base64, a bad key, null data, or
			// JSON without productId all land in the catch and return null, the same as a
			// signature that does not match.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return new Purchase(data);
			}
			logDebug("Signature does not match: " + data);
		} catch (Exception e) {
			logDebug("Signature not verified: " + e);
		}
		return null;
	}
}
