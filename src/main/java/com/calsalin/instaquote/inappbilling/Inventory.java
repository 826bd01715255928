/*
 * Holds verified purchases keyed by SKU in insertion order, where a repeated SKU replaces the
 * earlier entry. IabHelper adds them, and getAllOwnedSkus returns a new list of the keys.
 */
package com.calsalin.instaquote.inappbilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The verified purchases the billing service reported, by SKU.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}
}
