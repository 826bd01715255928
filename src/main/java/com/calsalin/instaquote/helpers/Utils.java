/*
 * Static helpers shared across the app: debug-only logging, long toasts, readable exception text,
 * a network check, stream copying, resource lookup by name, dip-to-pixel conversion, version
 * lookup, picking the billing screen by installer, opening the store page and dropping bitmap
 * backgrounds. The methods share no state except the log tag, so each can be called on its own in
 * any order.
 */
package com.calsalin.instaquote.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.calsalin.instaquote.BuildConfig;
import com.calsalin.instaquote.InAppBillingActivity;
import com.calsalin.instaquote.InAppPurchaseActivity;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	private static final String TAG = "PhotoQuote";

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		// Logging happens only in debug builds; String.valueOf turns a null message into the text
		// "null" so Log.d is never handed null.
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(message));
		}
	}

	/**
	 * The caller shows it.
	 */
	public static Toast makeToast(Context context, String message) {
		return Toast.makeText(context, message, Toast.LENGTH_LONG);
	}

	public static String getErrorMessage(Exception e) {
		// Falls back to toString, which at least carries the exception's class name, when
		// getMessage is null.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case counts as
		// offline.
		return info != null && info.isConnected();
	}

	/**
	 * Neither stream is closed here, so the caller owns both. An exception stops the copy and is
	 * only logged; the method returns normally either way.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int bufferSize = 1024;
		try {
			byte[] bytes = new byte[bufferSize];
			int count;
			while ((count = is.read(bytes, 0, bufferSize)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			log("CopyStream " + getErrorMessage(ex));
		}
	}

	public static int getStringResourceId(Context context, String name) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers must
		// check for 0 before using the id.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getDip(Context context, float value) {
		// Converts dip to pixels for the screen's density and truncates the result: 10 dip at
		// density 1.5 gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	/**
	 * percent of value: getPercentage(200, 20) is 40.
	 */
	public static float getPercentage(float value, float percent) {
		return value * percent / 100;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty version name instead of an exception.
			return "";
		}
	}

	/**
	 * The billing screen of the store that installed the app: Amazon's for the Amazon Appstore, else Google Play's.
	 */
	public static Class<?> getBillingActivity(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// A null installer also picks the Google Play screen, because equals is called on the
		// literal.
		return "com.amazon.venezia".equals(installer) ? InAppPurchaseActivity.class : InAppBillingActivity.class;
	}

	public static void goToGooglePlay(Context context) {
		goToGooglePlay(context, context.getPackageName());
	}

	public static void goToGooglePlay(Context context, String packageName) {
		// The market: scheme opens the store app's page for the package; FLAG_ACTIVITY_NEW_TASK
		// lets this start from a Context that is not an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Drops a view's background picture so its memory can be freed.
	 */
	public static void cleanDrawableView(View view) {
		Drawable drawable = view.getBackground();
		// Only bitmap backgrounds are dropped; colour and other drawables stay in place.
		if (drawable instanceof BitmapDrawable) {
			view.setBackgroundDrawable(null);
		}
	}
}
