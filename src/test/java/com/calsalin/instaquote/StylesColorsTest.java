/*
 * Robolectric tests that drive QuoteActivity's style strip and colour panels with synthetic
 * touches and clicks, then read the Quote back through PreferenceHelper to check what was
 * persisted. The other tests build ColorPickerView and HorizontalListView on their own. They lay
 * these views out at fixed sizes and check how touch coordinates map to colours and to item
 * positions. start() idles the main looper after setup, and touch, tap and drag build every
 * gesture from one MotionEvent helper.
 */
package com.calsalin.instaquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsalin.instaquote.customcontrols.ColorPickerView;
import com.calsalin.instaquote.customcontrols.HorizontalListView;
import com.calsalin.instaquote.helpers.AdapterStylesList;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.objects.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StylesColorsTest {

	/**
	 * Application context used both for reading saved preferences and for the standalone views.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static QuoteActivity start() {
		QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class).setup().get();
		// Runs work queued on the main looper during setup, so views and saved state have settled
		// before any assertion.
		idle();
		return activity;
	}

	private static void idle() {
		// Robolectric's main looper is paused, so this advances its clock one second and runs
		// every task due by then, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void touch(View view, int action, float x, float y) {
		// Down and event times are both 0; x and y are in the receiving view's own coordinates.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	private static void tapCell(HorizontalListView list, int position) {
		View cell = list.getChildAt(position);
		// Aims at the cell's centre. Its layout left is shifted by the list's scroll offset to
		// give a touch position, for example left 200, width 100 and scrollX 50 give x 200. The y
		// value assumes the cell starts at the top.
		tap(list, cell.getLeft() + cell.getWidth() / 2f - list.getScrollX(), cell.getHeight() / 2f);
	}

	private Quote saved() {
		// Reloads from preferences, so assertions see what was written rather than in-memory
		// state.
		return PreferenceHelper.getQuote(app);
	}

	@Test
	public void stylesListAppliesTappedStyle() {
		QuoteActivity activity = start();
		HorizontalListView list = activity.findViewById(R.id.listview);
		assertEquals(3, list.getChildCount());
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imgStyle)).getDrawable());
		tapCell(list, 1);
		assertEquals("Sand", saved().getStyle().getName());
	}

	@Test
	public void coloursPanelSetsTextPunchAndTunedColours() {
		QuoteActivity activity = start();
		activity.findViewById(R.id.btnColorPicker).performClick();
		GridView texts = activity.findViewById(R.id.listTextColors);
		assertEquals(app.getResources().getStringArray(R.array.colors).length, texts.getAdapter().getCount());
		// The item view is null and the id equals the position; position 2 of R.array.colors must
		// come back as the saved text colour.
		texts.performItemClick(null, 2, 2);
		assertEquals(0xFFF44336, saved().getStyle().getCustomTextColor());
		// getView with a null convertView builds fresh cells, so the highlight reflects the
		// selection state alone.
		assertEquals(View.VISIBLE, texts.getAdapter().getView(2, null, texts).findViewById(R.id.layHighlight).getVisibility());
		assertEquals(View.GONE, texts.getAdapter().getView(0, null, texts).findViewById(R.id.layHighlight).getVisibility());

		activity.findViewById(R.id.btnPunchColor).performClick();
		GridView punches = activity.findViewById(R.id.listPunchColors);
		punches.performItemClick(null, 3, 3);
		assertEquals(0xFFFF9800, saved().getStyle().getCustomPunchColor());

		activity.findViewById(R.id.btnColorTune).performClick();
		idle();
		ColorPickerView picker = activity.findViewById(R.id.color_picker_view);
		// alpha bar dragged to its transparent end keeps the current punch colour
		drag(picker, picker.getWidth() / 2f, picker.getHeight() - 4, -50, picker.getHeight() - 4);
		// Dragging to x -50 clamps the alpha to zero, and the RGB part of 0xFFFF9800 is kept.
		assertEquals(0x00FF9800, saved().getStyle().getCustomPunchColor());
		// The tuning drag leaves the text colour chosen earlier untouched.
		assertEquals(0xFFF44336, saved().getStyle().getCustomTextColor());
	}

	@Test
	public void pickerMapsTouchOnEachPart() {
		ColorPickerView picker = new ColorPickerView(app, null);
		final List<Integer> colours = new ArrayList<Integer>();
		picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int newColor) {
				colours.add(newColor);
			}
		});
		// The alpha bar is enabled before measuring, which the part layout in the comment below
		// assumes.
		picker.setAlphaSliderVisible(true);
		picker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 400, 400);
		// parts at density 1: panel 2..358 x 2..368, hue bar 368..398 x 2..368, alpha bar 2..398 x 378..398
		picker.setColor(0xFF0000FF, false);
		// setColor with false does not notify the listener; with true it reports the colour once.
		assertTrue(colours.isEmpty());
		picker.setColor(0xFF0000FF, true);
		assertEquals(List.of(0xFF0000FF), colours);

		// Trace: the press at the panel corner gives 0xFFFFFFFF. Moving to x 390 reaches the hue
		// bar's x range, but the drag still tracks the panel, clamped to its right edge, giving
		// full saturation with hue 240 kept. Moving to y 500 clamps to the bottom, giving value 0.
		touch(picker, MotionEvent.ACTION_DOWN, 2, 2);
		touch(picker, MotionEvent.ACTION_MOVE, 390, 2);
		touch(picker, MotionEvent.ACTION_MOVE, 390, 500);
		assertEquals(List.of(0xFF0000FF, 0xFFFFFFFF, 0xFF0000FF, 0xFF000000), colours);

		picker.setColor(0xFFFF0000, false);
		// y 185 is halfway down the 2..368 hue bar, so the hue moves to 180 while red's full
		// saturation and value stay, giving 0xFF00FFFF.
		tap(picker, 380, 185);
		assertEquals(0xFF00FFFF, (int) colours.get(colours.size() - 1));
		// x 200 is the middle of the 2..398 alpha bar, giving alpha 0x80.
		tap(picker, 200, 388);
		assertEquals(0x8000FFFF, (int) colours.get(colours.size() - 1));
		int count = colours.size();
		// x 363 falls in the gap between the panel (ends 358) and the hue bar (starts 368), so no
		// colour is reported.
		tap(picker, 363, 100);
		assertEquals(count, colours.size());

		picker.setAlphaSliderVisible(false);
		// With the alpha bar hidden, the bottom strip counts as the panel's lowest row, so the
		// value drops to near zero while alpha 0x80 is kept.
		tap(picker, 200, 397);
		float[] hsv = new float[3];
		int last = colours.get(colours.size() - 1);
		Color.colorToHSV(last, hsv);
		assertEquals(0x80, Color.alpha(last));
		assertTrue(hsv[2] < 0.01f);
	}

	@Test
	public void pickedStyleIsACopyKeepingCustomColoursOnlyOverCustomBackground() {
		start();
		// Runs once with a custom background and once without.
		for (boolean custom : new boolean[] { true, false }) {
			Quote quote = saved();
			quote.setCustomBackground(custom);
			quote.getStyle().setCustomTextColor(0xFF112233);
			quote.getStyle().setCustomPunchColor(0xFF445566);
			// Saved before a new activity starts, so that activity loads this quote.
			PreferenceHelper.saveQuote(app, quote);
			HorizontalListView list = start().findViewById(R.id.listview);
			((AdapterStylesList) list.getAdapter()).getStyle(2).setSmallCaps(true);
			tapCell(list, 2);
			// The small-caps flag set on the adapter's style shows up in the saved style, and
			// custom colours survive only when the background is custom.
			assertEquals("Forest", saved().getStyle().getName());
			assertTrue(saved().getStyle().isSmallCaps());
			assertEquals(custom ? 0xFF112233 : 0, saved().getStyle().getCustomTextColor());
			assertEquals(custom ? 0xFF445566 : 0, saved().getStyle().getCustomPunchColor());
			// The adapter's own style keeps text colour 0, so changes to the saved copy do not
			// write back into the list.
			assertEquals(0, ((AdapterStylesList) list.getAdapter()).getStyle(2).getCustomTextColor());
		}
	}

	@Test
	public void listTapsGivePositionAfterDrags() {
		HorizontalListView list = new HorizontalListView(app, null);
		// Five 100x50 cells in a 250-wide list give 500 of content with a maximum scroll of 250.
		list.setAdapter(new ArrayAdapter<String>(app, 0, new String[] { "a", "b", "c", "d", "e" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = new View(getContext());
				cell.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
				return cell;
			}
		});
		final List<Integer> taps = new ArrayList<Integer>();
		list.setOnItemClickListener((parent, view, position, id) -> taps.add(position));
		list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 250, 50);
		// Trace: x 150 gives cell 1. After scrolling 150, x 50 maps to content 200, giving cell 2.
		// A far left drag clamps the scroll at 250, so x 240 maps to 490, giving cell 4. The right
		// drag clamps back to 0, so x 10 gives cell 0. Drags themselves add no clicks.
		tap(list, 150, 25);
		drag(list, 200, 25, 50, 25);
		tap(list, 50, 25);
		drag(list, 10, 25, -1000, 25);
		tap(list, 240, 25);
		drag(list, 0, 25, 1000, 25);
		tap(list, 10, 25);
		assertEquals(List.of(1, 2, 4, 0), taps);
	}
}
