/*
 * Draws an HSV color picker and turns touches into colors. Hue, saturation, value and alpha are
 * kept as separate fields and combined by getColor only when a color is reported, so the hue
 * survives while saturation or value is zero. onSizeChanged places the three rectangles, onDraw
 * paints gradients and trackers from the current fields, and onTouchEvent maps a touch in the
 * chosen rectangle to a fraction from 0 to 1 of that rectangle's component.
 */
package com.calsalin.instaquote.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A saturation/value panel, a hue bar at its right and an optional alpha bar below. A touch or drag
 * moves the tracker of the part it started on and reports the new ARGB color.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int newColor);
	}

	/**
	 * Seven evenly spaced stops from top to bottom, ending on red again so that both ends of the
	 * hue bar match.
	 */
	private static final int[] HUES = { 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000 };

	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF panelRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();
	/**
	 * The rectangle the current gesture started in; null means the gesture began outside every
	 * part and is ignored.
	 */
	private RectF touchedRect;

	private float hue;
	private float sat;
	private float val;
	private int alpha = 0xff;
	private boolean alphaVisible;
	private int trackerColor = 0xff1c1c1c;
	private int borderColor = 0xff6e6e6e;
	private OnColorChangedListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaVisible = visible;
		// Reruns the layout with the current size, so the panel and hue bar shrink to make room
		// for the alpha bar, or grow back when it is hidden.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	public void setSliderTrackerColor(int color) {
		trackerColor = color;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color, boolean callback) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		sat = hsv[1];
		val = hsv[2];
		// HSV carries no alpha, so alpha is kept apart; setColor(0x80ff0000) gives hue 0, sat 1,
		// val 1 and alpha 128.
		alpha = Color.alpha(color);
		if (callback && listener != null) {
			listener.onColorChanged(getColor());
		}
		invalidate();
	}

	private int getColor() {
		return Color.HSVToColor(alpha, new float[] { hue, sat, val });
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example with density 2, a 300 by 200 view and the alpha bar shown: the alpha bar spans y
		// 156 to 196, the hue bar spans x 236 to 296 and y 4 to 136, and the panel spans x 4 to
		// 216.
		float pad = 2 * density;
		float spacing = 10 * density;
		float hueWidth = 30 * density;
		float alphaHeight = alphaVisible ? 20 * density : 0;
		// Without the alpha bar its height is zero and it sits collapsed at the bottom pad;
		// touches cannot select it because alphaVisible is also checked.
		alphaRect.set(pad, h - pad - alphaHeight, w - pad, h - pad);
		float bottom = alphaVisible ? alphaRect.top - spacing : h - pad;
		hueRect.set(w - pad - hueWidth, pad, w - pad, bottom);
		panelRect.set(pad, pad, hueRect.left - spacing, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// white to the hue across, multiplied by white to black down
		Shader valShader = new LinearGradient(0, panelRect.top, 0, panelRect.bottom, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
		Shader satShader = new LinearGradient(panelRect.left, 0, panelRect.right, 0, 0xffffffff,
				Color.HSVToColor(new float[] { hue, 1f, 1f }), Shader.TileMode.CLAMP);
		drawPart(canvas, panelRect, new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
		drawPart(canvas, hueRect, new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUES, null, Shader.TileMode.CLAMP));
		if (alphaVisible) {
			// The alpha bar runs from the current RGB fully transparent on the left to the same
			// RGB fully opaque on the right.
			int rgb = Color.HSVToColor(new float[] { hue, sat, val }) & 0xffffff;
			drawPart(canvas, alphaRect, new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, rgb, 0xff000000 | rgb, Shader.TileMode.CLAMP));
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		// The panel ring turns black on light colors and white on dark ones so that it stays
		// visible.
		paint.setColor(val > 0.5f ? 0xff000000 : 0xffffffff);
		canvas.drawCircle(panelRect.left + sat * panelRect.width(), panelRect.top + (1 - val) * panelRect.height(), 5 * density, paint);
		paint.setColor(trackerColor);
		// Hue maps linearly down the bar, so hue 180 puts the tracker halfway down.
		float y = hueRect.top + hue / 360f * hueRect.height();
		canvas.drawRect(hueRect.left - density, y - 2 * density, hueRect.right + density, y + 2 * density, paint);
		if (alphaVisible) {
			float x = alphaRect.left + alpha / 255f * alphaRect.width();
			canvas.drawRect(x - 2 * density, alphaRect.top - density, x + 2 * density, alphaRect.bottom + density, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	private void drawPart(Canvas canvas, RectF rect, Shader shader) {
		// The border comes from filling a rectangle one pixel larger in the border color before
		// the shader fill; the shader is cleared afterwards so the trackers drawn later use plain
		// colors.
		paint.setShader(null);
		paint.setColor(borderColor);
		canvas.drawRect(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1, paint);
		paint.setShader(shader);
		canvas.drawRect(rect, paint);
		paint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN chooses the part; later moves keep changing that part even after
			// leaving it, because the fractions below are clamped.
			touchedRect = panelRect.contains(x, y) ? panelRect : hueRect.contains(x, y) ? hueRect
					: alphaVisible && alphaRect.contains(x, y) ? alphaRect : null;
		}
		if (touchedRect == null) {
			return false;
		}
		// Dragging past an edge pins the value; a touch 50 px below a 100 px high panel gives fy 1
		// and therefore val 0.
		float fx = Math.max(0f, Math.min(1f, (x - touchedRect.left) / touchedRect.width()));
		float fy = Math.max(0f, Math.min(1f, (y - touchedRect.top) / touchedRect.height()));
		if (touchedRect == panelRect) {
			sat = fx;
			val = 1 - fy;
		} else if (touchedRect == hueRect) {
			// The top of the bar is hue 0 and the bottom is 360, and both are red.
			hue = fy * 360f;
		} else {
			// fx 0.5 gives alpha 128.
			alpha = Math.round(fx * 255);
		}
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		invalidate();
		return true;
	}
}
