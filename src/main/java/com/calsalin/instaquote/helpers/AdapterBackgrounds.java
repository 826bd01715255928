/*
 * Feeds a grid of square thumbnails for the images of one folder. getCurrentImageFullPath gives
 * the full-size URL for a grid position. Each row is bound through a cached ViewHolder, sized to a
 * third of the screen width and animated on every bind.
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

import com.calsalin.instaquote.R;

import java.util.List;

public class AdapterBackgrounds extends BaseAdapter 
{
    private final Activity activity;
    private final List<String> imageNumbers;
    private final String folderName;
    /**
     * Static, so every instance uses the inflater set by the most recent constructor.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
    private String imageFullPath;

    public AdapterBackgrounds(Activity activity, List<String> images, String folderName) 
    {
        this.activity = activity;
        this.imageNumbers = images;
        this.folderName = folderName;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }
    
    @Override
	public int getCount()
	{
		return imageNumbers.size(); 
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
    
    public String getCurrentImageNumber(int position) 
    {
    	
    	return imageNumbers.get(position);
    }
    
    public String getCurrentImageFullPath(int position) 
    {
    	// Full-size URL built with URL_IMAGE, while grid cells use URL_THUMB with the same folder
    	// and image name.
    	return String.format(Constants.URL_IMAGE, folderName, imageNumbers.get(position));
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView; 
	    ViewHolder holder; 
	    // Only new rows are inflated; recycled rows keep their holder, and the image is rebound
	    // below on every call.
	    if (convertView == null) 
	    { 
	        vi = inflater.inflate(R.layout.backgrounds_item, null); 
	        holder = new ViewHolder();
	        holder.imgBackground = (ImageView) vi.findViewById(R.id.imgBackground);
	        vi.setTag(holder); 
	    } 
	    else
	    	holder = (ViewHolder)vi.getTag();
	    
	    String imageNumber = imageNumbers.get(position); 
	    
	    imageFullPath = String.format(Constants.URL_THUMB, folderName, imageNumber);
	    // The URL is stored on the ImageView's tag just before DisplayImage receives the same URL.
	    holder.imgBackground.setTag(imageFullPath);
	    
	    // resize the item according to device screen to fit 3 images in each row
	    int item_size = (activity.getWindowManager().getDefaultDisplay().getWidth() - Utils.getDip(activity, 16)) / 3;
		// For a 720-pixel width where Utils.getDip(activity, 16) returns 32, each side is (720 -
		// 32) / 3 = 229 after integer division.
		vi.setLayoutParams(new AbsListView.LayoutParams(item_size, item_size));
	    
		imageLoader.DisplayImage(imageFullPath, holder.imgBackground, item_size);

		// Apply zoom animation
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.grow_from_middle);
		vi.startAnimation(anim);
		
		return vi; 
	}
	
	public static class ViewHolder 
    { 
	      public ImageView imgBackground;
    }
}
