/*
 * Keeps the config, the chosen background pack and a cropped image in static fields, so one screen
 * can set a value and a later one can read it within the same process. Each getter returns null
 * until its setter has been called, and nothing here saves the values.
 */
package com.calsalin.instaquote.helpers;

import android.graphics.Bitmap;

import com.calsalin.instaquote.objects.BackgroundPack;
import com.calsalin.instaquote.objects.Config;

/**
 * Values handed from one screen to the next.
 */
public class Global {

	private static Config config;
	private static BackgroundPack currentBackgroundPack;
	private static Bitmap croppedImage;

	public static Config getConfig() {
		return config;
	}

	public static void setConfig(Config config) {
		Global.config = config;
	}

	public static BackgroundPack getCurrentBackgroundPack() {
		return currentBackgroundPack;
	}

	public static void setCurrentBackgroundPack(BackgroundPack currentBackgroundPack) {
		Global.currentBackgroundPack = currentBackgroundPack;
	}

	public static Bitmap getCroppedImage() {
		return croppedImage;
	}

	public static void setCroppedImage(Bitmap croppedImage) {
		Global.croppedImage = croppedImage;
	}
}
