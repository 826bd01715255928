/*
 * Shows a grid of colour swatches and marks the one equal to the quote's selected colour, which
 * getSelectedColor supplies and subclasses may change. The quote's style is read on every bind, so
 * rebinding after the style changes moves the mark.
 */
package com.calsalin.instaquote.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.calsalin.instaquote.R;
import com.calsalin.instaquote.objects.Quote;

import java.util.ArrayList;

public class AdapterPunchColors extends BaseAdapter 
{
	private final Activity activity;
    private final ArrayList<Integer> colors;
    /**
     * Static, so every instance uses the inflater set by the most recent constructor.
     */
    private static LayoutInflater inflater = null;
    private final Quote quote;

    public AdapterPunchColors(Activity activity, ArrayList<Integer> colors, Quote quote) 
    {
        this.activity = activity;
        this.colors = colors;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.quote = quote;
    }
    
    @Override
	public int getCount()
	{
		return colors.size(); 
	}

	@Override
	public Object getItem(int position)
	{
		return position; 
	}

	@Override
	public long getItemId(int position) 
	{
		return position; 
	} 
	
	public int getCurrentColor(int position) 
    {
		// Returns the colour value itself, while getItem returns only the position.
		return colors.get(position);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView; 
	    ViewHolder holder; 
	    if (convertView == null) 
	    { 
	        vi = inflater.inflate(R.layout.font_color_item, null); 
	        holder = new ViewHolder();
	        holder.layColor = (LinearLayout)vi.findViewById(R.id.layColor);
	        holder.layHighlight  = (LinearLayout) vi.findViewById(R.id.layHighlight);
	        vi.setTag(holder); 
	    } 
	    else
	    	holder = (ViewHolder)vi.getTag();
	    
	    int color = colors.get(position);
	    // Set on every bind, since a recycled row still shows its previous colour.
	    holder.layColor.setBackgroundColor(color);
	    
	    // hightlight the selected color
	    if(quote.getStyle() != null && getSelectedColor() == color)
	    	holder.layHighlight.setVisibility(View.VISIBLE);
	    else
	    	holder.layHighlight.setVisibility(View.GONE);
	    
		return vi; 
	}
	
	/**
	 * The colour to mark; AdapterTextColors marks the custom text colour instead.
	 */
	protected int getSelectedColor()
	{
		return quote.getStyle().getCustomPunchColor();
	}
	
	public static class ViewHolder 
    { 
	      public LinearLayout layColor;
	      public LinearLayout layHighlight;
    }
}
