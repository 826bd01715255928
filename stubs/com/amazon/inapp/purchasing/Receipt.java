// Stand-in for Amazon's purchase receipt (old v1 API): an entitled SKU.
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String sku;

	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getItemType() {
		return "ENTITLED";
	}
}
