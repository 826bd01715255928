/*
 * Shows the background packs from the saved Config in a grid and hands the chosen pack to
 * BackgroundsListActivity through Global. The pack list comes from PreferenceHelper.getConfig.
 * When that returns null, the screen shows a toast and goes back to QuoteActivity instead. Tapping
 * a pack stores it as the current pack before starting the next screen, which reads it from
 * Global. Back also ends this screen and opens QuoteActivity with the same "check" extra set to
 * false.
 */
package com.calsalin.instaquote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.calsalin.instaquote.helpers.AdapterBackgroundPacks;
import com.calsalin.instaquote.helpers.Global;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.helpers.Utils;
import com.calsalin.instaquote.objects.BackgroundPack;
import com.calsalin.instaquote.objects.Config;

import java.util.ArrayList;

public class BackgroundPacksListActivity extends Activity
{
	private final Activity context = this;
	private GridView grid;
	private AdapterBackgroundPacks adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.background_packs_list);
        
        this.grid = (GridView)findViewById(R.id.grid);
        TextView emptyView = (TextView)findViewById(R.id.empty);
        // GridView shows this empty view in place of the grid while the adapter is missing or has
        // no items, for example when getIap gives an empty list.
        this.grid.setEmptyView(emptyView);
        this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The pack must be in Global before the next activity starts, since
				// BackgroundsListActivity reads it in onCreate and falls back to this list when it
				// is null.
				Global.setCurrentBackgroundPack(adapter.getCurrentBackgroundsPack(position));
				
				BackgroundPacksListActivity.this.finish();
				Intent intent = new Intent(BackgroundPacksListActivity.this, BackgroundsListActivity.class);
		        startActivity(intent);
			}
        });
        
        Config config = PreferenceHelper.getConfig(this.context);
        if(config!=null)
        {
        	ArrayList<BackgroundPack> packs = config.getIap();
        	this.adapter = new AdapterBackgroundPacks(BackgroundPacksListActivity.this, packs);
        	this.grid.setAdapter(this.adapter);
        }
        else
        {
        	// Without a config there is nothing to list, so the activity finishes itself and opens
        	// QuoteActivity with "check" set to false.
        	Utils.makeToast(this.context, getString(R.string.failed_to_get_list)).show();
        	this.finish();
        	
        	Intent intent = new Intent(this, QuoteActivity.class);
			Bundle b = new Bundle();
			b.putBoolean("check", false);
			intent.putExtras(b);
        	startActivity(intent);
        }
	}
	
	@Override
	public void onBackPressed()
	{
		// QuoteActivity is started explicitly before super.onBackPressed runs on the already
		// finishing activity.
		this.finish();
    	
    	Intent intent = new Intent(this, QuoteActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("check", false);
		intent.putExtras(b);
    	startActivity(intent);
    	
		super.onBackPressed();
	}
}
