package com.calsalin.instaquote;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media provider, which Robolectric lacks. With the app's target below 30 the platform
 * scans a camera intent's file:// output through it; here the file stands under its own file:// URI.
 * Set in robolectric.properties.
 */
@Implements(MediaStore.class)
public class DeviceMediaStore {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
