/*
 * Robolectric tests for the font list in QuoteActivity's text panel and for UnlockProActivity.
 * Without the pro SKU, tapping a font starts UnlockProActivity for result with request code 103.
 * Once the SKU is saved and the result is delivered, the same tap stores the font. Another test
 * waits for ContentServer's config, walks the unlock pager and checks each buy button's
 * InAppBillingActivity intent. A third feeds AdapterFontsList unsorted fonts through one recycled
 * row.
 */
package com.calsalin.instaquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalin.instaquote.helpers.AdapterFontsList;
import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.Global;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.objects.Font;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnlockProFontsTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View row(ListView list, int position) {
		// Builds a row through the adapter with no convertView rather than reading an on-screen
		// child.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	private static String header(View row) {
		// Returns the group title only while the header layout is visible, otherwise null.
		return row.findViewById(R.id.layType).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.txtTypeName)).getText().toString() : null;
	}

	private static Font font(String type) {
		Font font = new Font();
		font.setFontType(type);
		font.setName(type);
		// Every font shares one font file, so only the type distinguishes them.
		font.setFontFileName("DejaVuSans.ttf");
		return font;
	}

	@Test
	public void fontsTabGroupsByTypeNonProOpensUnlockOnFontsProTapSetsFont() {
		QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
		activity.findViewById(R.id.btnTextTune).performClick();
		activity.findViewById(R.id.btnFont).performClick();
		ListView list = activity.findViewById(R.id.listFonts);
		// Six rows: rows 0, 2 and 4 open the groups in the order shown, and row 1 has no header.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("HANDWRITTEN", header(row(list, 0)));
		assertEquals(null, header(row(list, 1)));
		assertEquals("SANS", header(row(list, 2)));
		assertEquals("SERIF", header(row(list, 4)));
		TextView name = row(list, 2).findViewById(R.id.txtDetails);
		assertEquals("Sans", name.getText().toString());
		assertNotNull(name.getTypeface());

		tap(list, 2);
		// Without pro the tap stores nothing; it starts UnlockProActivity with goToFonts and
		// closes the text-tune toggle.
		IntentForResult unlock = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UnlockProActivity.class.getName(), unlock.intent.getComponent().getClassName());
		assertEquals(103, unlock.requestCode);
		assertTrue(unlock.intent.getBooleanExtra("goToFonts", false));
		assertFalse(((android.widget.ToggleButton) activity.findViewById(R.id.btnTextTune)).isChecked());
		ViewPager pager = Robolectric.buildActivity(UnlockProActivity.class, unlock.intent).setup().get().findViewById(R.id.pagerUnlockPro);
		// goToFonts opens the pager on page 1.
		assertEquals(1, pager.getCurrentItem());

		// The SKU is saved before the result is delivered, so that after the panel is reopened the
		// same tap sets the font.
		PreferenceHelper.saveSKUS(activity, Constants.IAB_UNLOCK_PRO_SKU);
		shadowOf(activity).receiveResult(unlock.intent, Activity.RESULT_OK, null);
		activity.findViewById(R.id.btnTextTune).performClick();
		activity.findViewById(R.id.btnFont).performClick();
		tap(list, 2);
		assertEquals("DejaVuSans.ttf", PreferenceHelper.getQuote(activity).getStyle().getCustomFont().getFontFileName());
		// Null means the second tap started no further activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void unlockProPagesHintsPurchasesAndReturn() throws Exception {
		// stop() sits in finally so it runs even when an assertion fails.
		ContentServer.start();
		try {
			QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
			// Checks up to 100 times, sleeping 50 ms and idling the main looper between checks,
			// until a config has been saved.
			for (int i = 0; i < 100 && PreferenceHelper.getConfig(activity) == null; i++) {
				Thread.sleep(50);
				idle();
			}
			activity.findViewById(R.id.btnUnlockPro).performClick();
			IntentForResult unlock = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(103, unlock.requestCode);
			UnlockProActivity screen = Robolectric.buildActivity(UnlockProActivity.class, unlock.intent).setup().get();
			idle();
			assertEquals(Global.getConfig().getIAPTitleText(), ((TextView) screen.findViewById(R.id.txtUnlockProTitle)).getText().toString());
			ViewPager pager = screen.findViewById(R.id.pagerUnlockPro);
			assertEquals(3, pager.getAdapter().getCount());
			int[] hints = {R.id.layUnlockPro1, R.id.layUnlockPro2, R.id.layUnlockPro3};
			int[] images = {R.id.imgUnlockPro1, R.id.imgUnlockPro2, R.id.imgUnlockPro3};
			// Each hint click moves to the next page, and the third one wraps back to page 0.
			for (int page = 0; page < 3; page++) {
				assertEquals(page, pager.getCurrentItem());
				assertNotNull(((ImageView) screen.findViewById(images[page])).getDrawable());
				screen.findViewById(hints[page]).performClick();
				idle();
			}
			assertEquals(0, pager.getCurrentItem());

			screen.findViewById(R.id.btnUnlockProBuy).performClick();
			// Each call takes the activity started by the click just before it, which pairs each
			// intent with its button.
			IntentForResult pro = shadowOf(screen).getNextStartedActivityForResult();
			screen.findViewById(R.id.btnUnlockProPlusBuy).performClick();
			IntentForResult plus = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(InAppBillingActivity.class.getName(), pro.intent.getComponent().getClassName());
			assertEquals(1, pro.intent.getIntExtra("iabOperation", 0));
			assertEquals(Constants.IAB_UNLOCK_PRO_SKU, pro.intent.getStringExtra("itemSku"));
			assertEquals(InAppBillingActivity.class.getName(), plus.intent.getComponent().getClassName());
			assertEquals(2, plus.intent.getIntExtra("iabOperation", 0));
			assertEquals(Constants.IAB_UNLOCK_PRO_PLUS_SKU, plus.intent.getStringExtra("itemSku"));

			// The plus SKU is saved, then the billing result finishes the screen with RESULT_OK.
			// Forwarding that result to QuoteActivity hides the unlock button.
			PreferenceHelper.saveSKUS(activity, Constants.IAB_UNLOCK_PRO_PLUS_SKU);
			shadowOf(screen).receiveResult(plus.intent, Activity.RESULT_OK, null);
			assertTrue(screen.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
			shadowOf(activity).receiveResult(unlock.intent, Activity.RESULT_OK, null);
			assertEquals(View.GONE, activity.findViewById(R.id.btnUnlockPro).getVisibility());
		} finally {
			ContentServer.stop();
		}
	}

	@Test
	public void fontHeadersFollowTypeRunsAndRecycledRowsDropThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Font> fonts = new ArrayList<Font>();
		for (String type : new String[] {"serif", "sans", "handwritten", "serif", "sans"})
			fonts.add(font(type));
		AdapterFontsList adapter = new AdapterFontsList(activity, fonts);
		// The input runs serif, sans, handwritten, serif, sans; grouped, the rows are handwritten,
		// sans, sans, serif, serif, with a header only on the first row of each run.
		String[] expected = {"HANDWRITTEN", "SANS", null, "SERIF", null};
		View recycled = null;
		for (int i = 0; i < expected.length; i++) {
			// Passing the previous row back makes the header-less rows prove that a recycled view
			// drops a header shown earlier.
			recycled = adapter.getView(i, recycled, null);
			assertEquals(expected[i], header(recycled));
			// This compares against the caller's list, which started serif-first, so it holds only
			// if that list ends up in the grouped order as well.
			assertEquals(fonts.get(i).getFontType(), adapter.getCurrentFont(i).getFontType());
		}
	}
}
