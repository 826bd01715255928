package com.calsalin.instaquote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Usage hints over the editor; a tap anywhere closes them.
 */
public class HintsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hints);

		findViewById(R.id.layHints).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
