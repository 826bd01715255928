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

/**
 * Swatch grid of text colors, marking the quote's current custom text color.
 */
public class AdapterTextColors extends BaseAdapter 
{
    private final ArrayList<Integer> colors;
    private static LayoutInflater inflater = null;
    private final Quote quote;

    public AdapterTextColors(Activity activity, ArrayList<Integer> colors, Quote quote) 
    {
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
	    holder.layColor.setBackgroundColor(color);
	    
	    // hightlight the selected color
	    if(quote.getStyle() != null && quote.getStyle().getCustomTextColor() == color)
	    	holder.layHighlight.setVisibility(View.VISIBLE);
	    else
	    	holder.layHighlight.setVisibility(View.GONE);
	    
		return vi; 
	}
	
	public static class ViewHolder 
    { 
	      public LinearLayout layColor;
	      public LinearLayout layHighlight;
    }
}
