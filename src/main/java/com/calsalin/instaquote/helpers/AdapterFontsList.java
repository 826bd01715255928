/*
 * Lists fonts grouped by type, showing a localized type header above the first font of each group.
 * Each font's name and style are drawn in that font. The constructor sorts the caller's list in
 * place and records the positions where a new type starts. getView shows a header only at those
 * positions.
 */
package com.calsalin.instaquote.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalin.instaquote.R;
import com.calsalin.instaquote.objects.Font;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterFontsList extends BaseAdapter 
{
    private final Context context;
    private final List<Font> fonts;
    private static LayoutInflater inflater = null;
    private final List<Integer> headers;

    public AdapterFontsList(Context context, List<Font> fonts) 
    {
        this.context = context;
        this.fonts = fonts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // sort by font type to prepare headers list
        Collections.sort(fonts, Font.FontTypeComparator);

        // Because fonts is the caller's own list object, the sort above reorders the caller's list
        // too. The scan below relies on the comparator keeping equal types adjacent.
        String lastType = null;
        headers = new ArrayList<Integer>();
        // Records an index whenever the type differs, ignoring case, from the previous group's
        // type. Types A, A, b, B, C give headers 0, 2 and 4, and an empty list gives none.
        for (int i = 0; i < fonts.size(); i++) 
        {
            Font font = fonts.get(i);
            if (lastType == null) 
            {
                lastType = font.getFontType();
                headers.add(Integer.valueOf(i));
            } 
            else if (!lastType.equalsIgnoreCase(font.getFontType())) 
            {
                headers.add(Integer.valueOf(i));
                lastType = font.getFontType();
            }
        }
    }
    
    @Override
	public int getCount()
	{
		return fonts.size(); 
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
    
    public Font getCurrentFont(int position) 
    {
    	return fonts.get(position);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView; 
	    ViewHolder holder; 
	    if (convertView == null) 
	    { 
	        vi = inflater.inflate(R.layout.fonts_list_item, null); 
	        holder = new ViewHolder();
	        holder.layType = (LinearLayout)vi.findViewById(R.id.layType);
	        holder.txtTypeName = (TextView)vi.findViewById(R.id.txtTypeName);
	        holder.txtDetails = (TextView)vi.findViewById(R.id.txtDetails);
	        holder.txtStyle = (TextView)vi.findViewById(R.id.txtStyle);
	        vi.setTag(holder); 
	    } 
	    else
	    	holder = (ViewHolder)vi.getTag();
	    
	    Font font = fonts.get(position); 
	    
	    try
	    {
		    // contains scans the header list on every bind.
		    if (headers.contains(Integer.valueOf(position))) 
		    {
		    	holder.layType.setVisibility(View.VISIBLE);
		    	holder.txtTypeName.setText(context.getString(Utils.getStringResourceId(context, font.getFontType())).toUpperCase());
		    }
		    else
		    {
		    	// Clearing and hiding matter because a recycled row may previously have been a
		    	// header.
		    	holder.txtTypeName.setText("");
		    	holder.layType.setVisibility(View.GONE);
		    }
		    
		    holder.txtDetails.setText(font.getName());
		    holder.txtDetails.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator + font.getFontFileName()));
		    
		    // change style
		    holder.txtStyle.setText(font.getStyle());
		    holder.txtStyle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator + font.getFontFileName()));
	    } 	
	    catch(Exception ex) 
	    {
	    	// A missing asset or unknown string resource is logged with the file name. The row is
	    	// then returned with only the views set before the failure.
	    	Utils.log("AdapterFontsList () " + Utils.getErrorMessage(ex) + " Asset " + font.getFontFileName());
	    }
	    
		return vi; 
	}
	
	public static class ViewHolder 
    { 
          public LinearLayout layType;
	      public TextView txtTypeName;
	      public TextView txtDetails;
	      public TextView txtStyle;
    }
}
