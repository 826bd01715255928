package com.calsalin.instaquote.helpers;

import android.app.Activity;

import com.calsalin.instaquote.objects.Quote;

import java.util.ArrayList;

/**
 * Swatch grid of text colors, marking the quote's current custom text color.
 */
public class AdapterTextColors extends AdapterPunchColors 
{
    private final Quote quote;

    public AdapterTextColors(Activity activity, ArrayList<Integer> colors, Quote quote) 
    {
        super(activity, colors, quote);
        this.quote = quote;
    }

	@Override
	protected int getSelectedColor()
	{
		return quote.getStyle().getCustomTextColor();
	}
}
