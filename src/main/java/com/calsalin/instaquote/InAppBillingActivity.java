/*
 * Runs one Google Play billing operation, chosen by the integer "iabOperation" extra, and then
 * closes itself. Codes 1 to 3 buy the SKU passed in the "itemSku" extra, and code 4 restores
 * purchases. onCreate reads the code, initInAppPurchase decrypts the signing key and starts
 * IabHelper setup, and the setup callback then calls purchaseItem or queries the inventory.
 * Results come back through mPurchaseFinishedListener, which onActivityResult feeds, or through
 * mGotInventoryListener. Each success path stores the owned SKUs as a comma-separated string
 * through PreferenceHelper and finishes the activity, and onDestroy releases the shared mHelper
 * and progressDialog.
 */
package com.calsalin.instaquote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.calsalin.instaquote.customcontrols.CustomDialog;
import com.calsalin.instaquote.customcontrols.CustomProgressDialog;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.helpers.SecurityUtils;
import com.calsalin.instaquote.helpers.Utils;
import com.calsalin.instaquote.inappbilling.IabHelper;
import com.calsalin.instaquote.inappbilling.IabResult;
import com.calsalin.instaquote.inappbilling.Inventory;
import com.calsalin.instaquote.inappbilling.Purchase;

import java.util.List;

public class InAppBillingActivity extends Activity {

	/**
	 * The activity itself, kept in a field so the anonymous listeners below can reach it where
	 * "this" would mean the listener.
	 */
	private final Context context = this;

	IabHelper mHelper;
	/**
	 * Request code given to launchPurchaseFlow, so the helper can recognise the matching result in
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Operation code from the intent: 1, 2 and 3 are purchases, 4 is a restore, and a missing
	 * extra reads as 0.
	 */
	private int iabOperation;
	private String iabItemSku;
	private Inventory inventory;

	private CustomProgressDialog progressDialog;

	// Listener for purchase inventory.
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Called only for operation 4; it replaces the stored SKU list with what the store reports
		// as owned.
		public void onQueryInventoryFinished(IabResult result, Inventory queriedInventory) {

			inventory = queriedInventory;
			Utils.log("Query inventory finished.");

			if (!result.isFailure()) {
				Utils.log("Query inventory was successful.");

				String finalSKUs = "";
				// cycle through all purchases
				List<String> purchasedSKUs = inventory.getAllOwnedSkus();
				// Once the string is longer than one character, each later SKU is preceded by a
				// comma, so "pro" then "bg" gives "pro,bg".
				for (String sku : purchasedSKUs) {
					if (finalSKUs.length() > 1) {
						finalSKUs += "," + sku;
					} else {
						finalSKUs += sku;
					}
				}

				// With no owned SKUs the string stays empty and null is stored, which clears the
				// saved list.
				if (finalSKUs == null || finalSKUs.length() <= 1) {
					PreferenceHelper.saveSKUS(context, null);
				} else {
					PreferenceHelper.saveSKUS(context, finalSKUs);
				}

				Utils.log("Initial inventory query finished. Go back to prev activity.");

				finish();

			} else {
				// handle error here
				Utils.log("Failed to query inventory: " + result);
				// The activity closes on both success and failure, and the toast is shown through
				// the kept context.
				finish();
				Utils.makeToast(context, getString(R.string.failed_query_intentory)).show();
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Utils.log("Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				Utils.log("Error purchasing: " + result);

				// item already owned: offer to restore purchases
				if (result.getResponse() == 7) {

					// The progress dialog is dismissed before the owned-item dialog opens, so the
					// two do not overlap.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
					customBuilder.setIcon(R.drawable.ic_launcher);
					customBuilder.setTitle(getString(R.string.info));
					customBuilder
							.setMessage(getString(R.string.item_owned))
							.setPositiveButton(getString(R.string.restore), null,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {

											dialog.dismiss();

											// finish current activity
											finish();

											// Restoring starts a new instance of this activity
											// with operation 4 and no SKU, which runs the
											// inventory query path.
											Intent intent = new Intent(context, InAppBillingActivity.class);

											Bundle iabType = new Bundle();
											iabType.putInt("iabOperation", 4);
											intent.putExtras(iabType);

											startActivity(intent);

										}
									})
							.setNegativeButton(getString(R.string.no_thanks), null,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											finish();
										}
									}).create().show();
				} else {
					// Any other failure closes the activity without a message.
					finish();
				}

				return;

			} else {
				Utils.log("Purchase successful.");

				// A purchase appends to the stored list instead of replacing it: with "pro" stored
				// and "bg" bought, "pro,bg" is saved.
				String skus = PreferenceHelper.getSKUs(context);
				if (skus != null) {
					skus += "," + purchase.getSku();
				} else {
					skus = purchase.getSku();
				}
				PreferenceHelper.saveSKUS(context, skus);

				// Only purchase codes log an analytics event; a restore never reaches this
				// listener.
				switch (iabOperation) {
				case 1:
					FlurryAgent.logEvent("IAP - Purchased Pro");
					break;

				case 2:
					FlurryAgent.logEvent("IAP - Purchased Pro Plus");
					break;

				case 3:
					FlurryAgent.logEvent("IAP - Purchased Background Pack");
					break;
				}

				finish();
			}
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_billing);

		Bundle iabType = this.getIntent().getExtras();

		if (iabType != null) {
			// getInt returns 0 when the key is absent, and 0 falls through to the default case
			// after setup, so the activity stays open with nothing running.
			iabOperation = iabType.getInt("iabOperation");

			if (iabOperation == 3
					|| iabOperation == 1
					|| iabOperation == 2) {
				iabItemSku = iabType.getString("itemSku");
			}

			initInAppPurchase();

		} else {
			finish();
		}

	}

	private void initInAppPurchase() {
		// decrypt the public key used to verify purchase signatures
		String base64EncodedPublicKey;
		try {
			// The public key is kept encrypted and decrypted using the package name; if that
			// throws, the activity shows a toast and closes before any helper is created.
			base64EncodedPublicKey = SecurityUtils.decryptString(
					"3F4F38FCEF3F03C5A72F0E59C63563D40A5AB75212DE211E39F96B70A16DC2B897D5B6CF3E4E05560A6C4A57FF6ABFC0E21AC62C2859D01B2A85335C3F0E56E5CBADC987FA7E15C566C450FF7B3186490E79B374F068A56FBCA501A043ACB8E6382203E28179CCC02AA1BC8803A8BB68ADD89D882EBD62F16D64F8041D85FD21A0124CFF26BA41AC2DD367A1C6587176B63D9F175FC1571E62C2CFF0EB2DA6899B37B024647E9F271709767103684AA9DA8D88EA1D6F974D3A07A67B5A16F19D4AB4A4D3627D46F5DB85734D72325007DC67DC92CAB029D19362143B556187D9D6D25C1860448AE3D9D7419589D782FD18427FB2FCEF5EEC54C506D133AEF0DEC9573308D6ACAAA67C044CAEE297687852D5724D23F799D5B9C6B01A6DBAF074926DB8A990AE4D42D0F3F53E546FA5C482A3D1D22A76FF71704B7007D9F20C13E500DF99D38DD6F738F7F393DD71BECA22451B311C91721990083CAA4E08F847F3AB28FDE9EE2A74E4A1258F8DCDB6D9C133DC8E8FB832E8C7B8B6CA31A24C68B93021997B7F9C8736BACFD78C830D8F",
					context.getPackageName());
		} catch (Exception ex) {
			Utils.makeToast(context, getString(R.string.failed_iap)).show();
			finish();
			return;
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// disable debug logging
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Utils.log("Starting setup.");

		// No purchase or query may start until this callback reports success, because the helper
		// is not usable before then.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Utils.log("Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Utils.log("Problem setting up in-app billing: " + result);
					finish();
					Utils.makeToast(context, getString(R.string.failed_iap)).show();
					return;
				}

				// IAB is set up, run the requested operation.
				Utils.log("Setup successful.");

				switch (iabOperation) {

				// Cases 1, 2 and 3 differ only in which SKU from the extras is bought, and each
				// shows a progress dialog that the listeners later dismiss or that closes with the
				// activity.
				case 3:
					progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name),
							getString(R.string.preparin_purchase), true);
					purchaseItem(iabItemSku);
					break;

				case 1:
					progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name),
							getString(R.string.preparin_purchase), true);
					purchaseItem(iabItemSku);
					break;

				case 2:
					progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name),
							getString(R.string.preparin_purchase), true);
					purchaseItem(iabItemSku);
					break;

				case 4:

					progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name),
							getString(R.string.restore_purchases), true);
					// The restore result arrives in mGotInventoryListener, which rebuilds the
					// stored SKU list.
					mHelper.queryInventoryAsync(mGotInventoryListener);
					break;

				default:
					break;
				}
			}
		});
	}

	private void purchaseItem(String itemId) {

		String payload = "";

		if (mHelper != null) {
			// Clears the helper's flag for an async operation in progress, so launchPurchaseFlow
			// is not rejected because an earlier operation is still marked as running.
			mHelper.flagEndAsync();
		}

		mHelper.launchPurchaseFlow(this, itemId, RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	@Override
	public void onDestroy() {

		// Exceptions while releasing are swallowed so that super.onDestroy always runs.
		try {
			Utils.log("Destroying helper.");
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {

		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
