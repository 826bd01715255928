// Stand-in for Amazon's in-app purchasing service (old v1 API). It answers unpaid on the main looper: a
// purchase FAILED, purchase updates SUCCESSFUL with no receipts. Only a test's grant()/revoke() change that:
// a granted SKU sells once and is entitled from then on (a second buy is ALREADY_ENTITLED).
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class PurchasingManager {

	private static BasePurchasingObserver observer;
	private static final Set<String> granted = new HashSet<String>();
	private static final Set<String> entitled = new LinkedHashSet<String>();
	private static final Set<String> revoked = new HashSet<String>();

	public static void grant(String sku) {
		granted.add(sku);
	}

	public static void revoke(String sku) {
		revoked.add(sku);
	}

	private static void answer(final Consumer<BasePurchasingObserver> call) {
		final BasePurchasingObserver o = observer;
		if (o != null) {
			new Handler(Looper.getMainLooper()).post(() -> call.accept(o));
		}
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		answer(o -> o.onSdkAvailable(true));
	}

	public static void initiateGetUserIdRequest() {
		answer(o -> o.onGetUserIdResponse(new GetUserIdResponse()));
	}

	public static void initiateItemDataRequest(Set<String> skus) {
		answer(o -> o.onItemDataResponse(new ItemDataResponse()));
	}

	public static void initiatePurchaseRequest(String sku) {
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		Receipt receipt = null;
		if (entitled.contains(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		} else if (granted.contains(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku);
			entitled.add(sku);
		}
		final PurchaseResponse response = new PurchaseResponse(status, receipt);
		answer(o -> o.onPurchaseResponse(response));
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset) {
		Set<Receipt> receipts = new LinkedHashSet<Receipt>();
		for (String sku : entitled) {
			receipts.add(new Receipt(sku));
		}
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, new HashSet<String>(revoked));
		answer(o -> o.onPurchaseUpdatesResponse(response));
	}
}
