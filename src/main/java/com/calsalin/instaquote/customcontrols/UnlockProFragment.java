/*
 * Shows one of three unlock-pro pages inside a ViewPager, chosen by the content string given to
 * newInstance. Each page asks ImageLoader to show a remote image named in the config's IAP image
 * list, passing a bundled drawable as well. Tapping a page's hint layout moves the pager on,
 * wrapping from the third page back to the first. Only the content string goes through the saved
 * instance state.
 */
package com.calsalin.instaquote.customcontrols;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsalin.instaquote.R;
import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.Global;
import com.calsalin.instaquote.helpers.ImageLoader;

public final class UnlockProFragment extends Fragment {
    /**
     * Bundle key for saving and restoring mContent.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    
    private String mContent = "???";
    private ViewPager viewPager;
    private Context context;

    /**
     * Assigns the fields directly on the new instance. onSaveInstanceState writes only mContent,
     * while viewPager and context are assigned only here.
     */
    public static UnlockProFragment newInstance(String content, ViewPager viewPgr, Context context) 
    {
    	UnlockProFragment fragment = new UnlockProFragment();
        fragment.mContent = content;
        fragment.viewPager = viewPgr;
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // On re-creation the saved page name replaces the initial value; without one, mContent
        // keeps what newInstance set.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) 
        {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View view = null;  
    	
    	// Names match case-insensitively, so "PAGE1" also selects this page. Any value other than
    	// the three names inflates nothing, and the method returns null.
    	if(mContent.equalsIgnoreCase("page1"))
    	{
    		view = inflater.inflate(R.layout.unlockpro_page1, container, false);
    		// Any exception while loading the image is swallowed, so the hint listener below is
    		// still attached.
    		try
    		{
	            ImageView imgWhatYouGet = (ImageView)view.findViewById(R.id.imgUnlockPro1);  
	            
	            String imageFullPath = null;
				ImageLoader imageLoader = new ImageLoader(context);
				
	            // With no config or image list, imageFullPath stays null and DisplayImage is still
	            // called with the bundled drawable. If the list is empty, get(0) throws and the
	            // catch skips the image.
	            if(Global.getConfig() != null && Global.getConfig().getIAPImageNames() != null)
	            	imageFullPath = String.format(Constants.URL_IAP_IMAGE, Global.getConfig().getIAPImageNames().get(0));
	            imageLoader.DisplayImage(imageFullPath, R.drawable.iap_multi_page_dark1, imgWhatYouGet);
    		}
    		catch(Exception ex)
    		{
    			
    		}
    		
    		LinearLayout hint1 = (LinearLayout)view.findViewById(R.id.layUnlockPro1);
    		hint1.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					// viewPager may be null, since newInstance does not check it, and taps are
					// then ignored. Page1 moves the pager to item 1.
					if(viewPager != null)
						viewPager.setCurrentItem(1);
				}
    		});
    	}
    	else if(mContent.equalsIgnoreCase("page2"))
    	{
    		view = inflater.inflate(R.layout.unlockpro_page2, container, false);
    		try
    		{
	            ImageView imgWhatYouGet = (ImageView)view.findViewById(R.id.imgUnlockPro2);
	            
	            String imageFullPath = null;
				ImageLoader imageLoader = new ImageLoader(context);
				
	            if(Global.getConfig() != null && Global.getConfig().getIAPImageNames() != null)
	            	imageFullPath = String.format(Constants.URL_IAP_IMAGE, Global.getConfig().getIAPImageNames().get(1));
	            imageLoader.DisplayImage(imageFullPath, R.drawable.iap_multi_page_dark2, imgWhatYouGet);
    		}
    		catch(Exception ex)
    		{
    			
    		}
    		
    		LinearLayout hint2 = (LinearLayout)view.findViewById(R.id.layUnlockPro2);
    		hint2.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					// Page2 moves the pager to item 2.
					if(viewPager != null)
						viewPager.setCurrentItem(2);
				}
    		});	
    	}
    	else if(mContent.equalsIgnoreCase("page3"))
    	{
    		view = inflater.inflate(R.layout.unlockpro_page3, container, false);
    		try
    		{
	            ImageView imgWhatYouGet = (ImageView)view.findViewById(R.id.imgUnlockPro3);
	            
	            String imageFullPath = null;
				ImageLoader imageLoader = new ImageLoader(context);
				
	            if(Global.getConfig() != null && Global.getConfig().getIAPImageNames() != null)
	            	imageFullPath = String.format(Constants.URL_IAP_IMAGE, Global.getConfig().getIAPImageNames().get(2));
	            imageLoader.DisplayImage(imageFullPath, R.drawable.iap_multi_page_dark3, imgWhatYouGet);
    		}
    		catch(Exception ex)
    		{
    			
    		}
    		
    		LinearLayout hint3 = (LinearLayout)view.findViewById(R.id.layUnlockPro3);
    		hint3.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					// Page3 moves back to item 0, so the three hints cycle 1, 2, 0 through the
					// pages.
					if(viewPager != null)
						viewPager.setCurrentItem(0);
				}
    		});	  		
    	}
    	
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
