/*
 * Creates, shows and returns a dialog that cannot be cancelled, with a spinner next to the
 * message; the caller has to dismiss it when the work ends.
 */
package com.calsalin.instaquote.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message while work runs.
 */
public class CustomProgressDialog extends Dialog
{
	public CustomProgressDialog(Context context)
	{
		super(context);
	}

	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate)
	{
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setTitle(title);
		// Back cannot close it, so it stays open until code dismisses it.
		dialog.setCancelable(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// These paddings are raw pixels, not density-scaled.
		layout.setPadding(20, 20, 20, 20);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		layout.addView(progressBar);
		TextView txtMessage = new TextView(context);
		txtMessage.setText(message);
		txtMessage.setPadding(20, 0, 0, 0);
		layout.addView(txtMessage);

		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}
}
