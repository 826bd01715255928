package com.calsalin.instaquote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calsalin.instaquote.helpers.Utils;

/**
 * Hands over to the mail composer with the app name and version in the subject, then closes.
 */
public class SendFeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name), Utils.getAppVersionName(this)));
		startActivity(intent);
		finish();
	}
}
