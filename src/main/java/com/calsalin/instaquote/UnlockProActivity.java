/*
 * Shows three swipeable pages of what the Pro tiers give and starts the purchase of either tier.
 * Texts from the global Config replace the layout's title and buy-button texts when present. A buy
 * button opens the billing screen that Utils picks, passing an operation code and a SKU. Whatever
 * result billing returns becomes this screen's own result, and the screen then closes.
 */
package com.calsalin.instaquote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalin.instaquote.customcontrols.UnlockProFragment;
import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.Global;
import com.calsalin.instaquote.helpers.Utils;
import com.calsalin.instaquote.objects.Config;

/**
 * Pages of what Pro gives, and the Pro and Pro Plus purchases. Returning from billing closes it
 * with billing's result, so the caller checks pro again.
 */
public class UnlockProActivity extends FragmentActivity
{
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlockpro);

		Config config = Global.getConfig();
		// Config is null until it is loaded, and each text is replaced only when it is set, so the
		// layout's own text is the fallback.
		if(config != null && config.getIAPTitleText() != null)
			((TextView)findViewById(R.id.txtUnlockProTitle)).setText(config.getIAPTitleText());
		if(config != null && config.getIAPBuyButtonText() != null)
			((Button)findViewById(R.id.btnUnlockProBuy)).setText(config.getIAPBuyButtonText());

		pager = (ViewPager)findViewById(R.id.pagerUnlockPro);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				// Positions 0 to 2 give pages named page1 to page3.
				return UnlockProFragment.newInstance("page" + (position + 1), pager, UnlockProActivity.this);
			}

			@Override
			public int getCount()
			{
				return 3;
			}
		});

		Bundle extras = getIntent().getExtras();
		// The goToFonts extra opens the pager on the second page instead of the first.
		if(extras != null && extras.getBoolean("goToFonts"))
			pager.setCurrentItem(1);
	}

	public void btnBuyProOnClick(View view)
	{
		// Operation 1 is paired with the Pro SKU and operation 2 with the Pro Plus SKU, both sent
		// as extras to the billing screen.
		startBilling(1, Constants.IAB_UNLOCK_PRO_SKU);
	}

	public void btnBuyProPlusOnClick(View view)
	{
		startBilling(2, Constants.IAB_UNLOCK_PRO_PLUS_SKU);
	}

	public void btnCloseOnClick(View view)
	{
		finish();
	}

	private void startBilling(int operation, String sku)
	{
		Intent intent = new Intent(this, Utils.getBillingActivity(this));
		Bundle operationBundle = new Bundle();
		operationBundle.putInt("iabOperation", operation);
		operationBundle.putString("itemSku", sku);
		intent.putExtras(operationBundle);
		startActivityForResult(intent, 104);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code and any result, including a cancel, end this screen with billing's
		// result code; the returned data intent is not passed on.
		setResult(resultCode);
		finish();
	}
}
