/*
 * Robolectric tests of both billing paths. Google Play is tested through IabHelper bound to a test
 * InAppBillingService, with a fresh RSA pair: the helper checks the public key, and the private
 * key signs what sell offers. Amazon is tested through InAppPurchaseActivity and
 * PurchasingManager's grant and revoke. Results are read back from the SKUs PreferenceHelper
 * stores, a comma-separated list in purchase order, and those SKUs then decide which pro and pack
 * buttons and whether the watermark appear.
 */
package com.calsalin.instaquote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.InAppBillingService;
import com.calsalin.instaquote.helpers.Global;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.inappbilling.IabHelper;
import com.calsalin.instaquote.inappbilling.IabResult;
import com.calsalin.instaquote.objects.BackgroundPack;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private KeyPair keys;
	private InAppBillingService store;

	private static void idle() {
		// Runs posted main-looper work, which delivers service connections and queued billing
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String skus() {
		return PreferenceHelper.getSKUs(app);
	}

	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
	}

	private IabHelper playHelper() throws Exception {
		// Generates a 1024-bit RSA pair, binds com.android.vending to the test service and builds
		// a helper with the base64 public key, so only data signed with keys.getPrivate()
		// verifies. Setup must report success before the test goes on.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		store = Robolectric.setupService(InAppBillingService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store.onBind(null));
		IabHelper helper = new IabHelper(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		IabResult[] setup = new IabResult[1];
		helper.startSetup(result -> setup[0] = result);
		idle();
		assertTrue(setup[0].isSuccess());
		return helper;
	}

	private void sell(String sku, String signedJson) throws Exception {
		// The store offers sku with JSON built from the sku, but the signature covers signedJson,
		// so when the two differ verification fails.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(signedJson.getBytes("UTF-8"));
		store.sell(sku, "{\"productId\":\"" + sku + "\"}", Base64.encodeToString(signature.sign(), Base64.DEFAULT));
	}

	private InAppBillingActivity billing(IabHelper helper) {
		// The activity is built but onCreate is not run; the test's helper is put straight into
		// mHelper.
		InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).get();
		activity.mHelper = helper;
		return activity;
	}

	private String restore(IabHelper helper) {
		InAppBillingActivity activity = billing(helper);
		// Uses the activity's inventory listener, which stores what is owned and finishes the
		// activity.
		helper.queryInventoryAsync(activity.mGotInventoryListener);
		idle();
		assertTrue(activity.isFinishing());
		return skus();
	}

	private InAppBillingActivity buy(IabHelper helper, String sku) {
		InAppBillingActivity activity = billing(helper);
		// launchPurchaseFlow throws while the busy flag is set, so it is cleared first in case an
		// earlier operation left it set.
		helper.flagEndAsync();
		helper.launchPurchaseFlow(activity, sku, InAppBillingActivity.RC_REQUEST, activity.mPurchaseFinishedListener, "");
		// The buy intent the service started is taken as the store's answer and returned with
		// RESULT_OK. When the service refuses, nothing is started and the listener has already
		// run.
		Intent answer = shadowOf(app).getNextStartedActivity();
		if (answer != null) {
			activity.onActivityResult(InAppBillingActivity.RC_REQUEST, Activity.RESULT_OK, answer);
		}
		return activity;
	}

	private void closesWithFailedIap(QuoteActivity quote, int operation) {
		// The quote screen launches InAppBillingActivity with the operation. Fully started, it
		// toasts failed_iap, finishes and leaves mHelper null.
		Intent intent = shadowOf(quote).getNextStartedActivityForResult().intent;
		assertEquals(operation, intent.getIntExtra("iabOperation", 0));
		InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.failed_iap), ShadowToast.getTextOfLatestToast());
		assertTrue(billing.isFinishing());
		assertNull(billing.mHelper);
	}

	@Test
	public void restoreAndBuyReachPlayBillingWhichKeepsItsKeyHiddenAndCloses() {
		QuoteActivity quote = Robolectric.buildActivity(QuoteActivity.class).setup().get();
		quote.findViewById(R.id.btnRestorePurchases).performClick();
		// Restore is operation 4; sharing to Instagram after confirming opens operation 1.
		closesWithFailedIap(quote, 4);
		quote.findViewById(R.id.btnShareInstagram).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		closesWithFailedIap(quote, 1);
	}

	@Test
	public void playBillingWithTestKeyStoresWhatTheStoreSellsAndOffersRestoreWhenOwned() throws Exception {
		IabHelper helper = playHelper();
		PreferenceHelper.saveSKUS(app, "bgpack1");
		// A stored bgpack1 the store does not report is cleared by restore, which leaves nothing
		// stored. Buying bgpack2 before it is on sale finishes without storing anything.
		assertNull(restore(helper));
		assertTrue(buy(helper, "bgpack2").isFinishing());
		assertNull(skus());
		sell("bgpack2", "{\"productId\":\"bgpack2\"}");
		sell("bgpack3", "{\"productId\":\"bgpack3\"}");
		// Each buy appends to the stored list, while restore replaces the list with only what the
		// store reports, dropping unlockpro.
		PreferenceHelper.saveSKUS(app, "unlockpro");
		assertTrue(buy(helper, "bgpack2").isFinishing());
		assertEquals("unlockpro,bgpack2", skus());
		buy(helper, "bgpack3");
		assertEquals("unlockpro,bgpack2,bgpack3", skus());
		assertEquals("bgpack2,bgpack3", restore(helper));
		// Buying an owned pack keeps the activity open and shows item_owned.
		assertFalse(buy(helper, "bgpack2").isFinishing());
		assertEquals(app.getString(R.string.item_owned), message());
	}

	@Test
	public void playPurchaseCountsOnlyWhenSignedWithTheKey() throws Exception {
		IabHelper helper = playHelper();
		// bgpack1 is offered, but its signature covers bgpack2's JSON, so the buy stores nothing
		// and restore clears a stored bgpack1.
		sell("bgpack1", "{\"productId\":\"bgpack2\"}");
		assertTrue(buy(helper, "bgpack1").isFinishing());
		assertNull(skus());
		PreferenceHelper.saveSKUS(app, "bgpack1");
		assertNull(restore(helper));
	}

	private InAppPurchaseActivity amazon(int operation, String sku) {
		return amazon(new Intent(app, InAppPurchaseActivity.class).putExtra("iabOperation", operation).putExtra("itemSku", sku));
	}

	private InAppPurchaseActivity amazon(Intent intent) {
		InAppPurchaseActivity activity = Robolectric.buildActivity(InAppPurchaseActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private InAppPurchaseActivity amazonProFromLauncher() {
		QuoteActivity quote = Robolectric.buildActivity(QuoteActivity.class).setup().get();
		quote.findViewById(R.id.btnUnlockPro).performClick();
		Intent unlock = shadowOf(quote).getNextStartedActivityForResult().intent;
		UnlockProActivity screen = Robolectric.buildActivity(UnlockProActivity.class, unlock).setup().get();
		screen.findViewById(R.id.btnUnlockProBuy).performClick();
		Intent billing = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(InAppPurchaseActivity.class.getName(), billing.getComponent().getClassName());
		return amazon(billing);
	}

	@Test
	public void amazonInstallOpensAmazonBillingWhichStoresOnlyTestGrantedSkus() {
		// Setting the installer to com.amazon.venezia sends purchases to InAppPurchaseActivity.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		assertTrue(amazonProFromLauncher().isFinishing());
		// With nothing granted, operations 2 and 3 finish without storing, and restore (4) clears
		// a stored bgpack1.
		for (int operation = 2; operation <= 3; operation++) {
			assertTrue(amazon(operation, "bgpack1").isFinishing());
		}
		assertNull(skus());
		PreferenceHelper.saveSKUS(app, "bgpack1");
		assertTrue(amazon(4, null).isFinishing());
		assertNull(skus());
		// Granted SKUs can be bought and are appended. Buying one already stored shows item_owned,
		// and restore keeps only granted SKUs, so revoking bgpack2 drops it.
		PurchasingManager.grant("bgpack2");
		PurchasingManager.grant("unlockpro");
		PreferenceHelper.saveSKUS(app, "bgpack1");
		amazon(3, "bgpack2");
		assertEquals("bgpack1,bgpack2", skus());
		amazonProFromLauncher();
		assertEquals("bgpack1,bgpack2,unlockpro", skus());
		assertFalse(amazon(3, "bgpack2").isFinishing());
		assertEquals(app.getString(R.string.item_owned), message());
		amazon(4, null);
		assertEquals("bgpack2,unlockpro", skus());
		PurchasingManager.revoke("bgpack2");
		amazon(4, null);
		assertEquals("unlockpro", skus());
	}

	private int buyButton(String pack) {
		// Opens the picture list for a one-picture pack with the given id and returns the Buy
		// button's visibility.
		Global.setCurrentBackgroundPack(new Gson().fromJson("{id:'" + pack + "',folder:'f',images:['1.jpg']}", BackgroundPack.class));
		return Robolectric.buildActivity(BackgroundsListActivity.class).setup().get().findViewById(R.id.btnBuy).getVisibility();
	}

	@Test
	public void storedSkusUnlockProAndPacks() {
		// Any SKU starting with unlockpro hides the pro button and fonts panel and removes the
		// watermark. unlockproplus also hides Buy for both packs checked, while bgpack2 hides it
		// only for its own pack.
		for (String sku : new String[] { null, "unlockpro", "unlockproplus", "bgpack2" }) {
			PreferenceHelper.saveSKUS(app, sku);
			QuoteActivity quote = Robolectric.buildActivity(QuoteActivity.class).setup().get();
			idle();
			int pro = sku != null && sku.startsWith("unlockpro") ? View.GONE : View.VISIBLE;
			assertEquals(pro, quote.findViewById(R.id.btnUnlockPro).getVisibility());
			assertEquals(pro, quote.findViewById(R.id.layUnlockProFonts).getVisibility());
			Canvas canvas = new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888));
			quote.findViewById(R.id.viewQuote).draw(canvas);
			// The watermark is detected by name in the shadow canvas's description of what was
			// drawn.
			assertEquals(pro == View.VISIBLE, shadowOf(canvas).getDescription().contains("watermark"));
			boolean plus = "unlockproplus".equals(sku);
			assertEquals(plus ? View.GONE : View.VISIBLE, buyButton("bgpack1"));
			assertEquals(plus || "bgpack2".equals(sku) ? View.GONE : View.VISIBLE, buyButton("bgpack2"));
		}
	}
}
