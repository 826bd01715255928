/*
 * Builds a translucent, non-cancelable paste prompt from values collected by Builder, then fades
 * its main panel in shortly after creation. Builder only stores settings until create(), which
 * inflates the layout and stores it in the dialog's layout field. create() then binds the title,
 * message or custom body, icon and positive button, and wires the "don't show" checkbox to the
 * saved preference. cancel() and dismiss() hide the same panel that create() fades in.
 */
package com.calsalin.instaquote.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalin.instaquote.R;
import com.calsalin.instaquote.helpers.PreferenceHelper;

/**
 * Dialog whose content view is the layout inflated by Builder.create(). cancel() and
 * dismiss() hide the main panel before closing the window.
 */
public class PasteDialog extends Dialog 
{
	/**
	 * This dialog's own layout. cancel() and dismiss() need create() to have run first, since
	 * layout starts null.
	 */
	View layout;
	/**
	 * Shared by every dialog; each create() call replaces it when its delayed task fires.
	 */
	static Animation anim;
    
    public PasteDialog(Context context, int theme) 
    {
    	super(context, theme);
    }

    public PasteDialog(Context context) 
    {
    	super(context);
    }
    
    /**
     * Hides the main panel, then lets Dialog cancel, which also runs any cancel listener before
     * dismissing.
     */
    @Override
    public void cancel()
	{
		((LinearLayout) layout.findViewById(R.id.main)).setVisibility(View.GONE);		
		super.cancel();
	}
    
    @Override
    public void dismiss()
	{
		((LinearLayout) layout.findViewById(R.id.main)).setVisibility(View.GONE);
		super.dismiss();
	}
     
    /**
     * Setters only store values and return the builder for chaining, so they may be called in any
     * order. A repeated call overwrites the earlier value, and no view is touched until create().
     */
    public static class Builder 
    {
    	final Context context;  
    	private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private Drawable positiveButtonBackground;
        private Drawable negativeButtonBackground;
        android.content.DialogInterface.OnClickListener positiveButtonClickListener;
        private android.content.DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Zero means no icon was set, and create() then leaves the layout's icon view unchanged; 0
         * is never a valid Android resource id.
         */
        private int imgIconResId = 0;
        
        public Builder(Context context) 
        {
        	this.context = context;
        }
        
        /**
         * Set the Dialog message from String
         * @param message
         */
        public Builder setMessage(String message) 
        {
        	this.message = message;
        	return this;
        }
        
        /**
         * Set the Dialog message from resource
         * @param message
         */
        public Builder setMessage(int message) 
        {
        	// The resource text is resolved immediately and cast to String, so later locale
        	// changes do not affect this builder.
        	this.message = (String) context.getText(message);
        	return this;
        }
        
        /**
         * Set the Dialog icon from resource
         * @param imageRes
         */
        public Builder setIcon(int imageRes) 
        {
        	this.imgIconResId = imageRes;
        	return this;
        }
        
        /**
         * Set the Dialog title from resource
         * @param title
         */
        public Builder setTitle(int title)
        {
            this.title = (String) context.getText(title);
            return this;
        }
 
        /**
         * Set the Dialog title from String
         * @param title
         */
        public Builder setTitle(String title) {
        	// A null argument falls back to the app_name string. If no title setter is called at
        	// all, title stays null when create() sets txtTitle.
        	if(title == null)
        		this.title = context.getString(R.string.app_name);
        	else
        		this.title = title;
        	return this;
        }
        
        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         * @param v
         */
        public Builder setContentView(View v) 
        {
        	this.contentView = v;
        	return this;
        }
        
        /**
         * Set the positive button text, background and it's listener
         * @param positiveButtonText
         * @param listener
         */
        public Builder setPositiveButton(String positiveButtonText, Drawable positiveBackgound, android.content.DialogInterface.OnClickListener listener) 
        {
        	// create() makes the button clickable only when the listener is non-null; the text and
        	// background are applied either way.
        	this.positiveButtonText = positiveButtonText;
        	this.positiveButtonBackground = positiveBackgound;
        	this.positiveButtonClickListener = listener;
            return this;
        }
        
        /**
         * Set the negative button text, background and it's listener
         * @param negativeButtonText
         * @param listener
         */
        public Builder setNegativeButton(String negativeButtonText, Drawable negativeBackgound, android.content.DialogInterface.OnClickListener listener) 
        {
        	this.negativeButtonText = negativeButtonText;
        	this.negativeButtonBackground = negativeBackgound;
        	this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public PasteDialog create() 
        {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with a translucent theme
            final PasteDialog dialog = new PasteDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            
            // Sets the window's enter and exit animation style on its attributes before the dialog
            // is ever shown.
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;
            
            // requestWindowFeature must run before any content is added to the window, because
            // Android rejects it afterwards. This line therefore has to stay above addContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The view is kept both in the dialog's field, which cancel() and dismiss() read, and
            // in a final local captured by the delayed fade-in task.
            final View layout = dialog.layout = inflater.inflate(R.layout.paste_dialog_layout, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // The back key and outside taps do not close the dialog; it closes only when code
            // calls cancel() or dismiss().
            dialog.setCancelable(false);
            
            if(imgIconResId != 0)
            	((ImageView) layout.findViewById(R.id.imgIcon)).setBackgroundResource(imgIconResId);
            
            CheckBox chkDontShow = ((CheckBox) layout.findViewById(R.id.chkDontShow));
            // The preference stores the inverse of the box: ticking saves false, unticking saves
            // true. Each toggle is written at once, whether or not the dialog is later confirmed.
            chkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
				@Override
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) 
				{
					if(isChecked)
						PreferenceHelper.saveShowPasteDialog(context, false);
					else
						PreferenceHelper.saveShowPasteDialog(context, true);
				}
            	
            });
            
            ((TextView)layout.findViewById(R.id.txtTitle)).setText(title);
            
            // set the positive button text and it's listener
            ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
            if(positiveButtonBackground != null)
            {
            	((Button) layout.findViewById(R.id.positiveButton)).setBackgroundDrawable(positiveButtonBackground);
            }
            // Clicks are forwarded with this dialog and BUTTON_POSITIVE. The dialog stays open
            // unless the caller's listener closes it.
            if (positiveButtonClickListener != null) 
            {
                ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View v) 
                    {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            
            // The message view gets a scrolling movement method, so long text scrolls inside the
            // view rather than enlarging the dialog.
            if(message != null)
            {
            	((TextView)layout.findViewById(R.id.txtMessage)).setText(message);
                ((TextView)layout.findViewById(R.id.txtMessage)).setMovementMethod(ScrollingMovementMethod.getInstance());
            }
            else if(contentView != null)
            {
            	// if no message set
                // add the contentView to the dialog body
            	((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
         
            // new Handler() binds to the calling thread's Looper, so create() must run on a thread
            // that has one, normally the UI thread. After 100 ms the task fades in the main panel
            // and makes it visible, the reverse of what cancel() and dismiss() do.
            Handler h = new Handler();
            h.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                	anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        			((LinearLayout) layout.findViewById(R.id.main)).startAnimation(anim);
        			
        			((LinearLayout) layout.findViewById(R.id.main)).setVisibility(View.VISIBLE);
                }
            }, 100);
            
            return dialog;
        }
    }
}
