/*
 * Feeds a grid of background packs. Each row shows the pack's first image as a square thumbnail,
 * its localized name, its image count and a buy, purchased or hidden label. Ownership comes from
 * the SKU string read from preferences once in the constructor, so it is fixed for the adapter's
 * life. Callers get the pack at a position from getCurrentBackgroundsPack, since getItem returns
 * only the position.
 */
package com.calsalin.instaquote.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalin.instaquote.R;
import com.calsalin.instaquote.objects.BackgroundPack;

import java.util.List;

public class AdapterBackgroundPacks extends BaseAdapter 
{
    private final Activity context;
    private final List<BackgroundPack> backgroundsPacks;
    /**
     * Static, and reassigned by every constructor, so all instances use the inflater from the last
     * one built.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
    private String imageFullPath;
    private final String skus;
    private boolean isProPlus;

    public AdapterBackgroundPacks(Activity context, List<BackgroundPack> bkPacks) 
    {
        this.context = context;
        this.backgroundsPacks = bkPacks;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
        imageLoader = new ImageLoader(context.getApplicationContext());
        skus = PreferenceHelper.getSKUs(context);
        // contains is a substring test on the stored SKU string. Finding the pro-plus SKU anywhere
        // in it switches every row to the hidden-label path.
        if(skus != null && skus.contains(Constants.IAB_UNLOCK_PRO_PLUS_SKU))
        	isProPlus = true;
    }
    
    @Override
	public int getCount()
	{
		return backgroundsPacks.size(); 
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
    
    public BackgroundPack getCurrentBackgroundsPack(int position) 
    {
    	return backgroundsPacks.get(position);
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView; 
	    ViewHolder holder; 
	    if (convertView == null) 
	    { 
	        // New rows cache their child views in a ViewHolder on the tag, and recycled rows reuse
	        // it. Every view below must therefore be set on each call.
	        vi = inflater.inflate(R.layout.background_packs_item, null); 
	        holder = new ViewHolder();
	        holder.imgBackground = (ImageView) vi.findViewById(R.id.imgBackground);
	        holder.txtName = (TextView)vi.findViewById(R.id.txtName);
	        holder.txtSize  = (TextView) vi.findViewById(R.id.txtSize);
	        holder.txtBuyPurchased  = (TextView)vi.findViewById(R.id.txtBuyPurchased);
	        vi.setTag(holder); 
	    } 
	    else
	    	holder = (ViewHolder)vi.getTag();
	    
	    BackgroundPack pack = backgroundsPacks.get(position); 
	    
	    // The thumbnail URL comes from the pack's folder and first image. A pack with an empty
	    // image list throws IndexOutOfBoundsException here.
	    imageFullPath = String.format(Constants.URL_THUMB, pack.getFolder(), pack.getImages().get(0));
	    holder.imgBackground.setTag(imageFullPath);
	    
	    holder.txtName.setText(context.getString(Utils.getStringResourceId(context, pack.getId())));
	    holder.txtSize.setText(String.valueOf(pack.getImages().size()));
	    
	    // resize the item according to device screen to fit 3 images in each row
	    int item_side = (context.getWindowManager().getDefaultDisplay().getWidth() - Utils.getDip(context, 16)) / 3;
		// Each cell is a square, one third of the screen width less Utils.getDip(context, 16). For
		// a 1080-pixel width where that call returns 48, each side is (1080 - 48) / 3 = 344.
		vi.setLayoutParams(new AbsListView.LayoutParams(item_side, item_side));
		
		imageLoader.DisplayImage(imageFullPath, holder.imgBackground, item_side);
	    
		// Update Buy/purchased button based on activation
		if(isProPlus)
		{
			// INVISIBLE keeps the label's space in the row. isProPlus never changes, so no
			// recycled row needs the label made visible again.
			holder.txtBuyPurchased.setVisibility(View.INVISIBLE);
		}
		else if(skus != null && skus.contains(pack.getId()))
	    {
    		// The pack id is matched as a substring of the SKU string, like the pro-plus check.
    		holder.txtBuyPurchased.setBackgroundColor(context.getResources().getColor(R.color.grey_color2));
    		holder.txtBuyPurchased.setText(R.string.purchased);
	    }
    	else
    	{
    		holder.txtBuyPurchased.setBackgroundColor(context.getResources().getColor(R.color.blue_color1));
    		holder.txtBuyPurchased.setText(R.string.buy);
    	}
		
		// Apply zoom animation
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_from_middle);
		// The grow animation runs on every bind, including when a scrolled-away row is rebound.
		vi.startAnimation(anim);
		
		return vi; 
	}
	
	public static class ViewHolder 
    { 
	      public ImageView imgBackground;
	      public TextView txtName;
	      public TextView txtSize;
	      public TextView txtBuyPurchased;
    }
}
