// Stand-in for the Crashlytics crash-reporting SDK (an outside service): it reports nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.d("Crashlytics", "crash reporting is not available here");
	}
}
