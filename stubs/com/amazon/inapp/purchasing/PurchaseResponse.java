// Stand-in for Amazon's purchase answer (old v1 API).
package com.amazon.inapp.purchasing;

/**
 * Unlike Amazon's, holds no request or user id.
 */
public class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL, INVALID_SKU, ALREADY_ENTITLED, FAILED
	}

	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
