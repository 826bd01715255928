/*
 * Drives QuoteActivity under Robolectric and checks the quote editor through the state
 * PreferenceHelper stores. start builds the activity and waits for its config task, click and
 * touch feed input, and saved rereads the stored quote after each step, so the asserts check what
 * was persisted rather than what a view shows. One test takes its config from ContentServer and
 * another cuts the network to get the saved or bundled one. The last tests exercise Quote, Word,
 * Style and the preference helpers directly, with no activity.
 */
package com.calsalin.instaquote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.objects.ARGB;
import com.calsalin.instaquote.objects.Quote;
import com.calsalin.instaquote.objects.Style;
import com.calsalin.instaquote.objects.Word;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics makes draw produce real pixels, which the watermark check below reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteEditorTest {

	/**
	 * Each start replaces this, so click, touch and saved always act on the newest activity.
	 */
	private QuoteActivity activity;

	/**
	 * Stopping here lets the next test bind the port afresh; it is harmless when no test started
	 * the server.
	 */
	@After
	public void tearDown() {
		ContentServer.stop();
	}

	private QuoteActivity start() throws Exception {
		activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
		// The config task is private, so reflection reads it to know when the fetched or fallback
		// config has been stored.
		java.lang.reflect.Field task = QuoteActivity.class.getDeclaredField("getConfigTask");
		task.setAccessible(true);
		// Polls up to 200 times, 25 ms apart (about 5 s), and idles the main looper each round so
		// work the task posts back runs. It returns without failing if the task never finishes.
		for (int i = 0; i < 200 && ((AsyncTask<?, ?, ?>) task.get(activity)).getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Draining the looper lets posted UI work settle before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Quote saved() {
		return PreferenceHelper.getQuote(activity);
	}

	private void typeQuote(String text, String by) {
		// The edit toggle opens the editor, and the later btnClose ends editing; the tests read
		// the stored quote right after it.
		click(R.id.btnEdit);
		((EditText) activity.findViewById(R.id.edtQuoteText)).setText(text);
		((EditText) activity.findViewById(R.id.edtQuoteAuthor)).setText(by);
		click(R.id.btnClose);
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event goes straight to the view's dispatchTouchEvent, so x and y are in that view's
		// own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void startShowsNewQuoteInFirstStyleWithServerConfig() throws Exception {
		ContentServer.start();
		start();
		// The stub server's config holds 4 quotes, against the 3 that the no-network test gets.
		assertEquals(4, PreferenceHelper.getConfig(activity).getQuotes().size());
		assertEquals("Ocean", saved().getStyle().getName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoQuote).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnUnlockPro).getVisibility());
		View quoteView = activity.findViewById(R.id.viewQuote);
		// The view is drawn into an offscreen bitmap so its pixels can be compared.
		Bitmap bitmap = Bitmap.createBitmap(quoteView.getWidth(), quoteView.getHeight(), Bitmap.Config.ARGB_8888);
		quoteView.draw(new Canvas(bitmap));
		// A pixel 2 px in from the bottom-right corner is compared with one near the top middle;
		// if they differ, something was drawn over the plain background in that corner.
		int corner = bitmap.getPixel(quoteView.getWidth() - 2, quoteView.getHeight() - 2);
		int middle = bitmap.getPixel(quoteView.getWidth() / 2, 2);
		assertTrue("watermark drawn over the background", corner != middle);

		typeQuote("Stay curious", "Anon");
		Quote before = saved();
		// Finishing and starting again builds a new activity, so the matching x, y and text must
		// come back from preferences.
		activity.finish();
		start();
		assertEquals(View.GONE, activity.findViewById(R.id.txtNoQuote).getVisibility());
		assertEquals(before.getX(), saved().getX());
		assertEquals(before.getY(), saved().getY());
		assertEquals("Stay curious", saved().getText());
	}

	@Test
	public void configFallsBackToSavedThenBundled() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity skips the fetch and takes the stored config, or the
		// bundled one when none is stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertEquals(3, PreferenceHelper.getConfig(activity).getQuotes().size());
		com.calsalin.instaquote.objects.Config config = PreferenceHelper.getConfig(activity);
		// Changing a field and saving it shows, on the next start, that a stored config wins over
		// the bundled one.
		config.setIAPTitleText("saved");
		PreferenceHelper.saveConfig(activity, config);
		start();
		assertEquals("saved", PreferenceHelper.getConfig(activity).getIAPTitleText());
	}

	@Test
	public void editorSavesDeletesAndFillsRandomQuote() throws Exception {
		start();
		View hint = activity.findViewById(R.id.txtNoQuote);
		// Two down/up pairs on the hint make a double tap, which opens the editor.
		touch(hint, MotionEvent.ACTION_DOWN, 5, 5);
		touch(hint, MotionEvent.ACTION_UP, 5, 5);
		touch(hint, MotionEvent.ACTION_DOWN, 5, 5);
		touch(hint, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(((ToggleButton) activity.findViewById(R.id.btnEdit)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layEditQuote).getVisibility());

		click(R.id.btnRandomQuote);
		String text = ((EditText) activity.findViewById(R.id.edtQuoteText)).getText().toString();
		String by = ((EditText) activity.findViewById(R.id.edtQuoteAuthor)).getText().toString();
		boolean fromConfig = false;
		// The random quote must match one entry of the config by both text and author.
		for (Quote q : PreferenceHelper.getConfig(activity).getQuotes())
			fromConfig |= q.getText().equals(text) && q.getBy().equals(by);
		assertTrue(fromConfig);
		click(R.id.btnClose);
		Quote quote = saved();
		assertEquals(text, quote.getText());
		assertEquals(View.GONE, activity.findViewById(R.id.txtNoQuote).getVisibility());
		// centred: the block starts at the view's margin, inside the view
		int width = activity.findViewById(R.id.viewQuote).getWidth();
		// For a view 480 px wide, x must fall between 1 and 239 and y between 1 and 479.
		assertTrue(quote.getX() > 0 && quote.getX() < width / 2 && quote.getY() > 0 && quote.getY() < width);

		click(R.id.btnEdit);
		// Delete clears the text to null, and closing the editor shows the hint again.
		click(R.id.btnDelete);
		assertNull(saved().getText());
		click(R.id.btnClose);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoQuote).getVisibility());
	}

	@Test
	public void fineTuneChangesSavedStyle() throws Exception {
		start();
		typeQuote("Every moment is a fresh beginning", "T. S. Eliot");
		click(R.id.btnTextTune);
		int size = saved().getStyle().getMaxFontSize();
		click(R.id.btnFontGrow);
		// Each grow followed by a shrink must return to the start value, so every step is undone
		// by its opposite.
		assertEquals(size + Constants.QUOTE_TEXT_SIZE_STEP, saved().getStyle().getMaxFontSize());
		click(R.id.btnFontShrink);
		assertEquals(size, saved().getStyle().getMaxFontSize());

		click(R.id.btnAlignLeft);
		// Alignment codes are stored as left 0, right 1 and centre 2; right alignment moves the
		// first word further right than left alignment does.
		assertEquals(0, saved().getStyle().getTextAlignament());
		int leftX = saved().getTextWords().get(0).getWordX();
		click(R.id.btnAlignRight);
		assertEquals(1, saved().getStyle().getTextAlignament());
		assertTrue(saved().getTextWords().get(0).getWordX() > leftX);
		click(R.id.btnAlignCenter);
		assertEquals(2, saved().getStyle().getTextAlignament());

		float spacing = saved().getStyle().getLineSpacing();
		click(R.id.btnLineSpaceGrow);
		// Growing the spacing adds QUOTE_LINE_SPACING_MULTIPLY to the stored value.
		assertEquals(spacing + Constants.QUOTE_LINE_SPACING_MULTIPLY, saved().getStyle().getLineSpacing(), 0.001);
		click(R.id.btnLineSpaceShrink);
		assertEquals(spacing, saved().getStyle().getLineSpacing(), 0.001);

		int margin = saved().getStyle().getTextMargin();
		click(R.id.btnBorderShrink);
		// btnBorderShrink raises the text margin by one step and btnBorderGrow lowers it.
		assertEquals(margin + Constants.QUOTE_TEXT_MARGIN_STEP, saved().getStyle().getTextMargin());
		click(R.id.btnBorderGrow);
		assertEquals(margin, saved().getStyle().getTextMargin());

		// another menu's button switches menus; back then closes the open one
		click(R.id.btnBackground);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layEditFrame).getVisibility());
		activity.onBackPressed();
		assertFalse(((ToggleButton) activity.findViewById(R.id.btnBackground)).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.layMenuBackgrounds).getVisibility());
	}

	@Test
	public void tapPunchesWordAndDragMovesQuote() throws Exception {
		start();
		typeQuote("Dream big", "Anon");
		View quoteView = activity.findViewById(R.id.viewQuote);
		Word word = saved().getTextWords().get(1);
		// The tap aims at the middle of the second word's width, 2 px above its stored y.
		float x = word.getWordX() + word.getWidth() / 2f, y = word.getWordY() - 2;
		touch(quoteView, MotionEvent.ACTION_DOWN, x, y);
		touch(quoteView, MotionEvent.ACTION_UP, x, y);
		// Only the tapped word toggles to pressed; the first word stays unpressed.
		assertTrue(saved().getTextWords().get(1).isPressed());
		assertFalse(saved().getTextWords().get(0).isPressed());

		// The clock is moved on so the drag starts well after the tap.
		SystemClock.sleep(500);
		Quote before = saved();
		touch(quoteView, MotionEvent.ACTION_DOWN, 3, 3);
		touch(quoteView, MotionEvent.ACTION_MOVE, 23, 13);
		touch(quoteView, MotionEvent.ACTION_UP, 23, 13);
		// A drag from (3,3) to (23,13) moves the quote by (20,10), and each word moves with it.
		assertEquals(before.getX() + 20, saved().getX());
		assertEquals(before.getY() + 10, saved().getY());
		assertEquals(before.getTextWords().get(0).getWordX() + 20, saved().getTextWords().get(0).getWordX());
	}

	@Test
	public void preferencesRoundTripAndSkuChecks() {
		Context context = RuntimeEnvironment.getApplication();
		Quote quote = new Quote();
		quote.setText("One two");
		quote.setBy("Me");
		quote.setStyle(new Style());
		quote.getTextWords().get(1).setPressed();
		PreferenceHelper.saveQuote(context, quote);
		// The pressed flag of a word survives the save, and saving null clears the stored quote.
		assertTrue(PreferenceHelper.getQuote(context).getTextWords().get(1).isPressed());
		PreferenceHelper.saveQuote(context, null);
		assertNull(PreferenceHelper.getQuote(context));

		assertFalse(PreferenceHelper.isProOrProPlus(context));
		// SKUs are stored as one comma-separated string; "bgpack" does not match the "bgpack1"
		// entry, so matching is by whole entry.
		PreferenceHelper.saveSKUS(context, "bgpack1,unlockproplus");
		assertTrue(PreferenceHelper.isProPlus(context));
		assertTrue(PreferenceHelper.isProOrProPlus(context));
		assertTrue(PreferenceHelper.isPurchased(context, "bgpack1"));
		assertFalse(PreferenceHelper.isPurchased(context, "unlockpro"));
		assertFalse(PreferenceHelper.isPurchased(context, "bgpack"));
		PreferenceHelper.saveSKUS(context, null);
		assertNull(PreferenceHelper.getSKUs(context));

		// With nothing stored, the last display time reads 0.
		assertEquals(0, PreferenceHelper.GetLastWatermarkDialogDisplay(context));
		PreferenceHelper.SaveLastWatermarkDialogDisplay(context, 1234567890123L);
		assertEquals(1234567890123L, PreferenceHelper.GetLastWatermarkDialogDisplay(context));
	}

	@Test
	public void styleParseAndSteps() {
		ARGB argb = Style.parse("10,20,30");
		// Three components give full alpha 255.
		assertEquals(255, argb.getA());
		assertEquals(30, argb.getB());
		// A fractional fourth component scales 255: 0.5 gives 127. An integer fourth component is
		// kept as it is, so 128 stays 128.
		assertEquals(127, Style.parse("1,2,3,0.5").getA());
		assertEquals(128, Style.parse("1,2,3,128").getA());

		Style style = new Style();
		style.increaseFontSize();
		assertEquals(Constants.QUOTE_TEXT_DEFAULT_SIZE + Constants.QUOTE_TEXT_SIZE_STEP, style.getMaxFontSize());
		style.setMaxFontSize(Constants.QUOTE_MIN_TEXT_SIZE);
		style.decreaseFontSize();
		// A decrease at QUOTE_MIN_TEXT_SIZE leaves the size unchanged.
		assertEquals(Constants.QUOTE_MIN_TEXT_SIZE, style.getMaxFontSize());
		style.decreaseTextMargin();
		assertEquals(Constants.QUOTE_TEXT_MARGIN_STEP, style.getTextMargin());
		style.decreaseTextMargin();
		assertEquals(0, style.getTextMargin());
		style.setLineSpacing(2);
		// The calculated spacing is the stored value times QUOTE_LINE_SPACING_STEP: 2 gives 2 ×
		// step.
		assertEquals(2 * Constants.QUOTE_LINE_SPACING_STEP, style.getLineSpacingCalculated(), 0.001);
	}

	@Test
	public void quoteSplitsWordsByLineAndWordToggles() {
		Quote quote = new Quote();
		quote.setText("Be kind\nAlways");
		// "Be kind\nAlways" splits into three words with line indexes 0, 0 and 1.
		assertEquals(3, quote.getTextWords().size());
		assertEquals(0, quote.getTextWords().get(1).getLine());
		assertEquals(1, quote.getTextWords().get(2).getLine());
		// With true the word comes back upper-cased, and a trailing space is always added.
		assertEquals("ALWAYS ", quote.getTextWords().get(2).getWordWithSpace(true));
		assertEquals("Be kind\nAlways", quote.getFullQuote());
		quote.setBy("Anon");
		// The author is appended on a new line after " - ".
		assertEquals("Be kind\nAlways\n - Anon", quote.getFullQuote());

		Word word = quote.getTextWords().get(0);
		word.setPressed();
		assertTrue(word.isPressed());
		word.setPressed();
		assertFalse(word.isPressed());
	}
}
