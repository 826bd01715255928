/*
 * Reads and writes the app's state in one private SharedPreferences file, with each value under
 * its own key. Every save opens an edit and commits it synchronously before returning. Purchase
 * checks split the saved SKU list on commas and look for an exact entry, and the two tier checks
 * are built on isPurchased.
 */
package com.calsalin.instaquote.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsalin.instaquote.objects.Config;
import com.calsalin.instaquote.objects.Quote;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * The app's saved state. The config and the quote are kept as Gson JSON, the purchased SKUs as a
 * comma-separated list.
 */
public class PreferenceHelper {

	private static final String PREFERENCES = "preferences";
	private static final String KEY_CONFIG = "config";
	private static final String KEY_QUOTE = "quote";
	private static final String KEY_SKUS = "skus";
	private static final String KEY_LAST_WATERMARK_DIALOG = "lastWatermarkDialog";
	private static final String KEY_SHOW_PASTE_DIALOG = "showPasteDialog";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static Config getConfig(Context context) {
		String json = getPreferences(context).getString(KEY_CONFIG, null);
		// Returns null when no config has been saved yet.
		return json != null ? new Gson().fromJson(json, Config.class) : null;
	}

	public static void saveConfig(Context context, Config config) {
		// commit writes on the calling thread and returns only after the write is done.
		getPreferences(context).edit().putString(KEY_CONFIG, new Gson().toJson(config)).commit();
	}

	public static Quote getQuote(Context context) {
		String json = getPreferences(context).getString(KEY_QUOTE, null);
		return json != null ? new Gson().fromJson(json, Quote.class) : null;
	}

	/**
	 * A null quote clears the saved one.
	 */
	public static void saveQuote(Context context, Quote quote) {
		getPreferences(context).edit().putString(KEY_QUOTE, quote != null ? new Gson().toJson(quote) : null).commit();
	}

	public static String getSKUs(Context context) {
		return getPreferences(context).getString(KEY_SKUS, null);
	}

	/**
	 * A null list clears the saved SKUs.
	 */
	public static void saveSKUS(Context context, String skus) {
		getPreferences(context).edit().putString(KEY_SKUS, skus).commit();
	}

	public static boolean isPurchased(Context context, String sku) {
		String skus = getSKUs(context);
		// Matches whole entries only, so with the saved list "unlockproplus" a check for
		// "unlockpro" is false; a space after a comma would also stop a match.
		return skus != null && Arrays.asList(skus.split(",")).contains(sku);
	}

	public static boolean isProPlus(Context context) {
		return isPurchased(context, Constants.IAB_UNLOCK_PRO_PLUS_SKU);
	}

	public static boolean isProOrProPlus(Context context) {
		// Pro Plus also counts as Pro for this check.
		return isPurchased(context, Constants.IAB_UNLOCK_PRO_SKU) || isProPlus(context);
	}

	public static long GetLastWatermarkDialogDisplay(Context context) {
		// 0 means no display of the watermark dialog has been recorded.
		return getPreferences(context).getLong(KEY_LAST_WATERMARK_DIALOG, 0);
	}

	public static void SaveLastWatermarkDialogDisplay(Context context, long millis) {
		getPreferences(context).edit().putLong(KEY_LAST_WATERMARK_DIALOG, millis).commit();
	}

	public static void saveShowPasteDialog(Context context, boolean show) {
		getPreferences(context).edit().putBoolean(KEY_SHOW_PASTE_DIALOG, show).commit();
	}
}
