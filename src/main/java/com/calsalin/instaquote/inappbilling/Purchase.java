package com.calsalin.instaquote.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (its JSON's productId is the SKU).
 */
public class Purchase {

	private final String mSku;

	Purchase(String json) throws JSONException {
		mSku = new JSONObject(json).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
