/*
 * Renders a quote as individually positioned words over a square background bitmap. It also lets
 * the user drag the quote, press a word to give it the punch style, and double-tap to open the
 * editor. Layout runs through prepareQuote(drawMode) in a fixed order: preparePaint sets colours,
 * typefaces and sizes; prepareWords wraps words into render lines inside viewWidthWithFrame;
 * prepareAlignament shifts each line; the optional grow steps re-centre after a size change.
 * Fields such as textHeight, viewWidthWithFrame, maxWordWidth and wholeTextHeight are written by
 * one step and read by the next. onMeasure forces a square size, and at
 * Constants.QUOTE_BACKGROUND_WIDTH it derives a percentage scale that onDraw and preparePaint
 * apply to positions and font sizes. onTouchEvent and prepareQuote read quote without a null
 * check, so setQuote is expected to run first.
 */
package com.calsalin.instaquote.customcontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calsalin.instaquote.QuoteActivity;
import com.calsalin.instaquote.R;
import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.helpers.Utils;
import com.calsalin.instaquote.objects.Line;
import com.calsalin.instaquote.objects.Quote;
import com.calsalin.instaquote.objects.Word;

import java.io.File;
import java.util.ArrayList;

public class QuoteView extends View {

	/**
	 * Posted by reDraw(true) 300 ms later. It hides the frame rectangle and resets the frame paint
	 * from the error red back to translucent white (alpha 114).
	 */
	Runnable mRunnable;

	/**
	 * Set true by dragQuote and reDraw(true), cleared by ACTION_UP and mRunnable; onDraw draws the
	 * frame rectangle only while it is true.
	 */
	private boolean drawRectangle = false;
	/**
	 * When false, onDraw overlays the watermark and, for styles flagged pro, the go-pro bitmap.
	 */
	private boolean isPro;

	/**
	 * The text paints draw quote words and the by paints draw by words; the punch variants are
	 * chosen per word when Word.isPressed() is true.
	 */
	private final Paint textPaint;
	private final Paint byPaint;
	private final Paint punchTextPaint;
	private final Paint punchByPaint;
	private final Paint imagePaint;
	/**
	 * The frame paint fills the translucent rectangle shown around the quote; the punch rectangle
	 * paint fills the highlight behind punchedWord.
	 */
	private final Paint rectangleFramePaint;
	private final Paint rectanglePunchPaint;

	/**
	 * Last measured width. Because onMeasure makes the view square, it also stands in for the
	 * height in the fit checks and the watermark position.
	 */
	private int viewWidth;
	private boolean isUpperCase;
	/**
	 * Percentage growth from the previous on-screen width to the full background width, and 0 for
	 * normal on-screen drawing. For example, going from 540 to 1080 gives (1080 - 540) * 100.2 /
	 * 540 = 100.2, and onDraw then adds x * 100.2 / 100.2 to each x, doubling it.
	 */
	private float scale;
	/**
	 * Word hit by ACTION_DOWN. It is cleared on ACTION_UP or once a drag moves more than 5 px.
	 */
	private Word punchedWord;
	private Quote quote;
	/**
	 * Holds the quote reference while measured at full size; the next normal-size measure puts it
	 * back into quote.
	 */
	private Quote quoteBeforeScale;
	/**
	 * Per-render-line offsets built by the align methods, indexed by render line number.
	 */
	private ArrayList<Line> quoteLines;
	private Context context;
	private Bitmap watermarkBitmap;
	private Bitmap goProBitmap;
	private Bitmap cachedBackground;

	/**
	 * Last touch position. ACTION_MOVE updates it on every event, so each drag step is a delta
	 * from the previous event rather than from ACTION_DOWN.
	 */
	int initialX = 0;
	int initialY = 0;

	/**
	 * Double-tap timing: startTime and endTime bound the current press, timeBetweenTwoClick is the
	 * gap from the previous up to this down, and previousClickTime is the previous press length,
	 * with a limit of 400 ms.
	 */
	long startTime = 0;
	long endTime = 0;
	long timeBetweenTwoClick = 0;
	long previousClickTime = 0;
	final long doubleClickTimeDiffrence = 400;

	/**
	 * Frame rectangle edges filled by calculateRectangleCoordinates before each frame draw.
	 */
	private int rectLeft;
	private int rectRight;
	private int rectTop;
	private int rectBottom;
	/**
	 * Stays 0 until the first ACTION_UP, then 1, so no gap is measured before a previous up
	 * exists.
	 */
	long upCounter = 0;

	private Rect bounds;
	private String sampleText;
	/**
	 * Height of a sample string in textPaint, used as the line height, the hit-test height and the
	 * offset from baseline to top.
	 */
	private int textHeight;
	/**
	 * Width available for text, viewWidth minus the text margin. -1 tells prepareWords to apply a
	 * default margin when the style margin is 0, and it is also the frame rectangle width.
	 */
	private int viewWidthWithFrame = -1;
	/**
	 * Word widths are measured with a trailing space. previoudWordWidth is the x advance to the
	 * next word and maxWordWidth is the widest word of the last layout.
	 */
	private int wordWidth;
	private int previoudWordWidth;
	private int maxWordWidth;

	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the view.
	 */
	Handler mHandler = new Handler();
	/**
	 * Width of one space in textPaint. It trims the trailing space in right and centre alignment
	 * and pads the lowercase highlight and frame.
	 */
	int spaceCharacterWidth;
	/**
	 * Previous heights and frame widths are kept so the grow methods can shift the quote by half
	 * of each change.
	 */
	int wholeTextHeight = 0;
	int previousWholeTextHeight = 0;
	int previousViewWidthWithFrame = 0;

	/**
	 * Cache folder on external storage that holds the custom full background file; it stays null
	 * when storage is not mounted.
	 */
	private File backgroundDir;

	/**
	 * The Paint fields are final with no initializers, so each constructor must create all seven
	 * before init configures them.
	 */
	public QuoteView(Context context) {
		super(context);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		byPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		punchTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		punchByPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectangleFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectanglePunchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		init(context);
	}

	public QuoteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		byPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		punchTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		punchByPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectangleFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectanglePunchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		init(context);
	}

	public QuoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		byPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		punchTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		punchByPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectangleFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectanglePunchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		init(context);
	}

	private void init(Context context) {
		Utils.log("init");
		this.context = context;
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);

		punchTextPaint.setStyle(Paint.Style.FILL);
		punchTextPaint.setAntiAlias(true);

		punchByPaint.setStyle(Paint.Style.FILL);
		punchByPaint.setAntiAlias(true);

		byPaint.setStyle(Paint.Style.FILL);
		byPaint.setAntiAlias(true);

		imagePaint.setAntiAlias(true);
		imagePaint.setFilterBitmap(true);
		imagePaint.setDither(true);

		rectangleFramePaint.setStyle(Paint.Style.FILL);
		rectangleFramePaint.setAntiAlias(true);
		// The frame starts translucent white; failed fits switch it to red, and mRunnable restores
		// this colour.
		rectangleFramePaint.setARGB(114, 255, 255, 255);

		rectanglePunchPaint.setStyle(Paint.Style.FILL);
		rectanglePunchPaint.setAntiAlias(true);

		quoteLines = new ArrayList<Line>();

		mRunnable = new Runnable() {
			@Override
			public void run() {
				drawRectangle = false;
				rectangleFramePaint.setARGB(114, 255, 255, 255);
				reDraw(false);
			}
		};
		
		// Runs here and again from prepareQuoteBackground if the folder was unavailable at
		// construction.
		initStorageFolder();
	}
	
	private void initStorageFolder() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Builds the folder path under the external storage root and creates it, with parents,
			// when absent.
			backgroundDir = new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER + File.separator + Constants.APP_CACHE_FOLDER);

			if (!backgroundDir.exists()) {
				backgroundDir.mkdirs();
			}
		}
	}

	/**
	 * Always returns true, which keeps this view receiving the MOVE and UP events of the same
	 * gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			initialX = (int) event.getX();
			initialY = (int) event.getY();
			startTime = System.currentTimeMillis();
			if (upCounter != 0) {
				// Only measured after a first ACTION_UP, since endTime is unset before that.
				timeBetweenTwoClick = startTime - endTime;
			}
			// A word is hit when x lies strictly within its width and y lies between its baseline
			// and textHeight above it. Each list stops at its first hit, but both lists are
			// searched.
			if (quote.hasText()) {
				for (Word word : quote.getTextWords()) {
					if (event.getX() > word.getWordX() &&
					event.getX() < (word.getWordX() + word.getWidth()) &&
					event.getY() <= word.getWordY() &&
					event.getY() >= (word.getWordY() - textHeight)) {
						word.setPressed();
						punchedWord = word;
						break;
					}
				}
				for (Word word : quote.getByWords()) {
					if (event.getX() > word.getWordX() &&
					event.getX() < (word.getWordX() + word.getWidth()) &&
					event.getY() <= word.getWordY() &&
					event.getY() >= (word.getWordY() - textHeight)) {
						word.setPressed();
						punchedWord = word;
						break;
					}
				}
			}
			if (punchedWord != null) {
				// Mode 15 re-wraps and realigns without showing the frame, so the pressed word is
				// re-measured with the punch paint.
				prepareQuote(15);
			}
			break;

		case MotionEvent.ACTION_UP:
			// Saves the quote on every lift, including after drags.
			PreferenceHelper.saveQuote(context, quote);
			drawRectangle = false;
			endTime = System.currentTimeMillis();
			long currentClickTime = endTime - startTime;
			// Sum of this press and the previous press, added to the gap between them in the
			// double-tap test.
			long consecutiveTwoClickTime = currentClickTime + previousClickTime;

			if (upCounter == 0) {
				upCounter = 1;
				previousClickTime = currentClickTime;
			} else {
				previousClickTime = currentClickTime;
				// Example: presses of 100 ms and 120 ms with a 150 ms gap total 370 ms, which is
				// within 400 ms, so the edit screen opens. The first tap after the view is created
				// can never trigger this.
				if (timeBetweenTwoClick + consecutiveTwoClickTime <= doubleClickTimeDiffrence) {
					((QuoteActivity) context).showEditQuote();
				}
			}

			punchedWord = null;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if (quote.hasText()) {
				int currentX = (int) event.getX();
				int currentY = (int) event.getY();
				int xMovement = currentX - initialX;
				int yMovement = currentY - initialY;

				if (punchedWord != null) {
					// The 5 px threshold is tested per event because initialX and initialY are
					// updated after every move, so slow jitter below it is discarded rather than
					// accumulated.
					if (Math.abs(xMovement) > 5 || Math.abs(yMovement) > 5) {
						dragQuote(xMovement, yMovement);
						quote.setX(quote.getX() + xMovement);
						quote.setY(quote.getY() + yMovement);

						// Calls setPressed on the punched word a second time and relays it out
						// before the drag takes over. Clearing punchedWord afterwards sends later
						// moves to the plain drag branch.
						for (Word word : quote.getTextWords()) {
							if (punchedWord == word) {
								word.setPressed();
								prepareQuote(15);
								break;
							}
						}
						for (Word word : quote.getByWords()) {
							if (punchedWord == word) {
								word.setPressed();
								prepareQuote(15);
								break;
							}
						}
						punchedWord = null;
					}
				} else {
					// for not punched yet
					dragQuote(xMovement, yMovement);
					// Word positions and the quote origin move together; prepareWords later lays
					// out from this origin.
					quote.setX(quote.getX() + xMovement);
					quote.setY(quote.getY() + yMovement);
				}

				initialX = currentX;
				initialY = currentY;
			}

			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passes the width spec for both dimensions, making the view square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);

		try {
			// full-size rendering: scale relative to the previous on-screen width
			if (View.MeasureSpec.getSize(widthMeasureSpec) == Constants.QUOTE_BACKGROUND_WIDTH) {
				quoteBeforeScale = quote;
				scale = (Constants.QUOTE_BACKGROUND_WIDTH - viewWidth) * 100.2f / viewWidth;

				prepareQuoteBackground(viewWidth);
				invalidate();
			} else {
				// Normal-size measure: drop the scale and restore the quote held during the
				// full-size pass.
				scale = 0;

				if (quoteBeforeScale != null) {
					quote = quoteBeforeScale;
					quoteBeforeScale = null;
				}
			}

			// Updated only after the scale is derived, so the scale compares the new width against
			// the old one.
			viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);

			prepareQuoteBackground(viewWidth);
			prepareWatermarkImages();

			// Mode 0 recomputes the frame width and paints for the new size without re-wrapping
			// words.
			prepareQuote(0);

		} catch (Exception e) {
			// Failures are only logged; super.onMeasure has already set the measured size.
			Utils.log("onMeasure " + Utils.getErrorMessage(e));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order is background, frame, punch highlight, words, then the watermark, so later
		// layers paint over earlier ones.
		if (cachedBackground != null) {
			canvas.drawBitmap(cachedBackground, 0, 0, imagePaint);
		}

		if (quote != null && quote.hasText()) {
			if (drawRectangle) {
				calculateRectangleCoordinates();
				// Word Y values are baselines, so the frame top is lifted by textHeight to cover
				// the first line's glyphs.
				canvas.drawRect(rectLeft, rectTop - textHeight, rectRight, rectBottom, rectangleFramePaint);
			}

			if (punchedWord != null) {
				// Uppercase uses the plain baseline box. Lowercase moves the box down by the
				// descent and pads it by half a space to cover descenders.
				if(isUpperCase){
					canvas.drawRect(punchedWord.getWordX(), (punchedWord.getWordY() - textHeight), punchedWord.getWordX() + punchedWord.getWidth(),
							punchedWord.getWordY(), rectanglePunchPaint);
				}else{
					canvas.drawRect((punchedWord.getWordX() - spaceCharacterWidth/2), (punchedWord.getWordY() - textHeight + punchTextPaint.descent()) - spaceCharacterWidth/2,
					(punchedWord.getWordX() + punchedWord.getWidth()) - spaceCharacterWidth/2,
					punchedWord.getWordY() + punchTextPaint.descent(), rectanglePunchPaint);
				}
			}

			// Stored positions stay in on-screen units; in a full-size render each coordinate is
			// enlarged by scale percent as it is drawn.
			if (scale != 0) {
				for (Word word : quote.getTextWords()) {
					canvas.drawText(word.getWord(isUpperCase), word.getWordX() + (word.getWordX() * scale / 100.2f),
							word.getWordY() + (word.getWordY() * scale / 100.2f),
							word.isPressed() ? punchTextPaint : textPaint);
				}
				for (Word word : quote.getByWords()) {
					canvas.drawText(word.getWord(isUpperCase), word.getWordX() + (word.getWordX() * scale / 100.2f),
							word.getWordY() + (word.getWordY() * scale / 100.2f),
							word.isPressed() ? punchByPaint : byPaint);
				}
			} else {
				for (Word word : quote.getTextWords()) {
					canvas.drawText(word.getWord(isUpperCase), word.getWordX(), word.getWordY(), word.isPressed() ? punchTextPaint
							: textPaint);
				}
				for (Word word : quote.getByWords()) {
					canvas.drawText(word.getWord(isUpperCase), word.getWordX(), word.getWordY(), word.isPressed() ? punchByPaint
							: byPaint);
				}
			}

		}

		if (!isPro) {
			if (watermarkBitmap != null) {
				// Bottom-right corner; viewWidth serves for both axes because the view is square.
				canvas.drawBitmap(watermarkBitmap,
						viewWidth - watermarkBitmap.getWidth(),
						viewWidth - watermarkBitmap.getHeight(), imagePaint);
			}

			if (quote.getStyle().isPro()) {
				if (goProBitmap != null) {
					canvas.drawBitmap(goProBitmap, 0, 0, imagePaint);
				}
			}
		}
	}

	/**
	 * A null quote is ignored and the previous quote stays in use.
	 */
	public void setQuote(Quote quote, int drawMode) {
		if (quote != null) {
			this.quote = quote;
			prepareQuote(drawMode);
		}
	}

	public void setIsPro(boolean isProBought) {
		isPro = isProBought;
		invalidate();
	}

	// Re-lays out and redraws the quote for the given kind of change, then saves it
	private void prepareQuote(int drawMode) {
		// Modes 1, 2, 7 and 8 shrink the font and retry until the text fits or the size reaches 1.
		// Mode 3 cuts line spacing and mode 5 cuts the margin. Modes 9–11 re-wrap, 12 and 16
		// repaint, 13 redraws only, 14 reloads the background and 15 re-wraps silently. An unknown
		// mode only saves.
		switch (drawMode) {
		case 0:
			previousViewWidthWithFrame = viewWidthWithFrame;
			// Margin-only frame update; word positions are left untouched.
			viewWidthWithFrame = viewWidth - quote.getStyle().getTextMargin();
			if (previousViewWidthWithFrame == 0) {
				previousViewWidthWithFrame = viewWidthWithFrame;
			}
			preparePaint();
			invalidate();
			break;
		case 1:
			// -1 lets prepareWords apply the default 20% margin when the style margin is 0.
			viewWidthWithFrame = -1;
			preparePaint();
			prepareWords();
			// Fits when the text block is shorter than the view height, which equals viewWidth,
			// and the widest word is narrower than the frame.
			if (wholeTextHeight < viewWidth && maxWordWidth < viewWidthWithFrame) {

				prepareAlignament();

				// An origin of (0, 0) marks a quote never placed, so it is centred once here.
				if (quote.getX() == 0 && quote.getY() == 0) {
					// Example: with viewWidth 1000, frame 800, wholeTextHeight 300 and textHeight
					// 40, startX is 100 and startY is 500 - 150 + 40 = 390. textHeight is added
					// because word Y values are baselines.
					int startX = (viewWidth - viewWidthWithFrame) / 2;
					int startY = ((viewWidth / 2) - (wholeTextHeight / 2)) + textHeight;

					for (Word word : quote.getTextWords()) {
						word.setWordX(word.getWordX() + startX);
						word.setWordY(word.getWordY() + startY);
					}

					for (Word word : quote.getByWords()) {
						word.setWordX(word.getWordX() + startX);
						word.setWordY(word.getWordY() + startY);
					}

					quote.setX(startX);
					quote.setY(startY);
					PreferenceHelper.saveQuote(context, quote);
				}

				reDraw(true);
			} else {
				// Each recursion re-runs this mode at a smaller font. Size 1 ends it with a toast
				// and a red frame.
				quote.getStyle().decreaseFontSizeFromView();
				if (quote.getStyle().getCurrentFontSize() == 1) {
					Utils.makeToast(context, context.getString(R.string.error_quote_too_big)).show();

					rectangleFramePaint.setARGB(114, 255, 5, 10);
					reDraw(true);
				} else {
					prepareQuote(drawMode);
				}
			}
			break;
		case 2:
			preparePaint();
			prepareWords();
			if (wholeTextHeight < viewWidth && maxWordWidth < viewWidthWithFrame) {
				prepareAlignament();
				reDraw(true);
			} else {
				quote.getStyle().decreaseFontSizeFromView();
				if (quote.getStyle().getCurrentFontSize() == 1) {
					Utils.makeToast(context, context.getString(R.string.error_quote_too_big)).show();

					rectangleFramePaint.setARGB(114, 255, 5, 10);
					reDraw(true);
				} else {
					// After the retry returns, the frame turns red and is shown again at every
					// unwinding level, so any shrink is flagged even when the retry fitted.
					prepareQuote(drawMode);
					rectangleFramePaint.setARGB(114, 255, 5, 10);
					reDraw(true);
				}
			}
			break;
		case 3:
			// Line spacing does not change word widths, so only the height is checked.
			prepareWords();
			if (wholeTextHeight < viewWidth) {
				prepareAlignament();
				growTextVertical();
				reDraw(true);
			} else {
				// The frame turns red after each reduction step and the log notes that the height
				// limit was hit.
				quote.getStyle().decreaseLineSpacing();
				prepareQuote(drawMode);

				rectangleFramePaint.setARGB(114, 255, 5, 10);
				reDraw(true);
				Utils.log("Max height reached");
			}
			break;
		case 5:
			prepareWords();
			// Requires the text to be no taller than the view, and the frame to be at least as
			// wide as the widest word and no wider than the view.
			if (wholeTextHeight <= viewWidth
					&& (viewWidthWithFrame >= maxWordWidth || maxWordWidth >= viewWidthWithFrame)
					&& viewWidthWithFrame >= maxWordWidth
					&& viewWidthWithFrame <= viewWidth) {
				prepareAlignament();
				growTextHorizontalAndVertical();
				reDraw(true);
			} else {
				// Margin shrinks until the text fits; a negative margin ends the retries with an
				// error.
				quote.getStyle().decreaseTextMargin();
				if (quote.getStyle().getTextMargin() < 0) {
					Utils.makeToast(context, context.getString(R.string.error_quote_too_big)).show();
					rectangleFramePaint.setARGB(114, 255, 5, 10);
					reDraw(true);
				} else {
					prepareQuote(drawMode);

					rectangleFramePaint.setARGB(114, 255, 5, 10);
					reDraw(true);
				}
			}
			break;
		case 7:
			// A zero margin is turned into the -1 marker so prepareWords assigns the default
			// margin.
			if ((quote.getStyle().getTextMargin() == 0)) {
				viewWidthWithFrame = -1;
			}

			preparePaint();
			prepareWords();
			// viewWidthWithFrame can still be -1 here only when prepareWords returned early, and
			// such a layout is accepted as it is.
			if ((wholeTextHeight < viewWidth && maxWordWidth < viewWidthWithFrame) || viewWidthWithFrame == -1) {
				prepareQuoteBackground(viewWidth);
				prepareAlignament();
				growTextVertical();
				reDraw(true);
			} else {
				Utils.log("Font too big, reducing");
				quote.getStyle().decreaseFontSizeFromView();
				if (quote.getStyle().getCurrentFontSize() == 1) {
					prepareQuoteBackground(viewWidth);

					Utils.makeToast(context, context.getString(R.string.error_quote_too_big)).show();
					rectangleFramePaint.setARGB(114, 255, 5, 10);
					reDraw(true);
				} else {
					prepareQuote(drawMode);
				}
			}
			break;
		case 8:
			preparePaint();
			prepareWords();
			if (wholeTextHeight < viewWidth && maxWordWidth < viewWidthWithFrame) {
				prepareAlignament();
				growTextVertical();
				reDraw(true);
			} else {
				Utils.log("Font too big, reducing");
				quote.getStyle().decreaseFontSizeFromView();
				if (quote.getStyle().getCurrentFontSize() == 1) {
					Utils.makeToast(context, context.getString(R.string.error_quote_too_big)).show();
					rectangleFramePaint.setARGB(114, 255, 5, 10);
					reDraw(true);
				} else {
					prepareQuote(drawMode);
				}
			}
			break;
		case 9:
			// Modes 9 to 11 re-wrap and realign with the current paints and show the frame.
			prepareWords();
			prepareAlignament();
			reDraw(true);
			break;
		case 10:
			prepareWords();
			prepareAlignament();
			reDraw(true);
			break;
		case 11:
			prepareWords();
			prepareAlignament();
			reDraw(true);
			break;
		case 12:
			preparePaint();
			reDraw(true);
			break;
		case 13:
			invalidate();
			break;
		case 14:
			prepareQuoteBackground(viewWidth);
			preparePaint();
			invalidate();
			break;
		case 15:
			prepareWords();
			prepareAlignament();
			invalidate();
			break;
		case 16:
			preparePaint();

			invalidate();
			break;
		}
		// Runs after every mode and at every recursion level, so the stored quote matches the
		// final layout.
		PreferenceHelper.saveQuote(context, quote);
	}

	/**
	 * Moves words only; the caller moves the quote origin. The frame stays visible until ACTION_UP
	 * clears drawRectangle.
	 */
	private void dragQuote(int xOffset, int yOffset) {
		if (quote.hasText()) {
			drawRectangle = true;
			for (Word word : quote.getTextWords()) {
				word.setWordX(word.getWordX() + xOffset);
				word.setWordY(word.getWordY() + yOffset);
			}

			for (Word word : quote.getByWords()) {
				word.setWordX(word.getWordX() + xOffset);
				word.setWordY(word.getWordY() + yOffset);
			}

			invalidate();
		}
	}

	private void preparePaint() {
		// A custom colour of 0 counts as unset and falls back to the style colour, so fully
		// transparent black cannot be chosen as a custom colour.
		if (quote.getStyle().getCustomTextColor() != 0) {
			textPaint.setColor(quote.getStyle().getCustomTextColor());
		} else {
			textPaint.setColor(quote.getStyle().getTextConvertedColor());
		}
		
		if (quote.getStyle().getCustomPunchColor() != 0) {
			punchTextPaint.setColor(quote.getStyle().getCustomPunchColor());

			punchByPaint.setColor(quote.getStyle().getCustomPunchColor());
		} else {
			punchTextPaint.setColor(quote.getStyle().getTextPunchConvertedColor());

			punchByPaint.setColor(quote.getStyle().getTextPunchConvertedColor());
		}
		
		// The highlight always uses the style punch colour, darkened by an 80-alpha black overlay,
		// even when a custom punch colour is set.
		rectanglePunchPaint.setColor(quote.getStyle().getTextPunchConvertedColor());
		rectanglePunchPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));

		// Fonts load from assets under "fonts/". A custom font replaces both the normal and punch
		// typefaces; on failure a toast is shown and the previous typefaces stay.
		try {
			Typeface mTypeface;
			Typeface punchTypeface;
			if (quote.getStyle().getCustomFont() != null) {
				mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator
						+ quote.getStyle().getCustomFont().getFontFileName());
				punchTypeface = mTypeface;
			} else {
				mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator
						+ quote.getStyle().getFontFileName());
				punchTypeface = Typeface.createFromAsset(context.getAssets(),
						"fonts" + File.separator
								+ quote.getStyle().getFontFileNamePunch());
			}

			textPaint.setTypeface(mTypeface);
			byPaint.setTypeface(mTypeface);
			punchTextPaint.setTypeface(punchTypeface);
			punchByPaint.setTypeface(punchTypeface);
		} catch (Exception e) {
			Utils.makeToast(context, context.getString(R.string.error_failed_to_apply_font)).show();
		}

		// byPaint's size is set further down. In a full-size render Utils.getPercentage(size,
		// scale) is added to the dip size.
		if (scale == 0) {
			float fontSize = Utils.getDip(context, quote.getStyle().getCurrentFontSize());
			textPaint.setTextSize(fontSize);
			punchTextPaint.setTextSize(fontSize);
			punchByPaint.setTextSize(fontSize);
		} else {
			float fontSize = Utils.getDip(context, quote.getStyle().getCurrentFontSize()) + Utils.getPercentage(Utils.getDip(context, quote.getStyle().getCurrentFontSize()), scale);
			textPaint.setTextSize(fontSize);
			punchTextPaint.setTextSize(fontSize);
			punchByPaint.setTextSize(fontSize);
		}

		bounds = new Rect();

		if (quote.getStyle().isUpperCase()) {
			// The uppercase sample has no descenders, while the lowercase sample spans ascenders
			// and descenders, so textHeight includes descender room only for lowercase.
			sampleText = "ABCD";
		} else {
			sampleText = "aqprstf";
		}

		textPaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
		textHeight = bounds.height();
		spaceCharacterWidth = (int) textPaint.measureText(" ");

		if (quote.getStyle().getCustomTextColor() != 0) {
			byPaint.setColor(quote.getStyle().getCustomTextColor());
		} else {
			byPaint.setColor(quote.getStyle().getTextConvertedColor());
		}

		// By text takes a percentage of the quote font size, using one constant for regular text
		// and another for uppercase or small caps.
		if (scale == 0) {
			if (!quote.getStyle().isUpperCase() && !quote.getStyle().isSmallCaps()) {
				float fontSize = Utils.getDip(context, Utils.getPercentage(quote.getStyle().getCurrentFontSize(),
						Constants.QUOTE_TEXT_AUTHOR_SIZE_DIFF_REGULAR));
				byPaint.setTextSize(fontSize);
				punchByPaint.setTextSize(fontSize);
			} else {
				float fontSize = Utils.getDip(context, Utils.getPercentage(quote.getStyle().getCurrentFontSize(),
						Constants.QUOTE_TEXT_AUTHOR_SIZE_DIFF_UPPERCASE_SMALLCAPS));
				byPaint.setTextSize(fontSize);
				punchByPaint.setTextSize(fontSize);
			}
		} else {
			if (!quote.getStyle().isUpperCase() && !quote.getStyle().isSmallCaps()) {
				float fontSize = Utils.getDip(context,
						Utils.getPercentage(quote.getStyle().getCurrentFontSize(), Constants.QUOTE_TEXT_AUTHOR_SIZE_DIFF_REGULAR)
								+ Utils.getPercentage(Utils.getPercentage(quote.getStyle().getCurrentFontSize(),
										Constants.QUOTE_TEXT_AUTHOR_SIZE_DIFF_REGULAR), scale));
				byPaint.setTextSize(fontSize);
				punchByPaint.setTextSize(fontSize);
			} else {
				float fontSize = Utils
						.getDip(context,
								Utils.getPercentage(quote.getStyle().getCurrentFontSize(),
										Constants.QUOTE_TEXT_AUTHOR_SIZE_DIFF_UPPERCASE_SMALLCAPS)
										+ Utils.getPercentage(
												Utils.getPercentage(quote.getStyle().getCurrentFontSize(),
														Constants.QUOTE_TEXT_AUTHOR_SIZE_DIFF_UPPERCASE_SMALLCAPS), scale));
				byPaint.setTextSize(fontSize);
				punchByPaint.setTextSize(fontSize);
			}
		}

		// Cached for measuring and drawing so every later step uses the same case as the measured
		// text.
		isUpperCase = quote.getStyle().isUpperCase();
	}

	private void prepareWords() {
		// Early return leaves earlier positions and heights unchanged.
		if (viewWidth <= 0 || quote == null || !quote.hasText()) {
			return;
		}

		int x = 0, y = 0, currentRenderLine = 0;
		float lineLength = 0;
		previoudWordWidth = 0;
		int line = 0;
		maxWordWidth = 0;

		if (quote.getStyle().getTextMargin() == 0 && viewWidthWithFrame == -1) {
			// Example: viewWidth 1000 gives a margin of 200 and a frame width of 800.
			quote.getStyle().setTextMargin((int) Utils.getPercentage(viewWidth, 20));
		}

		previousViewWidthWithFrame = viewWidthWithFrame;
		viewWidthWithFrame = viewWidth - quote.getStyle().getTextMargin();

		// A previous width of 0 is replaced by the current one so the grow methods shift by zero.
		if (previousViewWidthWithFrame == 0) {
			previousViewWidthWithFrame = viewWidthWithFrame;
		}

		quoteLines.clear();
		for (int i = 0; i < quote.getTextWords().size(); i++) {
			Word word = quote.getTextWords().get(i);
			// A new source line always starts a new render line at the quote origin, spaced by
			// textHeight plus the style line spacing.
			if (line != word.getLine()) {
				currentRenderLine += 1;
				lineLength = 0;

				x = quote.getX();
				y = (int) (quote.getY() + currentRenderLine * (textHeight + quote.getStyle().getLineSpacingCalculated()));
				previoudWordWidth = 0;
			}
			line = word.getLine();

			if (previoudWordWidth == 0 && currentRenderLine == 0) {
				x = quote.getX();
				y = quote.getY() + textHeight * currentRenderLine;
			} else {
				x = x + previoudWordWidth;
			}

			if (word.isPressed()) {
				wordWidth = (int) punchTextPaint.measureText(word.getWordWithSpace(isUpperCase));
			} else {
				wordWidth = (int) textPaint.measureText(word.getWordWithSpace(isUpperCase));
			}

			if(maxWordWidth < wordWidth){
				maxWordWidth = wordWidth;
			}
			
			if (!(wordWidth + lineLength < viewWidthWithFrame) && maxWordWidth <= viewWidthWithFrame) {
				++currentRenderLine;
				lineLength = 0;
				previoudWordWidth = 0;

				x = quote.getX();
				y = (int) (quote.getY() + currentRenderLine * (textHeight + quote.getStyle().getLineSpacingCalculated()));

				word.setWordX(x);
				word.setWordY(y);
				word.setRenderLine(currentRenderLine);
				word.setWidth(wordWidth);
				
				previoudWordWidth = wordWidth;
				lineLength = lineLength + wordWidth;
			} else {
				word.setWordX(x);
				word.setWordY(y);
				word.setRenderLine(currentRenderLine);
				word.setWidth(wordWidth);

				previoudWordWidth = wordWidth;
				lineLength = lineLength + wordWidth;
			}
		}

		previoudWordWidth = 0;
		// -1 matches no source line, so the first by word always starts a render line below the
		// text.
		line = -1;

		for (int i = 0; i < quote.getByWords().size(); i++) {
			Word word = quote.getByWords().get(i);

			if (line != word.getLine()) {
				++currentRenderLine;
				lineLength = 0;

				x = quote.getX();
				y = (int) (quote.getY() + currentRenderLine * (textHeight + quote.getStyle().getLineSpacingCalculated()));
				previoudWordWidth = 0;
			}

			line = word.getLine();

			if (previoudWordWidth == 0 && i == 0) {
				x = quote.getX();
				lineLength = 0;
				y = (int) (quote.getY() + currentRenderLine * (textHeight + quote.getStyle().getLineSpacingCalculated()));
			} else {
				x = x + previoudWordWidth;
			}

			if (word.isPressed()) {
				wordWidth = (int) punchByPaint.measureText(word.getWordWithSpace(isUpperCase));
			} else {
				wordWidth = (int) byPaint.measureText(word.getWordWithSpace(isUpperCase));
			}

			if(maxWordWidth < wordWidth){
				maxWordWidth = wordWidth;
			}
			
			if (!(wordWidth + lineLength < viewWidthWithFrame) && maxWordWidth <= viewWidthWithFrame) {
				++currentRenderLine;
				lineLength = 0;
				previoudWordWidth = 0;
				x = quote.getX();
				y = (int) (quote.getY() + currentRenderLine * (textHeight + quote.getStyle().getLineSpacingCalculated()));

				word.setWordX(x);
				word.setWordY(y);
				word.setRenderLine(currentRenderLine);

				word.setWidth(wordWidth);
				previoudWordWidth = wordWidth;

				lineLength = lineLength + wordWidth;
			} else {
				word.setWordX(x);
				word.setWordY(y);
				word.setRenderLine(currentRenderLine);

				word.setWidth(wordWidth);
				previoudWordWidth = wordWidth;

				if (i == quote.getByWords().size() - 1) {
					quoteLines.add(new Line(currentRenderLine, lineLength));
					currentRenderLine += 1;
				}
				lineLength = lineLength + wordWidth;
			}
		}

		// On the first layout the previous height equals the current one, so growTextVertical
		// shifts by zero.
		previousWholeTextHeight = wholeTextHeight;
		wholeTextHeight = calculateWholeTextHeight();

		if (previousWholeTextHeight == 0) {
			previousWholeTextHeight = wholeTextHeight;
		}
	}

	private void prepareAlignament() {
		if (quote.hasText()) {
			// 0 is left, 1 is right and 2 is centre; any other value leaves the wrapped positions
			// as they are.
			switch (quote.getStyle().getTextAlignament()) {
			case 0:
				alignLeft();
				break;
			case 1:
				alignRight();
				break;
			case 2:
				alignCenter();
				break;
			}
		}
	}

	/**
	 * Moves the block up by half its height growth so it grows evenly about its middle. Example:
	 * 300 to 360 moves every word up by 30; a shrink gives a negative diff and moves it down.
	 */
	private void growTextVertical() {
		if (quote.hasText()) {
			if (previousWholeTextHeight <= viewWidth) {
				int diff = (wholeTextHeight - previousWholeTextHeight) / 2;

				for (Word word : quote.getTextWords()) {
					word.setWordY(word.getWordY() - diff);
				}

				for (Word word : quote.getByWords()) {
					word.setWordY(word.getWordY() - diff);
				}

				quote.setY(quote.getY() - diff);
			}
		}
	}

	private void growTextHorizontalAndVertical() {
		if (quote.hasText()) {
			// Also shifts right by half the frame shrink. Example: a frame going from 800 to 760
			// moves everything 20 px right, keeping the centre.
			if (previousWholeTextHeight <= viewWidth && previousViewWidthWithFrame >= maxWordWidth && previousViewWidthWithFrame <= viewWidth) {
				int diffWidth = (previousViewWidthWithFrame - viewWidthWithFrame) / 2;
				int diffHeight = (wholeTextHeight - previousWholeTextHeight) / 2;

				for (Word word : quote.getTextWords()) {
					word.setWordX(word.getWordX() + diffWidth);
					word.setWordY(word.getWordY() - diffHeight);
				}

				for (Word word : quote.getByWords()) {
					word.setWordX(word.getWordX() + diffWidth);
					word.setWordY(word.getWordY() - diffHeight);
				}

				quote.setX(quote.getX() + diffWidth);
				quote.setY(quote.getY() - diffHeight);
			}
		}
	}

	/**
	 * Spans the first text baseline to the last by baseline, or to the last text baseline when
	 * getBy() is null, plus one textHeight. Empty word lists make get throw.
	 */
	private int calculateWholeTextHeight() {
		int result = 0;
		if (quote.getBy() != null) {
			int topY = quote.getTextWords().get(0).getWordY();
			int bottomY = quote.getByWords().get(quote.getByWords().size() - 1).getWordY();
			result = bottomY - topY + textHeight;
		} else {
			int topY = quote.getTextWords().get(0).getWordY();
			int bottomY = quote.getTextWords().get(quote.getTextWords().size() - 1).getWordY();
			result = bottomY - topY + textHeight;
		}
		return result;
	}

	private void alignLeft() {
		quoteLines.clear();
		ArrayList<ArrayList<Word>> lines = getLinesFromWords();

		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				// prepareWords starts each line at quote X, so this offset is normally 0 and lines
				// stay flush left.
				int lineWidth = lines.get(i).get(0).getWordX() - quote.getX();
				quoteLines.add(new Line(i, lineWidth));
			}

			for (Word word : quote.getTextWords()) {
				word.setWordX((int) (word.getWordX() + quoteLines.get(word.getRenderLine()).getLineLength()));
			}

			for (Word word : quote.getByWords()) {
				word.setWordX((int) (word.getWordX() + quoteLines.get(word.getRenderLine()).getLineLength()));
			}
		}
	}

	private void alignRight() {
		quoteLines.clear();
		ArrayList<ArrayList<Word>> lines = getLinesFromWords();
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				ArrayList<Word> line = lines.get(i);
				// Span from the first word's start to the last word's end. Dropping one trailing
				// space gives the shift to the frame edge. Example: frame 800, span 620, space 20
				// gives 200.
				int lineWidth = (line.get(line.size() - 1).getWordX() + line.get(line.size() - 1).getWidth()) - line.get(0).getWordX();
				lineWidth = (viewWidthWithFrame - (lineWidth - spaceCharacterWidth));
				quoteLines.add(new Line(i, lineWidth));
			}

			for (Word word : quote.getTextWords()) {
				word.setWordX((int) (word.getWordX() + quoteLines.get(word.getRenderLine()).getLineLength()));
			}

			for (Word word : quote.getByWords()) {
				// By words are moved a further half space left.
				word.setWordX((int) (word.getWordX() + quoteLines.get(word.getRenderLine()).getLineLength() - (spaceCharacterWidth/2)));
			}
		}
	}

	private void alignCenter() {
		quoteLines.clear();
		ArrayList<ArrayList<Word>> lines = getLinesFromWords();

		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				ArrayList<Word> line = lines.get(i);
				int lineWidth = line.get(line.size() - 1).getWordX() + line.get(line.size() - 1).getWidth() - line.get(0).getWordX();
				// Half the right-align shift; with the same numbers it is 100.
				lineWidth = (viewWidthWithFrame - (lineWidth - spaceCharacterWidth)) / 2;
				quoteLines.add(new Line(i, lineWidth));
			}

			for (Word word : quote.getTextWords()) {
				word.setWordX((int) (word.getWordX() + quoteLines.get(word.getRenderLine()).getLineLength()));
			}

			for (Word word : quote.getByWords()) {
				word.setWordX((int) (word.getWordX() + quoteLines.get(word.getRenderLine()).getLineLength()));
			}
		}
	}

	private ArrayList<ArrayList<Word>> getLinesFromWords() {

		ArrayList<ArrayList<Word>> lines = new ArrayList<ArrayList<Word>>();

		try {
			for (Word word : quote.getTextWords()) {
				// Adds one list per new render line, which assumes render lines rise by at most
				// one per word. A skipped number makes get throw, and the catch returns null so
				// the callers skip alignment.
				if (lines.size() < word.getRenderLine() + 1) {
					lines.add(new ArrayList<Word>());
				}
				lines.get(word.getRenderLine()).add(word);
			}

			for (Word word : quote.getByWords()) {
				if (lines.size() < word.getRenderLine() + 1) {
					lines.add(new ArrayList<Word>());
				}
				lines.get(word.getRenderLine()).add(word);
			}

			return lines;
		} catch (Exception e) {
			Utils.makeToast(context, context.getString(R.string.error_quote_too_big)).show();
			return null;
		}
	}

	private void calculateRectangleCoordinates() {
		rectLeft = quote.getX();
		rectTop = quote.getY();

		// A frame width of 0 is rebuilt from the margin before it is used as the rectangle width.
		if (viewWidthWithFrame == 0) {
			if ((quote.getStyle().getTextMargin() == 0) && viewWidthWithFrame == -1) {
				quote.getStyle().setTextMargin((int) Utils.getPercentage(viewWidth, 20));
			}
			
			previousViewWidthWithFrame = viewWidthWithFrame;
			viewWidthWithFrame = viewWidth - quote.getStyle().getTextMargin();
			
			if (previousViewWidthWithFrame == 0) {
				previousViewWidthWithFrame = viewWidthWithFrame;
			}
		}

		rectRight = quote.getX() + viewWidthWithFrame;

		// Below any real baseline, so the first word always sets it.
		rectBottom = -10000;

		for (Word word : quote.getTextWords()) {
			if (rectBottom < word.getWordY()) {
				rectBottom = word.getWordY();
			}
		}

		// By words count only when the by text is not empty.
		if (!quote.getBy().equalsIgnoreCase("")) {
			for (Word word : quote.getByWords()) {
				if (rectBottom < word.getWordY()) {
					rectBottom = word.getWordY();
				}
			}
		}
		
		// Lowercase padding matches the punch highlight so descenders stay inside the frame.
		if(!isUpperCase){
			rectTop = (int) (rectTop + (textPaint.descent() - (spaceCharacterWidth / 2)));
			rectBottom = (int) (rectBottom + (textPaint.descent() + (spaceCharacterWidth / 2)));
		}
	}

	private void reDraw(boolean drawrectangle) {
		drawRectangle = drawrectangle;
		if (drawrectangle) {
			// Earlier posts are not removed, so the oldest pending post hides the frame first.
			mHandler.postDelayed(mRunnable, 300);
		}
		invalidate();
	}

	private void prepareQuoteBackground(int width) {
		try {
			if (cachedBackground != null) {
				// Recycles the old bitmap before any reload, so it is never drawn after being
				// freed.
				cachedBackground.recycle();
				cachedBackground = null;
			}

			if (backgroundDir == null) {
				initStorageFolder();
			}
			
			if (quote != null && quote.hasCustomBackground()) {
				if (scale != 0) {
					// decodeFile returns null when the file cannot be read, so createScaledBitmap
					// throws and the catch falls back to the style image.
					cachedBackground = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(backgroundDir
							+ File.separator + Constants.QUOTE_FULL_BACKGROUND_FILE), Constants.QUOTE_BACKGROUND_WIDTH,
							Constants.QUOTE_BACKGROUND_WIDTH, true);
				} else {
					cachedBackground = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(backgroundDir
							+ File.separator + Constants.QUOTE_FULL_BACKGROUND_FILE), width, width, true);
				}
			} else {
				if (scale != 0) {
					// At full scale the style image is used at its decoded size instead of being
					// scaled to the width.
					cachedBackground = BitmapFactory.decodeResource(context.getResources(), Utils.getDrawableResourceId(
							context, quote.getStyle().getImageName()));
				} else {
					cachedBackground = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
							Utils.getDrawableResourceId(context, quote.getStyle().getImageName())), width, width, true);
				}
			}
		} catch (Exception e) {
			// Fallback is the style's drawable, scaled like the normal path.
			Utils.makeToast(context, context.getString(R.string.error_cannot_load_background)).show();

			if (scale != 0) {
				cachedBackground = BitmapFactory.decodeResource(context.getResources(), Utils.getDrawableResourceId(
						context, quote.getStyle().getImageName()));
			} else {
				cachedBackground = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
						Utils.getDrawableResourceId(context, quote.getStyle().getImageName())), width, width, true);
			}
		}
	}

	private void prepareWatermarkImages() {
		if (viewWidth == Constants.QUOTE_BACKGROUND_WIDTH) {
			goProBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.go_pro);
			watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
		} else {
			int bWidth;
			int bHeight;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the size is read, so no pixels are decoded. The same options keep this flag for
			// the watermark lookup below.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.go_pro, options);

			bHeight = options.outHeight;
			bWidth = options.outWidth;

			// Scales in proportion to the view: a 300×100 bitmap at viewWidth 540 with a full
			// width of 1080 becomes 150×50. Multiplying before dividing keeps integer precision.
			bWidth = (viewWidth * bWidth) / Constants.QUOTE_BACKGROUND_WIDTH;
			bHeight = (viewWidth * bHeight) / Constants.QUOTE_BACKGROUND_WIDTH;

			goProBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.go_pro),
					bWidth, bHeight, true);

			BitmapFactory.decodeResource(getResources(), R.drawable.watermark, options);

			bHeight = options.outHeight;
			bWidth = options.outWidth;

			bWidth = (viewWidth * bWidth) / Constants.QUOTE_BACKGROUND_WIDTH;
			bHeight = (viewWidth * bHeight) / Constants.QUOTE_BACKGROUND_WIDTH;

			watermarkBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.watermark), bWidth, bHeight, true);
		}
	}
}
