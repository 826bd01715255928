/*
 * Runs the main editing screen for a single quote image: it loads the saved Quote, draws it in a
 * QuoteView, and lets toggle menus change its text, style, font, colors, layout and background,
 * saving the quote through PreferenceHelper and redrawing it after each change. The toggle
 * listeners and takeCareOfButtonsAndMenus close the other menus when one opens, and isPanelOpen
 * tells onBackPressed whether to close a menu or send the task back. GetConfigTask fetches a JSON
 * config in the background, falling back to the saved copy and then to a bundled raw file. Sharing
 * runs from a share button through checkForWatermarkDialog and prepareRender, which draws the view
 * into a bitmap; GetRenderTask writes it to a PNG and sends it to Instagram, the gallery or other
 * apps according to shareType. Camera or gallery images go through CropImage and come back as the
 * new background, after which the activity restarts itself.
 */
package com.calsalin.instaquote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.calsalin.instaquote.customcontrols.ColorPickerView;
import com.calsalin.instaquote.customcontrols.CustomDialog;
import com.calsalin.instaquote.customcontrols.CustomProgressDialog;
import com.calsalin.instaquote.customcontrols.HorizontalListView;
import com.calsalin.instaquote.customcontrols.QuoteView;
import com.calsalin.instaquote.helpers.AdapterFontsList;
import com.calsalin.instaquote.helpers.AdapterPunchColors;
import com.calsalin.instaquote.helpers.AdapterStylesList;
import com.calsalin.instaquote.helpers.AdapterTextColors;
import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.Global;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.helpers.Utils;
import com.calsalin.instaquote.imagecrop.CropImage;
import com.calsalin.instaquote.objects.Config;
import com.calsalin.instaquote.objects.Font;
import com.calsalin.instaquote.objects.Quote;
import com.calsalin.instaquote.objects.Style;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("NewApi")
public class QuoteActivity extends Activity {

	/**
	 * Kept as a field so the anonymous listeners and inner tasks can pass the activity wherever a
	 * Context is wanted without writing QuoteActivity.this.
	 */
	private final Context context = this;

	/**
	 * Target of the current render: prepareRender's layout callback assigns it just before it
	 * starts GetRenderTask, whose doInBackground writes to it and returns it, so it must be set
	 * before each task starts.
	 */
	private File fullRenderedFile = null;
	/**
	 * The one quote being edited; the handlers change it in place, save it with
	 * PreferenceHelper.saveQuote and pass it to quoteView.setQuote to redraw.
	 */
	private Quote quote;

	private QuoteView quoteView;

	private Button btnUnlockPro;

	private FrameLayout layFlash;

	private LinearLayout layGoProFonts;

	/**
	 * Read from PreferenceHelper by checkForPro; it gates the font list, the watermark prompt and
	 * the ad, and is read again when an unlock or billing screen returns with request code 103.
	 */
	private boolean isPro;
	/**
	 * Folder for temporary files such as the cropped background, the camera capture and
	 * non-gallery renders; checkCacheDir sets it and is called again before most uses, so it
	 * follows whether external storage is mounted at that moment.
	 */
	private File cacheDir;

	/**
	 * True while a menu toggle is checked; onBackPressed reads it to choose between closing menus
	 * and moving the task to the back.
	 */
	private boolean isPanelOpen;

	/**
	 * Layout params of quoteView saved by prepareRender before it resizes the view for rendering,
	 * and put back once the bitmap has been drawn.
	 */
	private ViewGroup.LayoutParams layoutParamsBeforeScale;

	@Override
	protected void onStart() {
		super.onStart();
		// Each visible period of the activity is one analytics session, ended in onStop, so the
		// logEvent calls made in between belong to it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.quote_activity);

		// The config download starts first so it runs while the views are set up; config stays
		// null until it finishes, which btnRandomQuoteOnClick and checkForWatermarkDialog check
		// for.
		readRemoteJson();
		checkCacheDir();

		quoteView = (QuoteView) findViewById(R.id.viewQuote);
		btnUnlockPro = (Button) findViewById(R.id.btnUnlockPro);
		layGoProFonts = (LinearLayout) findViewById(R.id.layUnlockProFonts);
		layFlash = (FrameLayout) findViewById(R.id.layFlash);

		// A stored quote survives restarts; null means a first launch or a workspace reset, which
		// saves null.
		quote = PreferenceHelper.getQuote(context);
		// Styles load before the null check because a new quote takes styles.get(0) as its default
		// style.
		prepareStyles();
		if (quote == null) {
			quote = new Quote();
			if (quote.getStyle() == null && styles != null) {
				quote.setStyle(styles.get(0));
			}
			PreferenceHelper.saveQuote(context, quote);
			// When the quote was null, the first prepareStyles call built the styles adapter with
			// a null quote, so it runs again to bind a new adapter to the quote just created.
			prepareStyles();
		}

		quoteView.setQuote(quote, 0);

		txtNoQuote = (TextView) findViewById(R.id.txtNoQuote);
		// The prompt text stays visible only while the quote has no text; btnCloseOnClick switches
		// it later.
		if (quote.hasText()) {
			txtNoQuote.setVisibility(View.GONE);
		}

		// Treats two quick taps on the empty-quote prompt as a double tap that opens the editor:
		// both press durations plus the gap between them must total at most 500 ms. Pressing 100
		// ms, waiting 150 ms and pressing 120 ms gives 100 + 120 + 150 = 370, so showEditQuote
		// runs; a 400 ms gap gives 620 and does nothing. upCounter rises only on the first
		// release, so from then on each tap is measured against the one before it.
		txtNoQuote.setOnTouchListener(new View.OnTouchListener() {

			long startTime = 0;
			long endTime = 0;
			long timeBetweenTwoClick = 0;
			long previousClickTime = 0;
			final long doubleClickTimeDiffrence = 500;
			long upCounter = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					startTime = System.currentTimeMillis();
					if (upCounter != 0) {
						timeBetweenTwoClick = startTime - endTime;
					}
					break;
				case MotionEvent.ACTION_UP:
					endTime = System.currentTimeMillis();
					long currentClickTime = (endTime - startTime);
					long consecutiveTwoClickTime = currentClickTime + previousClickTime;
					if (upCounter == 0) {
						previousClickTime = currentClickTime;
						upCounter += 1;
					} else if ((upCounter != 0)) {
						previousClickTime = currentClickTime;
						if ((consecutiveTwoClickTime + timeBetweenTwoClick) <= doubleClickTimeDiffrence) {
							showEditQuote();
						}
					}
					break;
				}
				// Returning true claims the whole gesture, so the view keeps receiving the
				// ACTION_UP that the timing needs.
				return true;
			}
		});

		// Quote editing
		edtQuoteText = (EditText) findViewById(R.id.edtQuoteText);
		edtQuoteAuthor = (EditText) findViewById(R.id.edtQuoteAuthor);

		layEditFrame = (LinearLayout) findViewById(R.id.layEditFrame);

		// Consume clicks so they don't reach the views below
		layEditQuote = (FrameLayout) findViewById(R.id.layEditQuote);
		layEditQuote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// //////////////////////////////////////////////////
		// MENU QUOTE
		// //////////////////////////////////////////////////

		layMenuBackgrounds = (LinearLayout) findViewById(R.id.layMenuBackgrounds);
		btnBackground = (ToggleButton) findViewById(R.id.btnBackground);

		btnBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isPanelOpen = true;
					layMenuBackgrounds.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_bottom_left);
					layMenuBackgrounds.startAnimation(anim);
					// The remove-background button appears only when the quote already has a
					// custom background to remove.
					if (quote != null && quote.hasCustomBackground()) {
						findViewById(R.id.btnRemoveBackground).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.btnRemoveBackground).setVisibility(View.GONE);
					}
					takeCareOfButtonsAndMenus(buttonView.getId());
				} else {
					// Closing hides the panel and the frame; takeCareOfButtonsAndMenus relies on
					// this path when it unchecks this toggle because another menu is opening.
					isPanelOpen = false;
					layMenuBackgrounds.setVisibility(View.GONE);
					layEditFrame.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_bottom_left_reverse);
					layMenuBackgrounds.startAnimation(anim);
				}
			}
		});

		layMenuTextTune = (LinearLayout) findViewById(R.id.layMenuTextTune);
		// An empty click listener makes the panel consume taps so they don't reach the views below
		// it.
		layMenuTextTune.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnTextTune = (ToggleButton) findViewById(R.id.btnTextTune);
		btnTextTune.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each opening resets the panel to the fine-tune tab: the font tab is unchecked
				// and greyed and the font list hidden, the same state btnFineTuneOnClick sets.
				if (isChecked) {
					isPanelOpen = true;
					layMenuTextTune.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_bottom_semi_left);
					layMenuTextTune.startAnimation(anim);

					btnFineTune.setTextColor(getResources().getColor(R.color.text_color_white));
					if (!btnFineTune.isChecked()) {
						btnFineTune.setChecked(true);
					}
					if (btnFont.isChecked()) {
						btnFont.setChecked(false);
						btnFont.setTextColor(getResources().getColor(R.color.text_color));
					}
					layFontsList.setVisibility(View.GONE);
					layFineTune.setVisibility(View.VISIBLE);
					takeCareOfButtonsAndMenus(buttonView.getId());
				} else {
					isPanelOpen = false;
					layMenuTextTune.setVisibility(View.GONE);
					layEditFrame.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_bottom_semi_left_reverse);
					layMenuTextTune.startAnimation(anim);
				}
			}
		});

		btnFineTune = (ToggleButton) findViewById(R.id.btnFineTune);
		btnFont = (ToggleButton) findViewById(R.id.btnFont);
		layFineTune = (LinearLayout) findViewById(R.id.layFineTune);
		layFontsList = (LinearLayout) findViewById(R.id.layFontsList);
		listFonts = (ListView) findViewById(R.id.listFonts);
		// Choosing a font is limited to pro users. A non-pro tap logs the event, closes the
		// text-tune menu and opens the unlock screen with the goToFonts extra. adapterFonts is
		// created by btnFontOnClick, which is also what makes this list visible.
		listFonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (quote != null) {
					if (isPro) {
						Font selectedFont = adapterFonts.getCurrentFont(position);
						quote.getStyle().setCustomFont(selectedFont);
						PreferenceHelper.saveQuote(context, quote);
						quoteView.setQuote(quote, 8);
					} else {
						FlurryAgent.logEvent("IAP - Show Pro from fonts");
						if (btnTextTune.isChecked()) {
							btnTextTune.setChecked(false);
						}
						showUnlockProDialog(true);
					}
				}
			}
		});

		layMenuShare = (LinearLayout) findViewById(R.id.layMenuShare);
		btnShare = (ToggleButton) findViewById(R.id.btnShare);
		btnShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isPanelOpen = true;
					takeCareOfButtonsAndMenus(buttonView.getId());
					layMenuShare.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_bottom_center);
					layMenuShare.startAnimation(anim);
				} else {
					isPanelOpen = false;
					layMenuShare.setVisibility(View.GONE);
					layEditFrame.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_bottom_center_reverse);
					layMenuShare.startAnimation(anim);
				}
			}
		});

		btnFineTune = (ToggleButton) findViewById(R.id.btnFineTune);
		btnFont = (ToggleButton) findViewById(R.id.btnFont);

		layMenuFontColors = (LinearLayout) findViewById(R.id.layMenuFontColors);
		layMenuFontColors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnTextColor = (ToggleButton) findViewById(R.id.btnTextColor);
		btnPunchColor = (ToggleButton) findViewById(R.id.btnPunchColor);

		btnColorTune = (ToggleButton) findViewById(R.id.btnColorTune);
		layColorTune = (RelativeLayout) findViewById(R.id.layColorTune);
		mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		mColorPickerView.setAlphaSliderVisible(true);
		mColorPickerView.setSliderTrackerColor(0xffcecece);
		mColorPickerView.setBorderColor(0xff7e7e7e);
		// Live picker changes go to whichever of the text or punch tabs is checked; with neither
		// checked the color is dropped. Each change is saved and redrawn at once.
		mColorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int newColor) {
				// Color picker
				if (btnTextColor.isChecked()) {
					quote.getStyle().setCustomTextColor(newColor);
					PreferenceHelper.saveQuote(context, quote);
					quoteView.setQuote(quote, 16);
				} else if (btnPunchColor.isChecked()) {
					quote.getStyle().setCustomPunchColor(newColor);
					PreferenceHelper.saveQuote(context, quote);
					quoteView.setQuote(quote, 16);
				}
			}
		});
		btnColorTune.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Opening the picker hides both swatch grids and seeds the picker with the custom
				// color of the active tab, where 0 means none set, or else with the style's
				// converted color.
				if (isChecked) {
					listPunchColors.setVisibility(View.GONE);
					listTextColors.setVisibility(View.GONE);
					layColorTune.setVisibility(View.VISIBLE);
					// setLayerType exists only from Honeycomb on, so older devices skip this call.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mColorPickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
					if (btnTextColor.isChecked()) {
						if (quote.getStyle().getCustomTextColor() != 0) {
							mColorPickerView.setColor(quote.getStyle().getCustomTextColor(), false);
						} else {
							mColorPickerView.setColor(quote.getStyle().getTextConvertedColor(), false);
						}
					} else if (btnPunchColor.isChecked()) {
						if (quote.getStyle().getCustomPunchColor() != 0) {
							mColorPickerView.setColor(quote.getStyle().getCustomPunchColor(), false);
						} else {
							mColorPickerView.setColor(quote.getStyle().getTextPunchConvertedColor(), false);
						}
					}
				} else {
					// Closing the picker brings back the swatch grid that matches the checked tab.
					layColorTune.setVisibility(View.GONE);
					if (btnTextColor.isChecked()) {
						listTextColors.setVisibility(View.VISIBLE);
					} else if (btnPunchColor.isChecked()) {
						listPunchColors.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// A swatch tap sets the custom text color, saves and redraws. With a custom background the
		// styles adapter is also handed the updated quote and its memory cache cleared, so its
		// items are redrawn with the new color.
		listTextColors = (GridView) findViewById(R.id.listTextColors);
		listTextColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (quote != null) {
					int color = adapterTextColors.getCurrentColor(position);
					quote.getStyle().setCustomTextColor(color);
					PreferenceHelper.saveQuote(context, quote);
					quoteView.setQuote(quote, 12);
					adapterTextColors.notifyDataSetChanged();

					if (quote.hasCustomBackground()) {
						adapterStyles.updateQuote(quote);
						adapterStyles.clearMemoryCache();
						adapterStyles.notifyDataSetChanged();
					}
				}
			}
		});

		// Same flow as the text swatches, applied to the punch color.
		listPunchColors = (GridView) findViewById(R.id.listPunchColors);
		listPunchColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (quote != null) {
					int color = adapterPunchColors.getCurrentColor(position);
					quote.getStyle().setCustomPunchColor(color);
					PreferenceHelper.saveQuote(context, quote);
					quoteView.setQuote(quote, 12);
					adapterPunchColors.notifyDataSetChanged();

					if (quote.hasCustomBackground()) {
						adapterStyles.updateQuote(quote);
						adapterStyles.clearMemoryCache();
						adapterStyles.notifyDataSetChanged();
					}
				}
			}
		});

		btnColorPicker = (ToggleButton) findViewById(R.id.btnColorPicker);
		btnColorPicker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isPanelOpen = true;
					takeCareOfButtonsAndMenus(buttonView.getId());
					layMenuFontColors.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_bottom_semi_right);
					layMenuFontColors.startAnimation(anim);

					// Swatches come from the colors string array, each parsed with
					// Color.parseColor, and both adapters are rebuilt with the current quote on
					// every opening.
					String[] allColors = context.getResources().getStringArray(R.array.colors);
					ArrayList<Integer> colors = new ArrayList<Integer>();
					if (allColors != null && allColors.length > 0) {
						for (int c = 0; c < allColors.length; c++) {
							colors.add(Color.parseColor(allColors[c]));
						}
					}
					adapterTextColors = new AdapterTextColors(QuoteActivity.this, colors, quote);
					listTextColors.setAdapter(adapterTextColors);

					adapterPunchColors = new AdapterPunchColors(QuoteActivity.this, colors, quote);
					listPunchColors.setAdapter(adapterPunchColors);

					// The menu always opens on the text-color tab, with the punch tab unchecked
					// and greyed.
					btnTextColor.setTextColor(getResources().getColor(R.color.text_color_white));
					if (!btnTextColor.isChecked()) {
						btnTextColor.setChecked(true);
					}
					if (btnPunchColor.isChecked()) {
						btnPunchColor.setChecked(false);
						btnPunchColor.setTextColor(getResources().getColor(R.color.text_color));
					}
					listPunchColors.setVisibility(View.GONE);
					listTextColors.setVisibility(View.VISIBLE);

					// If a custom color is set, scroll the lists to it
					if (quote.getStyle().getCustomTextColor() != 0 || quote.getStyle().getCustomPunchColor() != 0) {
						// Index 0 doubles as no match, so a color found at position 0 causes no
						// scroll, which leaves the grid at its start anyway. The last matching
						// index wins: with colors A, B, C and a custom text color C, selColorText
						// becomes 2 on the third pass and the grid scrolls there.
						int selColorText = 0;
						int selColorPunch = 0;
						for (int c = 0; c < colors.size(); c++) {
							if (quote.getStyle().getCustomTextColor() == colors.get(c).intValue()) {
								selColorText = c;
							}
							if (quote.getStyle().getCustomPunchColor() == colors.get(c).intValue()) {
								selColorPunch = c;
							}
							if (selColorText != 0) {
								listTextColors.setSelection(selColorText);
							}
							if (selColorPunch != 0) {
								listPunchColors.setSelection(selColorPunch);
							}
						}
					}
				} else {
					isPanelOpen = false;
					layMenuFontColors.setVisibility(View.GONE);
					layEditFrame.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_bottom_semi_right_reverse);
					layMenuFontColors.startAnimation(anim);
				}
			}
		});

		layMenuOptions = (LinearLayout) findViewById(R.id.layMenuOptions);
		btnOptions = (ToggleButton) findViewById(R.id.btnOptions);
		btnOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isPanelOpen = true;
					layMenuOptions.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_top_right);
					layMenuOptions.startAnimation(anim);
					takeCareOfButtonsAndMenus(buttonView.getId());
				} else {
					isPanelOpen = false;
					layMenuOptions.setVisibility(View.GONE);
					layEditFrame.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_top_right_reverse);
					layMenuOptions.startAnimation(anim);
				}
			}
		});

		btnEdit = (ToggleButton) findViewById(R.id.btnEdit);
		btnEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isPanelOpen = true;
					if (quote != null) {
						// The fields are refilled from the saved quote on each opening, so text
						// typed but not confirmed last time is discarded.
						edtQuoteText.setText(quote.getText());
						edtQuoteAuthor.setText(quote.getBy());
					}
					layEditQuote.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_top);
					layEditQuote.startAnimation(anim);
					edtQuoteText.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					// The forced keyboard opened here is closed by the two hideSoftInputFromWindow
					// calls in the closing branch.
					inputMethodManager.toggleSoftInputFromWindow(edtQuoteText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
					takeCareOfButtonsAndMenus(R.id.btnEdit);
				} else {
					isPanelOpen = false;
					layEditFrame.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_translate_top_reverse);
					layEditQuote.startAnimation(anim);
					// Hide keyboard, as it has been opened permanently
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtQuoteText.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(edtQuoteAuthor.getWindowToken(), 0);
							// The edit layer is hidden only after the reverse animation ends, so
							// it stays on screen while it animates out.
							layEditQuote.setVisibility(View.GONE);
						}
					});
				}
			}
		});

		// A launch without extras counts as a fresh start that may load the interstitial; the
		// activity's own restarts pass check=false. getBoolean returns false when extras exist
		// without that key.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			checkForPro(true);
		} else {
			boolean onCreate = extras.getBoolean("check");
			checkForPro(onCreate);
		}
	}

	/**
	 * Applies the pro flag to the quote view, the unlock buttons and the toolbar. isOnCreate
	 * matters only for non-pro users: when true, an interstitial is created, loaded and shown as
	 * soon as it reports ready; the 103 result path passes false, so coming back from the purchase
	 * screens loads no ad.
	 */
	private void checkForPro(boolean isOnCreate) {
		isPro = PreferenceHelper.isProOrProPlus(context);
		quoteView.setIsPro(isPro);

		LinearLayout layTopToolbar = (LinearLayout) findViewById(R.id.layTopToolbar);
		LinearLayout layTopToolbarFirst = (LinearLayout) findViewById(R.id.layTopToolbarFirst);
		LinearLayout layTopToolbarSecond = (LinearLayout) findViewById(R.id.layTopToolbarSecond);

		if (isPro) {
			btnUnlockPro.setVisibility(View.GONE);
			layGoProFonts.setVisibility(View.GONE);

			// Both branches give the outer toolbar the same background; only the pro branch clears
			// the backgrounds of the two inner rows.
			layTopToolbar.setBackgroundResource(R.drawable.top_toolbar_background);
			layTopToolbarFirst.setBackgroundResource(0);
			layTopToolbarSecond.setBackgroundResource(0);
		} else {
			btnUnlockPro.setVisibility(View.VISIBLE);
			layGoProFonts.setVisibility(View.VISIBLE);

			layTopToolbar.setBackgroundResource(R.drawable.top_toolbar_background);
			if (isOnCreate) {
				mInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");
				mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

					@Override
					public void onInterstitialShown(MoPubInterstitial interstitialAd) {
					}

					@Override
					public void onInterstitialLoaded(MoPubInterstitial interstitial) {
						if (interstitial.isReady()) {
							mInterstitial.show();
						}
					}

					@Override
					public void onInterstitialFailed(MoPubInterstitial interstitialAd, MoPubErrorCode errorCode) {
					}

					@Override
					public void onInterstitialDismissed(MoPubInterstitial interstitialAd) {

					}

					@Override
					public void onInterstitialClicked(MoPubInterstitial interstitialAd) {
					}
				});
				mInterstitial.load();
			}
		}

	}

	/**
	 * Uses a folder under external storage when it is mounted, creating it if missing, and the
	 * app's internal cache folder otherwise. An exception is only logged, and callers then use
	 * whatever cacheDir holds.
	 */
	private void checkCacheDir() {
		try {
			// Check the cache directory for writing the cropped images, etc.
			// If it can't be done, use cache dir from context
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER + File.separator + Constants.APP_CACHE_FOLDER);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			} else {
				cacheDir = context.getCacheDir();
			}
		} catch (Exception e) {
			Utils.log("Failed to create the cache dir");
		}
	}

	/**
	 * Unchecks the other menu buttons and styles the edit frame for the
	 * active one. 0 closes every menu and hides the edit frame.
	 */
	private void takeCareOfButtonsAndMenus(int activeButton) {
		// The frame is shown first so each case only has to set its background. Each
		// setChecked(false) fires that toggle's listener, which hides its panel and plays its
		// reverse animation. The color-picker case also unchecks btnColorTune, so the color menu
		// reopens on the swatch grids. An id with no case leaves the toggles as they are and only
		// shows the frame.
		layEditFrame.setVisibility(View.VISIBLE);
		switch (activeButton) {
		case 0:
			if (btnBackground.isChecked()) {
				btnBackground.setChecked(false);
			}
			if (btnTextTune.isChecked()) {
				btnTextTune.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnOptions.isChecked()) {
				btnOptions.setChecked(false);
			}
			if (btnColorPicker.isChecked()) {
				btnColorPicker.setChecked(false);
			}
			if (btnEdit.isChecked()) {
				btnEdit.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			layEditFrame.setVisibility(View.GONE);
			break;
		// A tap on the dimmed frame closes every open menu; their close listeners hide the frame,
		// and the final block leaves it hidden because this id is excluded there.
		case R.id.layEditFrame:
			if (btnBackground.isChecked()) {
				btnBackground.setChecked(false);
			}
			if (btnTextTune.isChecked()) {
				btnTextTune.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnColorPicker.isChecked()) {
				btnColorPicker.setChecked(false);
			}
			if (btnEdit.isChecked()) {
				btnEdit.setChecked(false);
			}
			if (btnOptions.isChecked()) {
				btnOptions.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			layEditFrame.setBackgroundResource(R.drawable.radial_transparent_gradient_background);
			break;
		// The menu cases differ only in which toggles they uncheck and in the frame background set
		// at the end: a solid semitransparent color for background, share, options and unlock, the
		// radial gradient for the rest.
		case R.id.btnBackground:
			if (btnTextTune.isChecked()) {
				btnTextTune.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnColorPicker.isChecked()) {
				btnColorPicker.setChecked(false);
			}
			if (btnEdit.isChecked()) {
				btnEdit.setChecked(false);
			}
			if (btnOptions.isChecked()) {
				btnOptions.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			layEditFrame.setBackgroundColor(getResources().getColor(R.color.semitransparent));
			break;
		case R.id.btnTextTune:
			if (btnBackground.isChecked()) {
				btnBackground.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnColorPicker.isChecked()) {
				btnColorPicker.setChecked(false);
			}
			if (btnEdit.isChecked()) {
				btnEdit.setChecked(false);
			}
			if (btnOptions.isChecked()) {
				btnOptions.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			layEditFrame.setBackgroundResource(R.drawable.radial_transparent_gradient_background);
			break;
		case R.id.btnShare:
			if (btnBackground.isChecked()) {
				btnBackground.setChecked(false);
			}
			if (btnTextTune.isChecked()) {
				btnTextTune.setChecked(false);
			}
			if (btnColorPicker.isChecked()) {
				btnColorPicker.setChecked(false);
			}
			if (btnEdit.isChecked()) {
				btnEdit.setChecked(false);
			}
			if (btnOptions.isChecked()) {
				btnOptions.setChecked(false);
			}
			layEditFrame.setBackgroundColor(getResources().getColor(R.color.semitransparent));
			break;
		case R.id.btnColorPicker:
			if (btnBackground.isChecked()) {
				btnBackground.setChecked(false);
			}
			if (btnTextTune.isChecked()) {
				btnTextTune.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnEdit.isChecked()) {
				btnEdit.setChecked(false);
			}
			if (btnOptions.isChecked()) {
				btnOptions.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnColorTune.isChecked()) {
				btnColorTune.setChecked(false);
			}
			layEditFrame.setBackgroundResource(R.drawable.radial_transparent_gradient_background);
			break;
		case R.id.btnEdit:
			if (btnBackground.isChecked()) {
				btnBackground.setChecked(false);
			}
			if (btnTextTune.isChecked()) {
				btnTextTune.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnColorPicker.isChecked()) {
				btnColorPicker.setChecked(false);
			}
			if (btnOptions.isChecked()) {
				btnOptions.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			layEditFrame.setBackgroundResource(R.drawable.radial_transparent_gradient_background);
			break;
		case R.id.btnOptions:
			if (btnBackground.isChecked()) {
				btnBackground.setChecked(false);
			}
			if (btnTextTune.isChecked()) {
				btnTextTune.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnColorPicker.isChecked()) {
				btnColorPicker.setChecked(false);
			}
			if (btnEdit.isChecked()) {
				btnEdit.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			layEditFrame.setBackgroundColor(getResources().getColor(R.color.semitransparent));
			break;
		case R.id.btnUnlockPro:
			if (btnBackground.isChecked()) {
				btnBackground.setChecked(false);
			}
			if (btnTextTune.isChecked()) {
				btnTextTune.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			if (btnColorPicker.isChecked()) {
				btnColorPicker.setChecked(false);
			}
			if (btnEdit.isChecked()) {
				btnEdit.setChecked(false);
			}
			if (btnOptions.isChecked()) {
				btnOptions.setChecked(false);
			}
			if (btnShare.isChecked()) {
				btnShare.setChecked(false);
			}
			layEditFrame.setBackgroundColor(getResources().getColor(R.color.semitransparent));
			break;
		}
		// Unchecking the other menus above ran their close, which hid the frame and cleared
		// isPanelOpen while the active menu stays open.
		if (activeButton != 0 && activeButton != R.id.layEditFrame) {
			isPanelOpen = true;
			layEditFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checking btnEdit runs its listener, which fills and opens the editor; if it is already
	 * checked, nothing happens.
	 */
	public void showEditQuote() {
		if (!btnEdit.isChecked()) {
			btnEdit.setChecked(true);
		}
	}

	public void btnUnlockProOnCLick(View view) {
		// Opens the unlock screen without the fonts extra, after logging where the request came
		// from.
		FlurryAgent.logEvent("IAP - Show Pro from button");
		showUnlockProDialog(false);
	}

	private void showUnlockProDialog(boolean goToFonts) {
		// The config reaches the unlock screen through Global, not the intent, so it is whatever
		// GetConfigTask has loaded by now, possibly still null. Request code 103 makes
		// onActivityResult recheck the pro state on return, and the zero transition animations
		// open the screen without a slide.
		Global.setConfig(config);
		Intent intent = new Intent(this, UnlockProActivity.class);
		if (goToFonts) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("goToFonts", true);
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, 103);
		overridePendingTransition(0, 0);
	}

	private void readRemoteJson() {
		getConfigTask = new GetConfigTask();
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
		// the thread-pool executor is chosen to keep the download from queuing behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getConfigTask.execute();
		}
	}

	/**
	 * Written on GetConfigTask's background thread and read on the UI thread; null until that task
	 * finishes, or if every source fails.
	 */
	private Config config;
	private AdapterStylesList adapterStyles;
	HorizontalListView listStyles;
	private GetConfigTask getConfigTask;
	private GetRenderTask getRenderTask;
	private ToggleButton btnEdit;
	private LinearLayout layFontsList;
	private LinearLayout layFineTune;
	private EditText edtQuoteAuthor;
	private LinearLayout layEditFrame;
	private ToggleButton btnTextTune;
	private FrameLayout layEditQuote;
	private EditText edtQuoteText;
	private LinearLayout layMenuTextTune;
	private ToggleButton btnFineTune;
	private ToggleButton btnFont;
	private LinearLayout layMenuFontColors;
	private ToggleButton btnTextColor;
	/**
	 * Holds the camera output file while the camera runs, or the picked image's path after a
	 * gallery pick, and becomes the crop input.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Parsed from the bundled styles_android file by prepareStyles; null if that parse fails.
	 * Index 0 is the default for a quote without a style.
	 */
	private ArrayList<Style> styles;
	private LinearLayout layMenuShare;
	/**
	 * 1 shares to Instagram, 2 saves to the gallery, 3 sends to any app and -1 follows a cancel;
	 * the share buttons set it before checkForWatermarkDialog, and prepareRender and onPostExecute
	 * read it.
	 */
	private int shareType;
	private LinearLayout layMenuOptions;
	private LinearLayout layMenuBackgrounds;
	private ToggleButton btnOptions;
	private ToggleButton btnPunchColor;
	private ToggleButton btnBackground;
	private MoPubInterstitial mInterstitial;
	private TextView txtNoQuote;
	private AdapterFontsList adapterFonts;
	private ToggleButton btnColorTune;
	private GridView listTextColors;
	private ToggleButton btnShare;
	private GridView listPunchColors;
	private AdapterTextColors adapterTextColors;
	private AdapterPunchColors adapterPunchColors;
	private ToggleButton btnColorPicker;
	private ColorPickerView mColorPickerView;
	private RelativeLayout layColorTune;
	private ListView listFonts;

	protected class GetConfigTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... values) {
			try {
				// Source order: the server when online, then the saved config, then the bundled
				// R.raw.config, whose parsed result is saved for next time. An empty download
				// falls into the same local chain as being offline.
				if (Utils.hasInternet(QuoteActivity.this) && !isCancelled()) {
					BufferedReader r = null;
					try {
						HttpParams httpParameters = new BasicHttpParams();
						// Connect and read each time out after 10000 ms, so a stalled server costs
						// about ten seconds per phase before the local fallback runs.
						HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
						HttpConnectionParams.setSoTimeout(httpParameters, 10000);
						DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
						// Constants.URL_CONFIG is a format pattern that gets the app's version
						// name filled in.
						HttpGet httpGet = new HttpGet(String.format(Constants.URL_CONFIG, Utils.getAppVersionName(QuoteActivity.this)));

						HttpResponse response = httpclient.execute(httpGet);
						HttpEntity responseEntity = response.getEntity();
						// BufferedHttpEntity reads the whole body into memory before the reader
						// wraps it.
						BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(responseEntity);
						InputStream contentStream = bufferedEntity.getContent();
						r = new BufferedReader(new InputStreamReader(contentStream));
					} catch (Exception e) {
						// A failed request leaves r null, so total stays empty and the local
						// fallback below runs.
						Utils.log("Failed to download the config file");
					}
					StringBuilder total = new StringBuilder();
					if (r != null) {
						String line;
						while ((line = r.readLine()) != null) {
							// Lines are joined again with newline characters, which does not
							// change how Gson reads the JSON.
							total.append(line + "\n");
						}
						r.close();
					}
					if (total.length() > 0) {
						// A body that parses to null keeps the saved config; a successful parse
						// replaces the saved one.
						config = new Gson().fromJson(total.toString(), Config.class);
						if (config != null) {
							PreferenceHelper.saveConfig(context, config);
						} else {
							config = PreferenceHelper.getConfig(context);
						}
					} else {
						// Try to load the local config if we couldn't download
						// the updated one
						try {
							config = PreferenceHelper.getConfig(context);
							if (config == null) {
								Resources res = getResources();
								InputStream in_s = res.openRawResource(R.raw.config);
								// The buffer is sized from available() and filled by one read, and
								// the bytes become one string in the platform's default charset.
								byte[] buffer = new byte[in_s.available()];
								in_s.read(buffer);
								in_s.close();
								String finalConfig = new String(buffer);
								config = new Gson().fromJson(finalConfig, Config.class);
								if (config != null) {
									PreferenceHelper.saveConfig(context, config);
								}
							}
						} catch (Exception e) {
							Utils.log("Failed to load JSON config, restoring previous saved config, if any");
							// Try to load the previous saved configuration, if
							// any
							config = PreferenceHelper.getConfig(context);
						}

					}
				} else {
					// Try to load the local config if we couldn't download the
					// updated one
					try {
						config = PreferenceHelper.getConfig(context);
						if (config == null) {
							Resources res = getResources();
							InputStream in_s = res.openRawResource(R.raw.config);
							byte[] buffer = new byte[in_s.available()];
							in_s.read(buffer);
							in_s.close();
							String finalConfig = new String(buffer);
							config = new Gson().fromJson(finalConfig, Config.class);
							if (config != null) {
								PreferenceHelper.saveConfig(context, config);
							}
						}
					} catch (Exception e) {
						Utils.log("Failed to load JSON config, restoring previous saved config, if any");
						// Try to load the previous saved configuration, if any
						config = PreferenceHelper.getConfig(context);
					}
				}
			} catch (Exception e) {
				// A download that breaks off or is not valid JSON falls back to the saved config.
				config = PreferenceHelper.getConfig(context);
			}
			// Nothing is returned; the result lives in the config field.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The post-execute hook does nothing, so no view reacts when the config arrives; its
			// readers check it for null when they use it.
			super.onPostExecute(result);
		}
	}

	protected class GetRenderTask extends AsyncTask<Bitmap, Void, File> {
		private CustomProgressDialog progressDialog;

		@Override
		protected File doInBackground(Bitmap... values) {
			// Writes the bitmap drawn by prepareRender into fullRenderedFile as a PNG, where the
			// quality value has no effect because PNG is lossless, and then recycles it. Any
			// failure yields null, and onPostExecute then only closes the progress dialog.
			try {
				if (!isCancelled()) {
					try {
						// Write bitmap to file as PNG
						FileOutputStream out = new FileOutputStream(fullRenderedFile);
						values[0].compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						Utils.cleanDrawableView(quoteView);
						values[0].recycle();
						// Clearing the array slot drops the task's reference to the recycled
						// bitmap.
						values[0] = null;
					} catch (FileNotFoundException e) {
						return null;
					} catch (IOException e) {
						return null;
					}
				}
			} catch (Exception e) {
				return null;
			}
			return fullRenderedFile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears on the UI thread before the write starts and is closed in
			// onPostExecute or onCancelled, whichever runs.
			progressDialog = CustomProgressDialog.show(context, getString(R.string.app_name), getString(R.string.preparing_image), true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(final File renderedFile) {
			super.onPostExecute(renderedFile);
			progressDialog.dismiss();
			if (renderedFile != null) {
				Utils.log("Image saved");
				// The destination follows shareType: 1 for Instagram, 2 for the gallery, 3 for any
				// app; other values only close the dialog.
				switch (shareType) {
				case 1:
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/png");
					PackageManager pm = getPackageManager();
					List<ResolveInfo> infos = pm.queryIntentActivities(share, 0);
					boolean instagramInstalled = false;
					// Among the apps that accept an image/png send, the first whose package name
					// contains "instagram" gets the file and the quote text formatted into the
					// clipboard string. If none does, a dialog offers its store page.
					for (ResolveInfo resolveInfo : infos) {
						if (resolveInfo.activityInfo.packageName.contains("instagram")) {
							share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + renderedFile));
							share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.clipboard), quote.getFullQuote()));
							share.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
							startActivity(share);
							instagramInstalled = true;
							break;
						}
					}
					if (!instagramInstalled) {
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
						customBuilder.setIcon(R.drawable.ic_launcher);
						customBuilder.setTitle(getString(R.string.info));
						customBuilder.setMessage(getString(R.string.instagram_not_installed))
								.setPositiveButton(getString(R.string.go), null, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Utils.goToGooglePlay(context, "com.instagram.android");
									}
								}).setNegativeButton(getString(R.string.no_thanks), null, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					}
					break;
				case 2:
					// The file is added to the media index first, and the viewer intent is started
					// from the scan callback, once the scan has finished.
					MediaScannerConnection.scanFile(context, new String[] { renderedFile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Utils.log("ExternalStorage", "Scanned " + path + ":");
							Utils.log("ExternalStorage", "-> uri=" + uri);
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://" + renderedFile), "image/*");
							startActivity(intent);
						}
					});
					break;
				case 3:
					// Without an explicit class name, the system picks the receiving app or asks
					// the user to choose one.
					Intent shareApps = new Intent(Intent.ACTION_SEND);
					shareApps.setType("image/png");
					shareApps.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + renderedFile));
					startActivity(shareApps);
					break;
				}
			}
		}
	}

	/**
	 * ============================================================================================
	 * LAYOUTS CLICKS =============================================================================
	 * ============================================================================================
	 */

	public void layEditFrameOnClick(View view) {
		// Passes the frame's own id, R.id.layEditFrame, which closes every open menu.
		takeCareOfButtonsAndMenus(view.getId());
	}

	public void btnCloseOnClick(View view) {
		// Keep last quote detail's, if any
		Style oldStyle = quote.getStyle();
		// The style and the custom-background flag are read before the text is copied in and set
		// back afterwards; a quote with no style gets the first loaded style.
		boolean hasCustomBackground = quote.hasCustomBackground();
		// Check if the user has changed the text. In this case, the quote
		// location will be reset to screen center
		boolean textChanged = false;

		// A null text or author counts as changed. The comparison ignores case, so turning "life"
		// into "Life" keeps the quote where it is, while any other edit puts x and y back to 0.
		if (quote.getText() == null || quote.getBy() == null) {
			textChanged = true;
		} else {
			if (!quote.getText().equalsIgnoreCase(edtQuoteText.getText().toString()) || !quote.getBy().equalsIgnoreCase(edtQuoteAuthor.getText().toString())) {
				textChanged = true;
			} else {
				textChanged = false;
			}
		}

		quote.setBy(edtQuoteAuthor.getText().toString());
		quote.setText(edtQuoteText.getText().toString());

		if (oldStyle != null) {
			quote.setStyle(oldStyle);
		} else if (styles != null) {
			quote.setStyle(styles.get(0));
		}
		quote.setCustomBackground(hasCustomBackground);

		// Also change the visibility for the "no quote" text
		if (quote.hasText()) {
			txtNoQuote.setVisibility(View.GONE);
			if (textChanged) {
				quote.setX(0);
				quote.setY(0);
			}
			quoteView.setQuote(quote, 1);
		} else {
			txtNoQuote.setVisibility(View.VISIBLE);
			quoteView.setQuote(quote, 13);
		}

		PreferenceHelper.saveQuote(context, quote);

		layEditFrame.setVisibility(View.GONE);
		if (btnEdit.isChecked()) {
			btnEdit.setChecked(false);
		}
	}

	public void btnDeleteOnClick(final View target) {
		// Clears both fields and the quote's text, author and word lists and moves it back to 0,
		// 0, then saves and redraws.
		edtQuoteAuthor.setText("");
		edtQuoteText.setText("");

		quote.setX(0);
		quote.setY(0);
		quote.setText(null);
		quote.setBy(null);
		quote.setByWords(null);
		quote.setTextWords(null);

		PreferenceHelper.saveQuote(context, quote);
		quoteView.setQuote(quote, 13);
	}

	public void btnRandomQuoteOnClick(final View target) {
		// Only fills the edit fields; the quote is not changed until btnCloseOnClick copies them
		// in. Without a loaded config the tap does nothing.
		if (config != null) {
			Quote randQuote = config.getRandomQuote();
			edtQuoteAuthor.setText(randQuote.getBy());
			edtQuoteText.setText(randQuote.getText());
		}
	}

	public void btnFineTuneOnClick(View view) {
		// White text marks the active tab and the default text color the inactive one; the
		// fine-tune panel replaces the font list.
		btnFineTune.setTextColor(getResources().getColor(R.color.text_color_white));
		if (!btnFineTune.isChecked()) {
			btnFineTune.setChecked(true);
		}
		if (btnFont.isChecked()) {
			btnFont.setChecked(false);
			btnFont.setTextColor(getResources().getColor(R.color.text_color));
		}
		layFontsList.setVisibility(View.GONE);
		layFineTune.setVisibility(View.VISIBLE);
		takeCareOfButtonsAndMenus(view.getId());
	}

	public void btnFontOnClick(final View target) {
		btnFont.setTextColor(getResources().getColor(R.color.text_color_white));
		if (!btnFont.isChecked()) {
			btnFont.setChecked(true);
		}
		if (btnFineTune.isChecked()) {
			btnFineTune.setChecked(false);
			btnFineTune.setTextColor(getResources().getColor(R.color.text_color));
		}
		layFontsList.setVisibility(View.VISIBLE);
		layFineTune.setVisibility(View.GONE);

		// The font list is parsed from the bundled fonts_android file on every tap and fed to a
		// new adapter. A missing resource, read error or bad JSON leaves the list as it was.
		try {
			// Get fonts
			InputStream in_s = getResources().openRawResource(R.raw.fonts_android);
			byte[] buffer = new byte[in_s.available()];
			in_s.read(buffer);
			in_s.close();

			String finalFonts = new String(buffer);
			Config fontsConfig = new Gson().fromJson(finalFonts, Config.class);

			if (fontsConfig != null && fontsConfig.getFonts() != null) {
				adapterFonts = new AdapterFontsList(this, fontsConfig.getFonts());
				listFonts.setAdapter(adapterFonts);

				if (quote.getStyle().getCustomFont() != null) {
					// Font file names are compared ignoring case and the first match ends the
					// loop; a match at index 0 needs no scroll since the list already starts
					// there.
					int selFont = 0;
					for (int c = 0; c < fontsConfig.getFonts().size(); c++) {
						if (fontsConfig.getFonts().get(c).getFontFileName().equalsIgnoreCase(quote.getStyle().getCustomFont().getFontFileName())) {
							selFont = c;
							break;
						}
					}
					if (selFont != 0) {
						listFonts.setSelection(selFont);
					}
				}
			}
		} catch (Resources.NotFoundException | IOException | JsonSyntaxException e) {
		}
	}

	public void btnFontGrowOnClick(final View target) {
		// Size, spacing, margin and alignment changes apply only when the quote has text, and each
		// is saved and redrawn at once.
		if (quote.hasText()) {
			quote.getStyle().increaseFontSize();
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 2);
		}
	}

	public void btnFontShrinkOnClick(final View target) {
		if (quote.hasText()) {
			quote.getStyle().decreaseFontSize();
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 2);
		}
	}

	public void btnAlignLeftOnClick(final View target) {
		if (quote.hasText()) {
			// The alignment codes set by these three handlers are 0 for the left button, 2 for
			// center and 1 for right.
			quote.getStyle().setTextAlignment(0);
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 9);
		}
	}

	public void btnAlignCenterOnClick(final View target) {
		if (quote.hasText()) {
			quote.getStyle().setTextAlignment(2);
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 10);
		}
	}

	public void btnAlignRightOnClick(final View target) {
		if (quote.hasText()) {
			quote.getStyle().setTextAlignment(1);
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 11);
		}
	}

	public void btnLineSpaceGrowOnClick(final View target) {
		if (quote.hasText()) {
			quote.getStyle().increaseLineSpacing();
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 3);
		}
	}

	public void btnLineSpaceShrinkOnClick(final View target) {
		// Shrinking is allowed only while the spacing is still above
		// Constants.QUOTE_LINE_SPACING_MULTIPLY.
		if (quote.hasText() && quote.getStyle().getLineSpacing() - Constants.QUOTE_LINE_SPACING_MULTIPLY > 0) {
			quote.getStyle().decreaseLineSpacing();
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 3);
		}
	}

	public void btnBorderGrowOnClick(final View target) {
		if (quote.hasText()) {
			// The border buttons work inversely on the margin: growing the border calls
			// decreaseTextMargin, shrinking it calls increaseTextMargin.
			quote.getStyle().decreaseTextMargin();
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 5);
		}
	}

	public void btnBorderShrinkOnClick(final View target) {
		if (quote.hasText()) {
			quote.getStyle().increaseTextMargin();
			PreferenceHelper.saveQuote(context, quote);
			quoteView.setQuote(quote, 5);
		}
	}

	public void btnShareInstagramOnClick(View view) {
		shareType = 1;
		checkForWatermarkDialog();
	}

	public void btnShareGaleryOnClick(View view) {
		shareType = 2;
		checkForWatermarkDialog();
	}

	public void btnShareOtherAppsOnClick(View view) {
		shareType = 3;
		checkForWatermarkDialog();
	}

	public void btnShareCancelOnClick(View view) {
		// -1 matches no render case, and unchecking the share toggle runs its close listener.
		shareType = -1;
		if (btnShare.isChecked()) {
			btnShare.setChecked(false);
		}
	}

	private void checkForWatermarkDialog() {
		// The prompt interval in days comes from the config, where 0 or no config means 1. Whole
		// days since the last prompt come from integer division: a prompt 47 hours ago gives delta
		// 1, so with a 2-day interval nothing shows, while 49 hours gives 2 and it shows. A
		// negative delta, from a clock set back, also shows it.
		int days = 0;
		try {
			if (config != null) {
				days = config.getIAPWaterMarkPromptDaysInterval();
				if (days == 0) {
					days = 1;
				}
			} else {
				// Default 1 day interval
				days = 1;
			}
			// Get the last time the user has seen the dialog
			long lastDisplay = PreferenceHelper.GetLastWatermarkDialogDisplay(context);
			boolean showDialog = false;
			if (lastDisplay > 0) {
				long now = new Date().getTime();
				long oneDay = 1000 * 60 * 60 * 24;
				long delta = (now - lastDisplay) / oneDay;

				if (delta >= days || delta < 0) {
					showDialog = true;
				}
			} else {
				// First time after installation
				showDialog = true;
			}
			// Pro users, and users still inside the interval, go straight to prepareRender.
			// Otherwise the prompt time is saved before the dialog shows, so the next interval
			// starts whichever way the dialog is closed.
			if (!isPro && showDialog) {
				FlurryAgent.logEvent("IAP - Watermark - Show");
				PreferenceHelper.SaveLastWatermarkDialogDisplay(context, new Date().getTime());
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
				customBuilder.setIcon(R.drawable.ic_launcher);
				customBuilder.setTitle(getString(R.string.remove_watermarks));
				customBuilder.setMessage(getString(R.string.remove_watermarks_details))
						.setPositiveButton(getString(R.string.unlock_pro), null, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								FlurryAgent.logEvent("IAP - Watermark - Buy");
								dialog.dismiss();
								// Buying opens the billing screen with operation 1 and the unlock
								// SKU; the render does not start on this path, and code 103
								// rechecks the pro state on return.
								Intent intent = new Intent(context, Utils.getBillingActivity(context));
								Bundle operationBundle = new Bundle();
								operationBundle.putInt("iabOperation", 1);
								operationBundle.putString("itemSku", Constants.IAB_UNLOCK_PRO_SKU);
								intent.putExtras(operationBundle);
								startActivityForResult(intent, 103);
							}
						}).setNegativeButton(getString(R.string.no_thanks), null, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								FlurryAgent.logEvent("IAP - Watermark - Decline");
								prepareRender();
								dialog.dismiss();
							}
						}).create().show();
			} else {
				prepareRender();
			}
		} catch (Exception e) {
			// In case of failure
			prepareRender();
		}
	}

	private void prepareRender() {
		// Without mounted external storage nothing is rendered, and the else branch shows a toast
		// instead.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			checkCacheDir();

			// Saved before any resizing so the layout callback can restore the on-screen size
			// after drawing.
			layoutParamsBeforeScale = quoteView.getLayoutParams();

			// The flash overlay fades out over the quote and hides itself when the animation ends.
			layFlash.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					layFlash.setVisibility(View.GONE);
				}
			});
			layFlash.startAnimation(anim);

			// Non-gallery renders always use a square of QUOTE_BACKGROUND_WIDTH; gallery saves
			// keep the current params when the screen is wider than that value and use the same
			// square otherwise.
			if (shareType == 2) {
				// If the device resolution is greater than
				// Constants.QUOTE_BACKGROUND_WIDTH we keep the actual
				// layout's params, otherwise we down scale
				Display display = getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				if (screenWidth > Constants.QUOTE_BACKGROUND_WIDTH) {
					quoteView.setLayoutParams(layoutParamsBeforeScale);
				} else {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Constants.QUOTE_BACKGROUND_WIDTH, Constants.QUOTE_BACKGROUND_WIDTH);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					quoteView.setLayoutParams(params);
				}
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Constants.QUOTE_BACKGROUND_WIDTH, Constants.QUOTE_BACKGROUND_WIDTH);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				quoteView.setLayoutParams(params);
			}

			// Observer to make sure we have for sure the UI is rendered and drawn before getting the bitmap
			final ViewTreeObserver vto = quoteView.getViewTreeObserver();
			// The global layout callback runs after the new params have been measured and laid
			// out, so getWidth and getHeight below give the render size. It removes itself before
			// restoring the params, so that restore does not start a second render.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					// Generate new file name and add gallery if
					// needed
					if (shareType != 2) {
						// Non-gallery renders reuse one temp file in cacheDir, each overwriting
						// the last; gallery saves go to the app folder under a timestamped name,
						// so each save is a new file.
						fullRenderedFile = new File(cacheDir, String.format(Constants.QUOTE_FULLSIZE_EXPORT_FILE, "_temp"));
					} else {
						fullRenderedFile = new File(new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER),
								String.format(Constants.QUOTE_FULLSIZE_EXPORT_FILE, new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss").format(new Date())));
					}
					// ARGB_8888 takes four bytes per pixel, so a 1080 by 1080 view needs about 4.7
					// MB until the task recycles the bitmap.
					Bitmap currentBitmap = Bitmap.createBitmap(quoteView.getWidth(), quoteView.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(currentBitmap);
					quoteView.draw(canvas);
					getRenderTask = new GetRenderTask();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						getRenderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentBitmap);
					} else {
						getRenderTask.execute(currentBitmap);
					}

					// remove the global layout listener
					vto.removeGlobalOnLayoutListener(this);

					quoteView.setLayoutParams(layoutParamsBeforeScale);
				}
			});
		} else {
			Utils.makeToast(context, getString(R.string.no_storage)).show();
		}
	}

	public void btnTextColorOnClick(final View target) {
		// With the picker closed this shows the text swatches; with it open it seeds the picker
		// from the custom text color, or from the style's color when that is 0. Either way the
		// tabs switch to text.
		if (!btnColorTune.isChecked()) {
			listPunchColors.setVisibility(View.GONE);
			listTextColors.setVisibility(View.VISIBLE);
		} else {
			if (quote.getStyle().getCustomTextColor() != 0) {
				mColorPickerView.setColor(quote.getStyle().getCustomTextColor(), false);
			} else {
				mColorPickerView.setColor(quote.getStyle().getTextConvertedColor(), false);
			}
		}
		btnTextColor.setTextColor(getResources().getColor(R.color.text_color_white));
		if (!btnTextColor.isChecked()) {
			btnTextColor.setChecked(true);
		}
		if (btnPunchColor.isChecked()) {
			btnPunchColor.setChecked(false);
			btnPunchColor.setTextColor(getResources().getColor(R.color.text_color));
		}
	}

	public void btnPunchColorOnClick(final View target) {
		// Mirror of btnTextColorOnClick for the punch color.
		if (!btnColorTune.isChecked()) {
			listPunchColors.setVisibility(View.VISIBLE);
			listTextColors.setVisibility(View.GONE);
		} else {
			if (quote.getStyle().getCustomPunchColor() != 0) {
				mColorPickerView.setColor(quote.getStyle().getCustomPunchColor(), false);
			} else {
				mColorPickerView.setColor(quote.getStyle().getTextPunchConvertedColor(), false);
			}
		}
		btnPunchColor.setTextColor(getResources().getColor(R.color.text_color_white));
		if (!btnPunchColor.isChecked()) {
			btnPunchColor.setChecked(true);
		}
		if (btnTextColor.isChecked()) {
			btnTextColor.setChecked(false);
			btnTextColor.setTextColor(getResources().getColor(R.color.text_color));
		}
	}

	public void btnRemoveBackgroundOnClick(final View target) {
		// Reset background
		Utils.cleanDrawableView(quoteView);
		// Removing the background also resets both custom colors to 0, so the style's own colors
		// apply again.
		quote.setCustomBackground(false);
		if (quote.getStyle().getCustomTextColor() != 0) {
			quote.getStyle().setCustomTextColor(0);
		}
		if (quote.getStyle().getCustomPunchColor() != 0) {
			quote.getStyle().setCustomPunchColor(0);
		}
		PreferenceHelper.saveQuote(context, quote);

		// Remove the temp background file
		try {
			checkCacheDir();
			// The background has a fixed file name in cacheDir, the same name the crop result is
			// written to.
			File file = new File(cacheDir + File.separator + Constants.QUOTE_FULL_BACKGROUND_FILE);
			boolean deleted = file.delete();
			if (!deleted) {
				Utils.log("Background deleted");
			}
		} catch (Exception e) {
			Utils.log("Background deletion failed");
		}

		layMenuBackgrounds.setVisibility(View.GONE);
		if (btnBackground.isChecked()) {
			btnBackground.setChecked(false);
		}

		adapterStyles.updateQuote(quote);
		adapterStyles.clearMemoryCache();
		adapterStyles.notifyDataSetChanged();

		quoteView.setQuote(quote, 14);
	}

	public void btnCameraOnClick(final View target) {
		// The camera writes its photo to a fixed temp file in cacheDir, passed as EXTRA_OUTPUT;
		// the URI is kept for the crop step on result 100. With no camera app the exception is
		// swallowed and only the menu closes.
		checkCacheDir();
		// Use the standard Intent to launch the camera
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mImageCaptureUri = Uri.fromFile(new File(cacheDir, "tmp_taken_picture.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 100);
		} catch (ActivityNotFoundException e) {
		}
		layMenuBackgrounds.setVisibility(View.GONE);
		if (btnBackground.isChecked()) {
			btnBackground.setChecked(false);
		}
	}

	public void btnGalleryOnClick(final View target) {
		try {
			// Result 101 carries the picked image; if no picker can start, an error dialog shows
			// instead. Both paths close the background menu.
			Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, 101);
		} catch (Exception e) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
			customBuilder.setIcon(R.drawable.ic_launcher);
			customBuilder.setTitle(getString(R.string.error));
			customBuilder.setMessage(getString(R.string.no_gallery)).setPositiveButton(getString(R.string.ok), null, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
		layMenuBackgrounds.setVisibility(View.GONE);
		if (btnBackground.isChecked()) {
			btnBackground.setChecked(false);
		}
	}

	public void btnBackgroundsOnClick(final View target) {
		// The activity finishes before starting the background packs list, so leaving that list
		// does not return to this instance.
		finish();
		Intent intent = new Intent(this, BackgroundPacksListActivity.class);
		startActivity(intent);
		layMenuBackgrounds.setVisibility(View.GONE);
		if (btnBackground.isChecked()) {
			btnBackground.setChecked(false);
		}
	}

	public void btnSendLoveOnClick(View view) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setIcon(R.drawable.ic_launcher);
		customBuilder.setTitle(getString(R.string.send_love));
		customBuilder.setMessage(getString(R.string.send_love_message))
				.setPositiveButton(getString(R.string.review), null, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Utils.goToGooglePlay(context);
					}
				}).setNegativeButton(getString(R.string.not_now), null, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public void btnSendFeedbackOnClick(View view) {
		Intent intent = new Intent(context, SendFeedbackActivity.class);
		startActivity(intent);
	}

	public void btnResetWorkspaceOnClick(View view) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setIcon(R.drawable.ic_launcher);
		customBuilder.setTitle(getString(R.string.reset_workspace) + "?");
		customBuilder.setMessage(getString(R.string.reset_workspace_details))
				.setPositiveButton(getString(R.string.reset_workspace_confirm), null, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Saving a null quote makes the restarted onCreate build a new one with
						// the first style, and check=false keeps that restart from loading an ad.
						PreferenceHelper.saveQuote(context, null);
						finish();
						Intent intent = new Intent(QuoteActivity.this, QuoteActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("check", false);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.cancel), null, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public void btnShowHintsOnClick(View view) {
		// Closing the options menu first means no panel is open on the return from the hints
		// screen.
		if (btnOptions.isChecked()) {
			btnOptions.setChecked(false);
		}
		Intent intent = new Intent(context, HintsActivity.class);
		startActivity(intent);
	}

	public void btnRestorePurchasesOnClick(View view) {
		// Restore uses billing operation 4 and request 103, so the pro state is rechecked on
		// return.
		Intent intent = new Intent(context, Utils.getBillingActivity(context));
		Bundle operationBundle = new Bundle();
		operationBundle.putInt("iabOperation", 4);
		intent.putExtras(operationBundle);
		startActivityForResult(intent, 103);
	}

	/**
	 * ============================================================================================
	 * ACTIVITY RESULTS ===========================================================================
	 * ============================================================================================
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop is square, QUOTE_BACKGROUND_WIDTH on a side or the screen width when that is
		// larger: a screen 1080 pixels wide against a smaller constant crops to 1080 by 1080.
		Display display = getWindowManager().getDefaultDisplay();
		int cropSize = Constants.QUOTE_BACKGROUND_WIDTH;
		if (display.getWidth() > Constants.QUOTE_BACKGROUND_WIDTH) {
			cropSize = display.getWidth();
		}
		switch (requestCode) {
		case 100:
			// Result 100: the camera has written to mImageCaptureUri, which CropImage receives as
			// both data and path, with request 102 for its result.
			if (resultCode == RESULT_OK) {
				try {
					Intent intent = new Intent(this, CropImage.class);
					intent.setData(mImageCaptureUri);
					intent.putExtra("image-path", mImageCaptureUri.getPath());
					intent.putExtra("outputX", cropSize);
					intent.putExtra("outputY", cropSize);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 102);
				} catch (Exception e) {
					Utils.log("Failed to use image taken from Camera");
					Utils.makeToast(context, getString(R.string.error_failed_camera)).show();
				}
			}
			break;
		case 101:
			if (resultCode == RESULT_OK) {
				mImageCaptureUri = data.getData();
				try {
					// Result 101: the content URI is turned into a file path through the DATA
					// column, then the same crop request is built from that path.
					Cursor cursor = getContentResolver().query(mImageCaptureUri, null, null, null, null);
					cursor.moveToFirst();
					int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					String path = cursor.getString(idx);
					cursor.close();
					mImageCaptureUri = Uri.parse(path);
					Intent intent = new Intent(this, CropImage.class);
					intent.setData(mImageCaptureUri);
					intent.putExtra("image-path", mImageCaptureUri.getPath());
					intent.putExtra("outputX", cropSize);
					intent.putExtra("outputY", cropSize);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 102);
				} catch (Exception e) {
					Utils.log(Utils.getErrorMessage(e));
				}
			}
			break;
		case 102:
			// The cropped bitmap is passed through Global, not the result intent. A cancelled
			// crop leaves the quote and its background as they were. A failure in writing the
			// new one lands in the catch, which saves the quote without a custom background.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				checkCacheDir();
				File fullBackground = new File(cacheDir, Constants.QUOTE_FULL_BACKGROUND_FILE);
				FileOutputStream out = new FileOutputStream(fullBackground);
				try {
					Global.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					out.close();
				}

				quote.setCustomBackground(true);
				PreferenceHelper.saveQuote(context, quote);
				Global.getCroppedImage().recycle();
				Global.setCroppedImage(null);

				// Refresh to see the new background
				finish();
				Intent intent = new Intent(QuoteActivity.this, QuoteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("check", false);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception e) {
				quote.setCustomBackground(false);
				PreferenceHelper.saveQuote(context, quote);
				Utils.log(Utils.getErrorMessage(e));
			}
			break;
		case 103:
			// Returning from the unlock or billing screens
			checkForPro(false);
			// Styles are rebuilt only after the user is pro, giving the strip a new adapter bound
			// to the current quote.
			if (isPro) {
				prepareStyles();
			}
			break;
		}
	}

	private void prepareStyles() {
		// Parses the bundled styles_android file into styles and binds a new AdapterStylesList
		// with the current quote and cache folder on each call. A failure is only logged.
		try {
			// Get styles
			InputStream in_s = getResources().openRawResource(R.raw.styles_android);
			byte[] buffer = new byte[in_s.available()];
			in_s.read(buffer);
			in_s.close();

			String finalStyles = new String(buffer);
			Config styleConfig = new Gson().fromJson(finalStyles, Config.class);

			if (styleConfig != null && styleConfig.getStyles() != null) {
				styles = styleConfig.getStyles();

				// Styles
				listStyles = (HorizontalListView) findViewById(R.id.listview);
				checkCacheDir();
				adapterStyles = new AdapterStylesList(this, styles, quote, cacheDir);
				listStyles.setAdapter(adapterStyles);
				listStyles.setHorizontalFadingEdgeEnabled(true);
				listStyles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Style selectedStyle = new Style(adapterStyles.getStyle(position));
						if (selectedStyle != null) {
							// With a custom background, custom text and punch colors that are
							// already set (non-zero) carry over to the new style; without one, the
							// style's own colors apply.
							if (quote.getStyle() != null && quote.hasCustomBackground()) {
								// Keep the customTextColor and
								// customPunchColor in case is already selected
								if (quote.getStyle().getCustomTextColor() != 0) {
									selectedStyle.setCustomTextColor(quote.getStyle().getCustomTextColor());
								}
								if (quote.getStyle().getCustomPunchColor() != 0) {
									selectedStyle.setCustomPunchColor(quote.getStyle().getCustomPunchColor());
								}
							}
							quote.setStyle(selectedStyle);
							PreferenceHelper.saveQuote(context, quote);
							quoteView.setQuote(quote, 7);
						}
					}
				});
			} else {
				Utils.log("Failed to load styles.This should never happen");
			}
		} catch (Exception e) {
			Utils.log("prepareStyles() " + Utils.getErrorMessage(e));
		}
	}

	@Override
	protected void onPause() {
		// Both tasks are cancelled whenever the activity leaves the foreground; a cancelled render
		// runs onCancelled, which closes the progress dialog, and does not share.
		if (getConfigTask != null && !getConfigTask.isCancelled()) {
			getConfigTask.cancel(true);
		}
		if (getRenderTask != null && !getRenderTask.isCancelled()) {
			getRenderTask.cancel(true);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The interstitial exists only for non-pro launches that passed the ad check, so it may be
		// null here.
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu through case 0; otherwise the task moves to the
		// background and the activity is not finished.
		if (isPanelOpen) {
			takeCareOfButtonsAndMenus(0);
		} else {
			moveTaskToBack(true);
		}
	}

}
