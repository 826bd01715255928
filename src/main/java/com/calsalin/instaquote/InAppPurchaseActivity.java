/*
 * Runs one Amazon in-app purchasing operation, chosen by the "iabOperation" extra, and then closes
 * itself. The codes match the Google Play activity: 1 to 3 buy the SKU passed in the "itemSku"
 * extra, and 4 restores purchases. onCreate registers a PurchasingObserver with PurchasingManager
 * before it makes any request, because every response arrives through that observer. The
 * observer's purchase handler appends the bought SKU to the stored comma-separated list. Its
 * purchase-updates handler rebuilds the list from receipts, and each handler finishes the activity
 * once its result is handled.
 */
package com.calsalin.instaquote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.flurry.android.FlurryAgent;
import com.calsalin.amazoniap.MySKU;
import com.calsalin.instaquote.customcontrols.CustomDialog;
import com.calsalin.instaquote.customcontrols.CustomProgressDialog;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.helpers.Utils;

import java.util.Set;

public class InAppPurchaseActivity extends Activity {

	private final Context context = this;

	/**
	 * Read by the observer to choose the analytics event, so it must be set before the purchase
	 * response arrives.
	 */
	private int iabOperation;
	private String iabItemSku;

	private CustomProgressDialog progressDialog;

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
		// The progress dialog is dismissed whenever the activity stops, including when it finishes
		// after a response.
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Sets up UI components
		setContentView(R.layout.in_app_billing);

		Bundle iabType = this.getIntent().getExtras();

		if (iabType != null) {
			// A missing key reads as 0, which registers the observer but starts no request.
			iabOperation = iabType.getInt("iabOperation");

			if (iabOperation == 3
					|| iabOperation == 1
					|| iabOperation == 2) {
				iabItemSku = iabType.getString("itemSku");
			}

			setupIAPOnCreate();

		} else {
			finish();
		}

	}

	// / OnCreate

	private void  setupIAPOnCreate(){

		// register the PurchasingObserver with the PurchasingManager.
		Utils.log("onCreate: registering AppPurchasingObserver");
		// Registering comes first; a request made before an observer exists would have no receiver
		// for its response.
		PurchasingManager.registerObserver(new PurchasingObserver(this));

		switch (iabOperation) {

		case 3:
			progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name),
					getString(R.string.preparin_purchase), true);
			// The outcome arrives in PurchasingObserver.onPurchaseResponse.
			PurchasingManager.initiatePurchaseRequest(iabItemSku);
			break;

		case 1:
			progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name),
					getString(R.string.preparin_purchase), true);
			PurchasingManager.initiatePurchaseRequest(iabItemSku);
			break;

		case 2:
			progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name),
					getString(R.string.preparin_purchase), true);
			PurchasingManager.initiatePurchaseRequest(iabItemSku);
			break;



		case 4:

			progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name),
					getString(R.string.restore_purchases), true);

			// Request all current purchases from Amazon by initiating a
			// purchase updates request.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
			break;

		default:
			break;
		}
	}

	// / OnResume

	@Override
	protected void onResume() {
		super.onResume();

		// Request the ID of the current user and the item data for all SKUs.
		Utils.log("onResume: call initiateGetUserIdRequest");
		// Both of these requests run on every resume, whatever the operation, and their responses
		// are only logged.
		PurchasingManager.initiateGetUserIdRequest();

		Utils.log("onResume: call initiateItemDataRequest for skus: " + MySKU.getAll());
		PurchasingManager.initiateItemDataRequest(MySKU.getAll());
	}

	//
	// InnerClass: PurchasingObserver
	//

	/**
	 * Receives the responses of the Amazon purchasing requests. BasePurchasingObserver
	 * already implements empty methods, so only the needed ones are overridden.
	 */
	public class PurchasingObserver extends BasePurchasingObserver {

		public PurchasingObserver(Context context) {
			super(context);
		}

		@Override
		public void onSdkAvailable(final boolean isSandboxMode) {
			Utils.log("onSdkAvailable");
		}

		@Override
		public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
			Utils.log("onGetUserIdResponse");

		}

		@Override
		public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
			Utils.log("onItemDataResponse");


		}

		/**
		 * Stores the purchased SKU on success, or offers to restore purchases if the
		 * item is already owned.
		 */
		@Override
		public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
			Utils.log("onPurchaseResponse");
			// Only a successful purchase is saved; the other statuses close the activity or offer
			// a restore.
			final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				// Add the SKU to the stored purchases
				final Receipt receipt = purchaseResponse.getReceipt();

				Utils.log("onPurchaseResponse: receipt itemType (" + receipt.getItemType() + ") SKU ("
						+ receipt.getSku() + ")");

				// The bought SKU is appended to the existing list, e.g. "pro" stored plus "bg"
				// bought gives "pro,bg".
				String skus = PreferenceHelper.getSKUs(context);
				if (skus != null) {
					skus += "," + receipt.getSku();
				} else {
					skus = receipt.getSku();
				}
				PreferenceHelper.saveSKUS(context, skus);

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
				break;

			// The activity closes without a message, leaving nothing saved.
			case INVALID_SKU:
				Utils.log("onPurchaseResponse: invalid SKU! Should never get here, onItemDataResponse should have disabled buy button already.");
				finish();
				break;

			case ALREADY_ENTITLED:
				// The user has already purchased the item, offer to restore purchases.

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Utils.log("onPurchaseResponse: already entitled so remove purchase request from local storage");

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

										// Restoring relaunches this activity with operation 4,
										// which requests the purchase updates.
										Intent intent = new Intent(context, InAppPurchaseActivity.class);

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
				break;

			case FAILED:
				Utils.log("onPurchaseResponse: failed so remove purchase request from local storage");
				finish();
				break;

			default:
				break;
			}
		}

		/**
		 * Rebuilds the stored SKUs from the user's purchase history, skipping revoked SKUs.
		 */
		@Override
		public void onPurchaseUpdatesResponse(
				final PurchaseUpdatesResponse purchaseUpdatesResponse) {
			Utils.log("onPurchaseUpdatesResponse");
			final PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status = purchaseUpdatesResponse
					.getPurchaseUpdatesRequestStatus();
			switch (status) {
			case SUCCESSFUL:

				final Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
				final Set<String> revokedSkus = purchaseUpdatesResponse.getRevokedSkus();

				Utils.log("onPurchaseUpdatesResponse: (" + receipts.size() + ") receipts and ("
						+ revokedSkus.size() + ") revoked SKUs");

				// Lets the loop skip the set lookup when nothing is revoked.
				final boolean stillHasRevokedItems = !revokedSkus.isEmpty();

				String finalSKUs = "";

				for (final Receipt receipt : receipts) {
					// If this receipt contains a SKU that is currently under revocation we
					// will skip it.
					if (stillHasRevokedItems && revokedSkus.contains(receipt.getSku())) {
						continue;
					}

					// A comma is added only once the string holds more than one character, so
					// receipts for "pro" and "bg" give "pro,bg".
					if (finalSKUs.length() > 1) {
						finalSKUs += "," + receipt.getSku();
					} else {
						finalSKUs += receipt.getSku();
					}
				}

				// save SKUs
				if (finalSKUs == null || finalSKUs.length() <= 1) {
					PreferenceHelper.saveSKUS(context, null);
				} else {
					PreferenceHelper.saveSKUS(context, finalSKUs);
				}

				break;

			// On failure the saved list is left unchanged.
			case FAILED:
				Utils.log("onPurchaseUpdatesResponse: FAILED: response: " + purchaseUpdatesResponse);
				break;
			}

			// Runs for every status, so a restore always closes the activity once the response
			// arrives.
			finish();
		}

	}
}
