/*
 * Adapter for a list of styles, each shown as a square thumbnail about 60 dp wide. getView takes
 * the thumbnail from a cache keyed by position, or draws it once with makeThumbnail. The thumbnail
 * uses the cached full background file when the current quote has a custom background and that
 * file decodes, otherwise the style's own drawable. Over a custom background, the quote's non-zero
 * custom colors replace the style's colors. updateQuote does not redraw thumbnails that are
 * already cached, so the cache must be cleared for a new quote or background to appear.
 */
package com.calsalin.instaquote.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calsalin.instaquote.R;
import com.calsalin.instaquote.objects.Quote;
import com.calsalin.instaquote.objects.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Style thumbnails: the style's background (or the quote's custom one) with the style name drawn
 * in its font and colors. Thumbnails stay in memory until clearMemoryCache.
 */
public class AdapterStylesList extends BaseAdapter 
{
    private final Activity activity;
    private final ArrayList<Style> styles;
    private final File cacheDir;
    /**
     * Static, and replaced by each new adapter with an inflater from that adapter's activity.
     */
    private static LayoutInflater inflater = null;
    private Quote quote;
    /**
     * Keyed by list position, not by style.
     */
    private final HashMap<Integer, Bitmap> memoryCache = new HashMap<Integer, Bitmap>();

    public AdapterStylesList(Activity activity, ArrayList<Style> styles, Quote quote, File cacheDir) 
    {
        this.activity = activity;
        this.styles = styles;
        this.quote = quote;
        this.cacheDir = cacheDir;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
	public int getCount()
	{
		return styles.size(); 
	}

	@Override
	public Object getItem(int position)
	{
		// Item and id are both just the position; getStyle returns the Style itself.
		return position; 
	}

	@Override
	public long getItemId(int position) 
	{
		return position; 
	} 
	
	public Style getStyle(int position) 
    {
		return styles.get(position);
    }
	
	public void updateQuote(Quote quote) 
    {
		this.quote = quote;
    }
	
	public void clearMemoryCache() 
    {
		memoryCache.clear();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView; 
	    if (convertView == null) 
	        vi = inflater.inflate(R.layout.styles_list_item, null); 
	    
	    // The cache is independent of row views, so a recycled row still shows its thumbnail
	    // without decoding or drawing again.
	    Bitmap thumb = memoryCache.get(position);
	    if (thumb == null) 
	    {
	    	thumb = makeThumbnail(styles.get(position));
	    	memoryCache.put(position, thumb);
	    }
	    ((ImageView) vi.findViewById(R.id.imgStyle)).setImageBitmap(thumb);
		return vi; 
	}
	
	private Bitmap makeThumbnail(Style style)
	{
		int size = Utils.getDip(activity, 60);
		boolean custom = quote != null && quote.hasCustomBackground();
		// Decoding gives null when the file is missing, and the style's own background is then
		// used; custom stays true in that case, so the quote's colors still apply.
		Bitmap background = custom ? BitmapFactory.decodeFile(new File(cacheDir, Constants.QUOTE_FULL_BACKGROUND_FILE).getPath()) : null;
		if (background == null)
			background = BitmapFactory.decodeResource(activity.getResources(), Utils.getDrawableResourceId(activity, style.getImageName()));
		// Scaled to a square, ignoring the source's aspect ratio.
		Bitmap thumb = Bitmap.createScaledBitmap(background, size, size, true);
		// A Canvas needs a mutable bitmap, so an immutable scaled result is copied.
		if (!thumb.isMutable())
			thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
		
		// the quote's custom colors replace the style's own over a custom background
		int textColor = custom && quote.getStyle().getCustomTextColor() != 0 ? quote.getStyle().getCustomTextColor() : style.getTextConvertedColor();
		// A custom color of 0 counts as unset and falls back to the style's color.
		int punchColor = custom && quote.getStyle().getCustomPunchColor() != 0 ? quote.getStyle().getCustomPunchColor() : style.getTextPunchConvertedColor();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.getLabelFontSize(), activity.getResources().getDisplayMetrics()));
		paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts" + File.separator + style.getFontFileName()));
		paint.setColor(textColor);
		String name = style.isUpperCase() ? style.getName().toUpperCase() : style.getName();
		Canvas canvas = new Canvas(thumb);
		// The text is centered horizontally with its baseline at mid-height; for a 120 px
		// thumbnail the baseline is at y 60 and the bar below it spans x 30 to 90 and y 64 to 67.
		canvas.drawText(name, size / 2f, size / 2f, paint);
		paint.setColor(punchColor);
		canvas.drawRect(size / 4f, size / 2f + 4, size * 3 / 4f, size / 2f + 7, paint);
		return thumb;
	}
}
