package com.calsalin.instaquote.helpers;

public class Constants {

	// Content server; a run serves stubs/server here
	public static final String URL_SERVER = "http://localhost:8000/";
	// Formatted with the app version name
	public static final String URL_CONFIG = URL_SERVER + "config_%s.json";
	// Formatted with an image name
	public static final String URL_IAP_IMAGE = URL_SERVER + "iap/%s";
	// Formatted with a pack folder and an image name
	public static final String URL_THUMB = URL_SERVER + "packs/%s/thumbs/%s";
	public static final String URL_IMAGE = URL_SERVER + "packs/%s/images/%s";

	public static final String APP_FOLDER = "PhotoQuote";
	public static final String APP_CACHE_FOLDER = "cache";
	public static final String QUOTE_FULL_BACKGROUND_FILE = "background.png";
	// Formatted with "_temp" or a time stamp
	public static final String QUOTE_FULLSIZE_EXPORT_FILE = "quote%s.png";

	public static final String IAB_UNLOCK_PRO_SKU = "unlockpro";
	public static final String IAB_UNLOCK_PRO_PLUS_SKU = "unlockproplus";

	public static final int QUOTE_BACKGROUND_WIDTH = 612;

	public static final int QUOTE_TEXT_DEFAULT_SIZE = 24;
	public static final int QUOTE_TEXT_SIZE_STEP = 2;
	public static final int QUOTE_MIN_TEXT_SIZE = 10;
	// Author size as a percentage of the quote text size
	public static final float QUOTE_TEXT_AUTHOR_SIZE_DIFF_REGULAR = 70;
	public static final float QUOTE_TEXT_AUTHOR_SIZE_DIFF_UPPERCASE_SMALLCAPS = 60;
	// Line spacing is counted in steps of QUOTE_LINE_SPACING_MULTIPLY, each QUOTE_LINE_SPACING_STEP pixels
	public static final float QUOTE_LINE_SPACING_MULTIPLY = 1;
	public static final float QUOTE_LINE_SPACING_STEP = 4;
	public static final int QUOTE_TEXT_MARGIN_STEP = 10;
}
