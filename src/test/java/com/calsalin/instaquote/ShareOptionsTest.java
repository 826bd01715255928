/*
 * Drives the share and options menus of QuoteActivity, and PasteDialog on a bare activity. start
 * sets the external storage state before building the activity, then waits until a config is
 * stored. waitUntil polls while moving the main looper's clock on, so delayed work runs. shown,
 * next and shareTo read the dialog and the started intents that each click leaves behind. Shares
 * other than the gallery save are expected to write and reuse one cache PNG.
 */
package com.calsalin.instaquote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calsalin.instaquote.customcontrols.PasteDialog;
import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.objects.Quote;
import com.calsalin.instaquote.objects.Style;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareOptionsTest {

	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private QuoteActivity activity;

	private QuoteActivity start(boolean mounted) throws Exception {
		// The state is set before the build so the activity sees it from creation on.
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
		waitUntil(() -> PreferenceHelper.getConfig(activity) != null);
		return activity;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds, each of 25 ms real sleep plus 50 ms of looper time: about 10 s of
		// wall time and 20 s of looper clock. The final assert turns a timeout into a failure.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed. Returning null then lets asserts tell
		// "nothing shown" apart from a stale dialog.
		return d != null && d.isShowing() ? d : null;
	}

	private Intent next() {
		// This consumes the intent, so each call returns the next one started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent shareTo(int id) throws Exception {
		click(id);
		// peek waits without consuming, so the following next still returns the intent.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return next();
	}

	private File tempFile() {
		// The cache image lives at APP_FOLDER/APP_CACHE_FOLDER/quote_temp.png under external
		// storage.
		return new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER + "/" + Constants.APP_CACHE_FOLDER + "/quote_temp.png");
	}

	private static int width(File png) throws Exception {
		try (FileInputStream in = new FileInputStream(png)) {
			return BitmapFactory.decodeStream(in).getWidth();
		}
	}

	@Test
	public void shareToGalleryOtherAppsAndInstagram() throws Exception {
		start(true);
		click(R.id.btnShare);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layMenuShare).getVisibility());
		click(R.id.btnShareGalery);
		// The negative button skips the upgrade offer and lets the save go ahead; the watermark
		// test shows the same path.
		press(shown(), R.id.negativeButton);
		waitUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		File gallery = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		assertEquals(new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER), gallery.getParentFile());
		// The gallery file name is "quote" followed by groups of two, two, four, two, two and two
		// digits, joined by dashes.
		assertTrue(gallery.getName().matches("quote\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d\\.png"));
		assertEquals(612, width(gallery));

		Intent send = shareTo(R.id.btnShareOtherApps);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file:///" + tempFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(tempFile().exists());

		click(R.id.btnShareInstagram);
		// With no matching app resolvable, the activity shows a dialog, and its positive button
		// opens the store page.
		waitUntil(() -> shown() != null && text(shown(), R.id.txtMessage).equals(activity.getString(R.string.instagram_not_installed)));
		press(shown(), R.id.positiveButton);
		assertEquals("market://details?id=com.instagram.android", next().getDataString());
		click(R.id.btnShareCancel);
		assertEquals(View.GONE, activity.findViewById(R.id.layMenuShare).getVisibility());
	}

	@Test
	public void optionsMenu() throws Exception {
		start(true);
		click(R.id.btnOptions);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layMenuOptions).getVisibility());
		click(R.id.btnSendLove);
		press(shown(), R.id.positiveButton);
		assertEquals("market://details?id=com.calsalin.instaquote", next().getDataString());

		click(R.id.btnSendFeedback);
		Activity feedback = Robolectric.buildActivity(SendFeedbackActivity.class, next()).setup().get();
		Intent mail = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@example.com", mail.getDataString());
		assertEquals("Photo Quote 1.0 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(feedback.isFinishing());

		click(R.id.btnShowHints);
		Activity hints = Robolectric.buildActivity(HintsActivity.class, next()).setup().get();
		hints.findViewById(R.id.layHints).performClick();
		assertTrue(hints.isFinishing());

		// The stored quote is given text and a default Style so the reset has something to undo;
		// the first style's name is kept for comparison.
		Quote edited = PreferenceHelper.getQuote(activity);
		String firstStyle = edited.getStyle().getName();
		edited.setText("Hello world");
		edited.setStyle(new Style());
		PreferenceHelper.saveQuote(activity, edited);
		click(R.id.btnResetWorkspace);
		// Confirming the reset finishes the activity and starts a new one. The new one must hold a
		// quote with no text and the first style.
		press(shown(), R.id.positiveButton);
		assertTrue(activity.isFinishing());
		activity = Robolectric.buildActivity(QuoteActivity.class, next()).setup().get();
		Quote fresh = PreferenceHelper.getQuote(activity);
		assertFalse(fresh.hasText());
		assertEquals(firstStyle, fresh.getStyle().getName());
	}

	@Test
	public void pasteDialog() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		// An array lets the lambda set a flag the test can read.
		boolean[] clicked = { false };
		Dialog d = new PasteDialog.Builder(host).setTitle("Title").setMessage("Message")
				.setPositiveButton("Got it", null, (dialog, which) -> { clicked[0] = true; dialog.dismiss(); }).create();
		d.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, d.findViewById(R.id.main).getVisibility());
		assertEquals("Title", text(d, R.id.txtTitle));
		assertEquals("Message", text(d, R.id.txtMessage));
		assertEquals("Got it", text(d, R.id.positiveButton));
		SharedPreferences prefs = host.getSharedPreferences("preferences", 0);
		// Each tap on the checkbox flips showPasteDialog in the "preferences" file, first to false
		// and then back to true.
		d.findViewById(R.id.chkDontShow).performClick();
		assertFalse(prefs.getBoolean("showPasteDialog", true));
		d.findViewById(R.id.chkDontShow).performClick();
		assertTrue(prefs.getBoolean("showPasteDialog", false));
		// The positive button runs the given listener, which here also dismisses the dialog.
		press(d, R.id.positiveButton);
		assertTrue(clicked[0]);
		assertFalse(d.isShowing());
	}

	private Dialog watermarkAfter(long lastDisplay) {
		// Setting the last display time chooses whether the dialog is due. Resetting toasts
		// ensures any toast read afterwards came from this click.
		PreferenceHelper.SaveLastWatermarkDialogDisplay(activity, lastDisplay);
		ShadowToast.reset();
		click(R.id.btnShareGalery);
		return shown();
	}

	@Test
	public void watermarkDialogInterval() throws Exception {
		// With storage removed, each gallery save ends in the no_storage toast without writing a
		// file.
		start(false);
		long days = PreferenceHelper.getConfig(activity).getIAPWaterMarkPromptDaysInterval();
		long now = System.currentTimeMillis();
		String noStorage = activity.getString(R.string.no_storage);
		Dialog d = watermarkAfter(0);
		assertEquals(activity.getString(R.string.remove_watermarks), text(d, R.id.txtTitle));
		// Showing the dialog records the current time straight away.
		assertTrue(PreferenceHelper.GetLastWatermarkDialogDisplay(activity) >= now);
		press(d, R.id.negativeButton);
		assertEquals(noStorage, ShadowToast.getTextOfLatestToast());
		// Just inside the interval (one hour short of the full count of days) no dialog appears,
		// and the save goes straight to the toast.
		assertNull(watermarkAfter(now - days * DAY + 3600000));
		assertEquals(noStorage, ShadowToast.getTextOfLatestToast());
		// One minute past the interval the dialog is due again. Its positive button starts
		// InAppBillingActivity for a result, with the unlock-pro SKU.
		press(watermarkAfter(now - days * DAY - 60000), R.id.positiveButton);
		ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(InAppBillingActivity.class.getName(), buy.intent.getComponent().getClassName());
		assertEquals(103, buy.requestCode);
		assertEquals(1, buy.intent.getIntExtra("iabOperation", 0));
		assertEquals(Constants.IAB_UNLOCK_PRO_SKU, buy.intent.getStringExtra("itemSku"));
		// A stored time two days in the future also brings the dialog back.
		assertNotNull(watermarkAfter(now + 2 * DAY));
	}

	@Test
	public void nonGallerySharesReuseTheCacheFile() throws Exception {
		start(true);
		// A display time of now keeps the watermark dialog from interrupting either share.
		PreferenceHelper.SaveLastWatermarkDialogDisplay(activity, System.currentTimeMillis());
		int screenWidth = activity.findViewById(R.id.viewQuote).getWidth();
		ResolveInfo instagram = new ResolveInfo();
		instagram.activityInfo = new ActivityInfo();
		instagram.activityInfo.packageName = "com.instagram.android";
		instagram.activityInfo.name = "com.instagram.Share";
		// Registering an activity for ACTION_SEND image/png makes the app resolvable, so the share
		// targets it by component.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), instagram);
		Intent toInstagram = shareTo(R.id.btnShareInstagram);
		assertEquals("com.instagram.Share", toInstagram.getComponent().getClassName());
		assertEquals(Uri.parse("file:///" + tempFile()), toInstagram.getParcelableExtra(Intent.EXTRA_STREAM));
		// Both shares point at the same cache file.
		assertEquals(Uri.parse("file:///" + tempFile()), shareTo(R.id.btnShareOtherApps).getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(612, width(tempFile()));
		// No media scan and an unchanged view width show that exporting wrote no gallery file and
		// left the on-screen view at its own size.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		assertEquals(screenWidth, activity.findViewById(R.id.viewQuote).getWidth());
	}
}
