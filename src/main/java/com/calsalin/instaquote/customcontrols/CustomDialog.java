/*
 * Builds a themed dialog from an inflated layout through a fluent Builder. The Builder only stores
 * values. create makes the dialog, sets its animation and no-title feature, fills in the icon,
 * title, message and both buttons, and sets the layout as content last. A button click is
 * forwarded to its DialogInterface listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, and nothing here dismisses the dialog on its own.
 */
package com.calsalin.instaquote.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalin.instaquote.R;

/**
 * Dialog with an icon, a title, a message and up to two buttons. A button's listener is given the
 * dialog and closes it itself.
 */
public class CustomDialog extends Dialog
{
	/**
	 * The theme is a style resource; create passes a translucent theme without a title bar.
	 */
	public CustomDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static class Builder
	{
		private final Context context;
		private String title;
		private String message;
		/**
		 * 0 means no icon was set, so the image in the layout stays.
		 */
		private int imgIconResId = 0;
		private String positiveButtonText;
		private String negativeButtonText;
		private Drawable positiveButtonBackground;
		private Drawable negativeButtonBackground;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setIcon(int imageRes)
		{
			this.imgIconResId = imageRes;
			return this;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, Drawable background, DialogInterface.OnClickListener listener)
		{
			this.positiveButtonText = text;
			this.positiveButtonBackground = background;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, Drawable background, DialogInterface.OnClickListener listener)
		{
			this.negativeButtonText = text;
			this.negativeButtonBackground = background;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create()
		{
			// requestWindowFeature must run before any content is added, which is why
			// setContentView comes last.
			final CustomDialog dialog = new CustomDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

			if (imgIconResId != 0)
				((ImageView) layout.findViewById(R.id.imgIcon)).setImageResource(imgIconResId);
			((TextView) layout.findViewById(R.id.txtTitle)).setText(title);
			((TextView) layout.findViewById(R.id.txtMessage)).setText(message);
			// Each button is set up on its own; a button whose text was never set is hidden, so
			// the dialog can show two buttons, one or none.
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText, positiveButtonBackground,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText, negativeButtonBackground,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A button with no text is hidden.
		 */
		private void setButton(final CustomDialog dialog, Button button, String text, Drawable background,
				final DialogInterface.OnClickListener listener, final int which)
		{
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// Without a background drawable the button keeps the background from the layout.
			if (background != null)
				button.setBackgroundDrawable(background);
			// A button with text but no listener is shown, but a tap does nothing, not even close
			// the dialog.
			if (listener != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// which lets one listener shared by both buttons tell them apart.
						listener.onClick(dialog, which);
					}
				});
			}
		}
	}
}
