/*
 * Robolectric tests of the background flow: a camera picture cropped into the quote background and
 * removed again, the pack and picture lists with buying and downloading, their error screens,
 * CropImage's geometry, FileCache naming, ImageLoader dropping stale loads, and the Buy/Purchased
 * badge. Tests open screens with start, follow the next started screen with next, and use waitFor
 * to poll background work while running the main looper. External storage is marked mounted before
 * each test, so cache points at PhotoQuote/cache on it.
 */
package com.calsalin.instaquote;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalin.instaquote.helpers.AdapterBackgroundPacks;
import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.FileCache;
import com.calsalin.instaquote.helpers.Global;
import com.calsalin.instaquote.helpers.ImageLoader;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.imagecrop.CropImage;
import com.calsalin.instaquote.objects.BackgroundPack;
import com.calsalin.instaquote.objects.Config;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode makes bitmaps hold real pixels, so pixel colours can be compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsTest {
	File cache;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cache = new File(Environment.getExternalStorageDirectory(), "PhotoQuote/cache");
	}

	static void waitFor(BooleanSupplier done, boolean idle) throws InterruptedException {
		// Polls every 20 ms for up to 20 s and fails the test at the deadline. With idle set,
		// posted main-thread work runs between polls so callbacks can complete.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end);
			if (idle)
				shadowOf(getMainLooper()).idle();
		}
	}

	// waits for a load to post its picture; the post is not run
	static void awaitPost() throws InterruptedException {
		// Returns once the main looper has queued work, without running it, so the test decides
		// when the post is delivered.
		waitFor(() -> !shadowOf(getMainLooper()).isIdle(), false);
	}

	static String thumb(int pack) {
		return String.format(Constants.URL_THUMB, "pack" + pack, "1.png");
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	// a picture whose pixel (x, y) is rgb(x, y, 0)
	static String picture(File f, int w, int h) throws Exception {
		// Colour encodes position, so a crop's offset can be read back from its pixels. A 240x180
		// picture keeps x at most 239 and y at most 179, both within Color.rgb's 0 to 255.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, Color.rgb(x, y, 0));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	static int pixel(View v, int x, int y) {
		// Draws the view into a bitmap of its own size, so x and y must lie inside the laid-out
		// view.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	static Config config() throws Exception {
		return new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/server/config_1.0.json").toPath())), Config.class);
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Asserts the started screen's class before building it, so a wrong screen fails here
		// rather than later.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup runs create, start and resume, so views exist when the caller looks them up.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void cameraPictureIsCroppedIntoTheBackgroundAndRemoveClearsIt() throws Exception {
		QuoteActivity quote = start(QuoteActivity.class, null);
		quote.findViewById(R.id.btnCamera).performClick();
		IntentForResult camera = shadowOf(quote).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is request 100 and the crop 102. The picture is written to the camera's
		// EXTRA_OUTPUT path before the result is delivered, as a camera app would.
		assertEquals(100, camera.requestCode);
		picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 240, 180);
		shadowOf(quote).receiveResult(camera.intent, RESULT_OK, null);

		IntentForResult crop = shadowOf(quote).getNextStartedActivityForResult();
		assertEquals(102, crop.requestCode);
		// CropImage is run directly with the crop intent; its RESULT_OK shows the cropped bitmap
		// is already in Global when QuoteActivity receives the result.
		CropImage cropImage = start(CropImage.class, crop.intent);
		assertEquals(RESULT_OK, shadowOf(cropImage).getResultCode());
		shadowOf(quote).receiveResult(crop.intent, RESULT_OK, null);

		File background = new File(cache, Constants.QUOTE_FULL_BACKGROUND_FILE);
		Bitmap saved = BitmapFactory.decodeFile(background.getPath());
		// The 240x180 picture ends up as a 612 square file in the cache, and the quote screen
		// finishes so the next one shows it.
		assertEquals(612, saved.getWidth());
		assertEquals(612, saved.getHeight());
		assertTrue(PreferenceHelper.getQuote(quote).hasCustomBackground());
		assertTrue(quote.isFinishing());

		QuoteActivity shown = next(quote, QuoteActivity.class);
		// a new crop that is cancelled keeps the background
		shown.findViewById(R.id.btnCamera).performClick();
		shadowOf(shown).receiveResult(shadowOf(shown).getNextStartedActivityForResult().intent, RESULT_OK, null);
		shadowOf(shown).receiveResult(shadowOf(shown).getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
		assertTrue(PreferenceHelper.getQuote(shown).hasCustomBackground());
		assertEquals(612, BitmapFactory.decodeFile(background.getPath()).getWidth());
		View view = shown.findViewById(R.id.viewQuote);
		int before = pixel(view, 2, 2);
		// A square crop of the 240x180 picture starts at x = (240 - 180) / 2 = 30, which is why
		// the top-left red is near 30; the tolerance of 2 allows for scaling.
		assertEquals(30, Color.red(before), 2);
		shown.findViewById(R.id.btnRemoveBackground).performClick();
		assertFalse(background.exists());
		assertFalse(PreferenceHelper.getQuote(shown).hasCustomBackground());
		// Removing deletes the file and clears the flag, and the redrawn view no longer shows the
		// picture's pixel.
		assertNotEquals(before, pixel(view, 2, 2));
	}

	@Test
	public void packsListDownloadsABoughtPictureIntoTheBackground() throws Exception {
		ContentServer.start();
		QuoteActivity quote = start(QuoteActivity.class, null);
		// The saved config gives the packs list its entries; the first is Nature with 3 pictures.
		PreferenceHelper.saveConfig(quote, config());
		quote.findViewById(R.id.btnBackgrounds).performClick();
		BackgroundPacksListActivity packs = next(quote, BackgroundPacksListActivity.class);
		GridView grid = packs.findViewById(R.id.grid);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Nature", text(cell.findViewById(R.id.txtName)));
		assertEquals("3", text(cell.findViewById(R.id.txtSize)));
		ImageView thumb = cell.findViewById(R.id.imgBackground);
		// The thumbnail loads in the background, so the test polls while running the looper.
		waitFor(() -> shown(thumb) != null, true);
		assertEquals(Color.rgb(200, 40, 40), shown(thumb).getPixel(0, 0));

		grid.performItemClick(cell, 0, 0);
		assertTrue(packs.isFinishing());
		BackgroundsListActivity list = next(packs, BackgroundsListActivity.class);
		assertEquals("Nature", text(list.findViewById(R.id.txtTitle)));
		GridView pictures = list.findViewById(R.id.grid);
		// Tapping a picture of an unbought pack asks to buy it. Confirming opens the Google Play
		// billing screen with operation 3, the pack's SKU and request 103, since no Amazon
		// installer is set.
		pictures.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		IntentForResult buy = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(InAppBillingActivity.class.getName(), buy.intent.getComponent().getClassName());
		assertEquals(3, buy.intent.getIntExtra("iabOperation", 0));
		assertEquals("bgpack1", buy.intent.getStringExtra("itemSku"));
		assertEquals(103, buy.requestCode);
		list.findViewById(R.id.btnBuy).performClick();
		assertEquals("bgpack1", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("itemSku"));

		// Storing the SKU before the result arrives acts as a completed purchase. Even a cancelled
		// result makes the list re-read the stored SKUs and hide Buy.
		PreferenceHelper.saveSKUS(list, "bgpack1");
		shadowOf(list).receiveResult(buy.intent, RESULT_CANCELED, null);
		assertEquals(View.GONE, list.findViewById(R.id.btnBuy).getVisibility());
		// With the pack owned, the tapped picture is downloaded and saved as the background, and
		// the list reopens the quote screen with check false.
		pictures.performItemClick(null, 1, 1);
		waitFor(list::isFinishing, true);
		Bitmap saved = BitmapFactory.decodeFile(new File(cache, Constants.QUOTE_FULL_BACKGROUND_FILE).getPath());
		assertEquals(Color.rgb(40, 160, 40), saved.getPixel(0, 0));
		assertTrue(PreferenceHelper.getQuote(list).hasCustomBackground());
		assertFalse(next(list, QuoteActivity.class).getIntent().getBooleanExtra("check", true));
	}

	@Test
	public void packsScreensReportErrorsAndGoBack() throws Exception {
		// With no saved config, the packs screen toasts failed_to_get_list, finishes and returns
		// to the quote screen.
		BackgroundPacksListActivity packs = start(BackgroundPacksListActivity.class, null);
		assertEquals(packs.getString(R.string.failed_to_get_list), ShadowToast.getTextOfLatestToast());
		assertTrue(packs.isFinishing());
		next(packs, QuoteActivity.class);

		PreferenceHelper.saveSKUS(packs, "bgpack1");
		// An owned pack whose folder "gone" has no files makes the download fail; the error dialog
		// names the path, and its negative button closes the list back to the quote screen.
		Global.setCurrentBackgroundPack(new Gson().fromJson("{id:'bgpack1',folder:'gone',images:['1.png']}", BackgroundPack.class));
		BackgroundsListActivity list = start(BackgroundsListActivity.class, null);
		((GridView) list.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton) != null, true);
		android.app.Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(text(error.findViewById(R.id.txtMessage)).contains("/packs/gone/images/1.png"));
		error.findViewById(R.id.negativeButton).performClick();
		assertTrue(list.isFinishing());
		next(list, QuoteActivity.class);

		// Back from the picture list returns to the pack list.
		list.onBackPressed();
		next(list, BackgroundPacksListActivity.class);
	}

	@Test
	public void cropTakesTheCentredLargestRegionOfTheAspect() throws Exception {
		String path = picture(new File(app().getCacheDir(), "p.png"), 240, 180);
		// For 240x180: at 2:1 the full width gives height 240 * 1 / 2 = 120 and top (180 - 120) /
		// 2 = 30. At 1:2 the height would be 480, so it becomes 180, width 90 and left (240 - 90)
		// / 2 = 75. At 4:3 the whole picture fits and is scaled to 40x30.
		int[][] cases = { // aspectX, aspectY, scale, width, height, left, top
				{ 2, 1, 0, 240, 120, 0, 30 }, { 1, 2, 0, 90, 180, 75, 0 }, { 4, 3, 1, 40, 30, 0, 0 } };
		for (int[] c : cases) {
			Intent i = new Intent().putExtra("image-path", path).putExtra("aspectX", c[0]).putExtra("aspectY", c[1])
					.putExtra("scale", c[2] == 1).putExtra("outputX", 40).putExtra("outputY", 30);
			assertEquals(RESULT_OK, shadowOf(start(CropImage.class, i)).getResultCode());
			Bitmap b = Global.getCroppedImage();
			assertEquals(c[3], b.getWidth());
			assertEquals(c[4], b.getHeight());
			if (c[2] == 0) {
				// Corner pixels carry their source coordinates, so they prove both the offset and
				// the size of the crop.
				assertEquals(Color.rgb(c[5], c[6], 0), b.getPixel(0, 0));
				assertEquals(Color.rgb(c[5] + c[3] - 1, c[6] + c[4] - 1, 0), b.getPixel(c[3] - 1, c[4] - 1));
			}
		}
		Global.setCroppedImage(null);
		// An undecodable path cancels and leaves Global's cropped image unset.
		Intent bad = new Intent().putExtra("image-path", path + ".missing").putExtra("aspectX", 1).putExtra("aspectY", 1);
		assertEquals(RESULT_CANCELED, shadowOf(start(CropImage.class, bad)).getResultCode());
		assertNull(Global.getCroppedImage());
	}

	@Test
	public void fileCacheNamesOneFilePerUrlInTheAppCacheFolder() {
		// With storage mounted, files go under PhotoQuote/cache; the same URL maps to the same
		// file across instances, and the thumbnail and full-image URLs map to different files.
		// With storage removed, the app's internal cache folder is used.
		FileCache mounted = new FileCache(app());
		assertEquals(cache, mounted.getFile(thumb(1)).getParentFile());
		assertEquals(mounted.getFile(thumb(1)), new FileCache(app()).getFile(thumb(1)));
		assertNotEquals(mounted.getFile(thumb(1)), mounted.getFile(String.format(Constants.URL_IMAGE, "pack1", "1.png")));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(app().getCacheDir(), new FileCache(app()).getFile(thumb(1)).getParentFile());
	}

	@Test
	public void imageLoaderDropsAPictureWhoseViewWasGivenAnotherUrl() throws Exception {
		ContentServer.start();
		ImageLoader loader = new ImageLoader(app());
		ImageView a = new ImageView(app()), b = new ImageView(app());
		// b loads thumbnail 1 fully, so the loader now holds that bitmap.
		loader.DisplayImage(thumb(1), b, 10);
		waitFor(() -> shown(b) != null, true);
		loader.DisplayImage(thumb(2), a, 10);
		// a's thumbnail 2 load has posted its picture, but before the post runs a is given
		// thumbnail 1. The stale post must be dropped, leaving a with the same bitmap object as b.
		awaitPost();
		loader.DisplayImage(thumb(1), a, 10);
		shadowOf(getMainLooper()).idle();
		assertSame(shown(b), shown(a));

		loader.DisplayImage(thumb(3), a, 10);
		// A null URL with a resource shows the resource at once, and the pending thumbnail 3
		// result must not replace it.
		loader.DisplayImage(null, R.drawable.ic_launcher, a);
		awaitPost();
		shadowOf(getMainLooper()).idle();
		assertEquals(R.drawable.ic_launcher, shadowOf(a.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void packBadgeSaysBuyPurchasedOrHidesForProPlus() throws Exception {
		Activity a = start(Activity.class, null);
		// With unlockpro and bgpack2 stored, the first pack shows Buy on blue_color1 and the
		// second, owned, shows Purchased on grey_color2.
		PreferenceHelper.saveSKUS(a, "unlockpro,bgpack2");
		AdapterBackgroundPacks adapter = new AdapterBackgroundPacks(a, config().getIap());
		TextView buy = adapter.getView(0, null, null).findViewById(R.id.txtBuyPurchased);
		TextView bought = adapter.getView(1, null, null).findViewById(R.id.txtBuyPurchased);
		assertEquals("Buy", text(buy));
		assertEquals(a.getColor(R.color.blue_color1), ((ColorDrawable) buy.getBackground()).getColor());
		assertEquals("Purchased", text(bought));
		assertEquals(a.getColor(R.color.grey_color2), ((ColorDrawable) bought.getBackground()).getColor());
		// unlockproplus hides the badge and the list's Buy button for the packs checked.
		PreferenceHelper.saveSKUS(a, "unlockproplus");
		adapter = new AdapterBackgroundPacks(a, config().getIap());
		assertEquals(View.INVISIBLE, adapter.getView(0, null, null).findViewById(R.id.txtBuyPurchased).getVisibility());
		Global.setCurrentBackgroundPack(config().getIap().get(2));
		BackgroundsListActivity list = start(BackgroundsListActivity.class, null);
		assertEquals(View.GONE, list.findViewById(R.id.btnBuy).getVisibility());
	}
}
