/*
 * Lists the images of the pack held in Global and, once that pack is owned, downloads a tapped
 * image and saves it as the full quote background. Ownership comes from PreferenceHelper: pro-plus
 * owns every pack, otherwise the pack's own id is checked. Unowned taps and the Buy button both
 * launch the billing activity with request code 103, and its result rechecks ownership.
 * GetBackgroundTask reads the image from FileCache or fetches it over HTTP, writes it as a PNG in
 * the cache folder, flags the saved Quote as having a custom background, then returns to
 * QuoteActivity. The url field is shared between the click handler and the task, and the task
 * field lets onPause cancel it.
 */
package com.calsalin.instaquote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calsalin.instaquote.customcontrols.CustomDialog;
import com.calsalin.instaquote.customcontrols.CustomProgressDialog;
import com.calsalin.instaquote.helpers.AdapterBackgrounds;
import com.calsalin.instaquote.helpers.Constants;
import com.calsalin.instaquote.helpers.FileCache;
import com.calsalin.instaquote.helpers.Global;
import com.calsalin.instaquote.helpers.PreferenceHelper;
import com.calsalin.instaquote.helpers.Utils;
import com.calsalin.instaquote.objects.Quote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BackgroundsListActivity extends Activity
{
	private final Activity context = this;
	private GridView grid;
	private AdapterBackgrounds adapter;
	private Button btnBuy;
	/**
	 * Set only by checkIsPurchased; decides whether a grid tap downloads the image or offers the
	 * purchase dialog.
	 */
	private boolean isPurchased;
	private GetBackgroundTask getBackgroundTask;
	/**
	 * Full image path of the last tapped item, read by GetBackgroundTask on its worker thread; a
	 * retry reuses the same value.
	 */
	private String url;

	/**
	 * The Flurry session opened here is closed in onStop, so events such as the Buy button log
	 * fall inside a session.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		/*Flurry Code*/
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		/*Flurry Code*/
		FlurryAgent.onEndSession(this);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.backgrounds_list);
        
        this.btnBuy = (Button)findViewById(R.id.btnBuy);
        
        this.grid = (GridView)findViewById(R.id.grid);
        this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(isPurchased)
				{
					// getCurrentImageFullPath may give null, in which case the tap does nothing.
					url = adapter.getCurrentImageFullPath(position);
					if(url!=null)
					{
						getBackgroundTask = new GetBackgroundTask();
						// From Honeycomb on, execute() runs tasks one at a time, so the thread
						// pool executor lets this download run alongside other tasks.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
							getBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							getBackgroundTask.execute();
					}
				}
				else
				{
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
					customBuilder.setIcon(R.drawable.ic_launcher);
					customBuilder.setTitle(getString(R.string.buy_background_pack));
					customBuilder
							.setMessage(getString(R.string.buy_background_pack_details))
							.setPositiveButton(getString(R.string.buy), null, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									
									Intent intent = new Intent(context, Utils.getBillingActivity(context));
									Bundle operationBundle = new Bundle();
									// Operation 3 with the pack id as itemSku is the same request
									// btnBuyOnClick sends; code 103 is what onActivityResult waits
									// for.
									operationBundle.putInt("iabOperation", 3);
									operationBundle.putString("itemSku", Global.getCurrentBackgroundPack().getId());
						        	intent.putExtras(operationBundle);
						        	startActivityForResult(intent, 103);
								}
							}).setNegativeButton(getString(R.string.no_thanks), null, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
		
					customBuilder.create().show();
				}
			}
        });
        
        // With no current pack, there is nothing to list, so the screen toasts and returns to the
        // pack list.
        if(Global.getCurrentBackgroundPack()!=null)
        {
        	TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        	// The pack id doubles as the name of a string resource for the title, resolved through
        	// Utils.getStringResourceId.
        	txtTitle.setText(this.context.getString(Utils.getStringResourceId(this.context, Global.getCurrentBackgroundPack().getId())));
        	
            this.adapter = new AdapterBackgrounds(BackgroundsListActivity.this, Global.getCurrentBackgroundPack().getImages(), Global.getCurrentBackgroundPack().getFolder());
            this.grid.setAdapter(this.adapter);
            this.checkIsPurchased();
        }
        else
        {
        	Utils.makeToast(this.context, getString(R.string.failed_to_get_list)).show();
        	this.finish();
        	startActivity(new Intent(this, BackgroundPacksListActivity.class));
        }
	}
	
	private void checkIsPurchased()
	{
		// Pro-plus owners get every pack without a per-pack purchase.
		if(PreferenceHelper.isProPlus(this.context))
			this.isPurchased = true;
		else
			this.isPurchased = PreferenceHelper.isPurchased(this.context, Global.getCurrentBackgroundPack().getId());
		
		// The button is only ever hidden here and never shown again, so a recheck that finds no
		// purchase leaves it as it was.
		if(this.isPurchased)
			this.btnBuy.setVisibility(View.GONE);
	}
	
	/**
	 * Bound from the layout; logs a Flurry event, then starts the same billing request as the
	 * dialog's Buy button.
	 */
	public void btnBuyOnClick(View view)
	{
		/*Flurry Code*/
		FlurryAgent.logEvent("IAP - Background Pack Buy Button");
		
		Intent intent = new Intent(this, Utils.getBillingActivity(this));
		Bundle operationBundle = new Bundle();
		operationBundle.putInt("iabOperation", 3);
		operationBundle.putString("itemSku", Global.getCurrentBackgroundPack().getId());
    	intent.putExtras(operationBundle);
    	startActivityForResult(intent, 103);
	}
	
	@Override
	protected void onPause()
	{
		// Cancelling on pause keeps a download from saving a background or reopening QuoteActivity
		// after the user has left; cancel(true) also interrupts the worker thread.
		if(this.getBackgroundTask!=null && !this.getBackgroundTask.isCancelled())
			this.getBackgroundTask.cancel(true);
		super.onPause();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back goes explicitly to the pack list, finishing this screen first.
		this.finish();
		startActivity(new Intent(this, BackgroundPacksListActivity.class));
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the billing request triggers a recheck, whatever its resultCode, because ownership
		// is read from preferences rather than from the result.
		if(requestCode == 103)
		{
			this.checkIsPurchased();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected class GetBackgroundTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Null means success; doInBackground sets it, and onPostExecute chooses between the error
		 * dialog and the return to QuoteActivity from it.
		 */
		private String error = null;
		private CustomProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... values)
		{
			try
			{
				// Without a connection, no cache lookup is tried either, and the task reports the
				// no-network message.
				if(Utils.hasInternet(BackgroundsListActivity.this) && !isCancelled())
				{
					//Check if the file is in the cache
					FileCache fileCache = new FileCache(BackgroundsListActivity.this.context);
					
					Bitmap bitmap = null;
					File f = null;
					
					// Any failure opening or decoding the cached file is swallowed and leaves
					// bitmap null, which falls through to the download.
					try
					{
						Utils.log("File IN cache");
						f = fileCache.getFile(url);
						
						FileInputStream stream = new FileInputStream(f);
						bitmap = BitmapFactory.decodeStream(stream, null, null);
						stream.close();
					}
					catch(Exception ex)
					{
						Utils.log("File not on cache");
					}
					
					if(bitmap==null)
					{
						Utils.log("Downloading file from url: " + url);
						URL imageUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
						// Connect and read each time out after 30000 ms, that is 30 seconds.
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						conn.setInstanceFollowRedirects(true);
						InputStream is = conn.getInputStream();
						
						// The download is written to the cache file f first and then decoded from
						// disk, so a later tap on the same image finds it in the cache.
						OutputStream os = new FileOutputStream(f);
						
						Utils.CopyStream(is, os);
						is.close();
						os.close();
						conn.disconnect();
						
						FileInputStream stream = new FileInputStream(f);
						bitmap = BitmapFactory.decodeStream(stream, null, null);
						stream.close();
						// A file that downloads but does not decode as an image is reported as an
						// error instead of being saved.
						if(bitmap==null)
							error = getString(R.string.error_cannot_load_background);
					}
					
					//Check for cancellation before saving
					if(bitmap!=null && !isCancelled())
					{
						Utils.log("Saving file as background");
						
						File cacheDir;
				        // External storage is used only when mounted; otherwise the app's internal
				        // cache directory takes the file.
				        if(android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				            cacheDir = new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER + File.separator + Constants.APP_CACHE_FOLDER);
				        else
				            cacheDir = context.getCacheDir();
						
				        // Every saved background goes to the same fixed file name, so each pick
				        // overwrites the last one.
				        File fullBackground = new File(cacheDir, Constants.QUOTE_FULL_BACKGROUND_FILE);
				        FileOutputStream out = new FileOutputStream(fullBackground);
				        // PNG is lossless, so the quality value 100 has no effect on the output.
				        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				        out.flush();
			            out.close();
			            
			            // Only an existing saved quote is marked; with none, the image is still
			            // written but no quote records it.
			            Quote quote = PreferenceHelper.getQuote(BackgroundsListActivity.this);
						if(quote!=null && !isCancelled())
						{
							quote.setCustomBackground(true);
							PreferenceHelper.saveQuote(BackgroundsListActivity.this, quote);
						}
						
						//Recycle bitmap
						bitmap.recycle();
					}
				}
				else
					error = getString(R.string.no_network);
			}
			catch(Exception ex)
			{
				// Any exception from the network, file or decode steps becomes the error message
				// rather than escaping the task.
				error = Utils.getErrorMessage(ex);
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			this.progressDialog = CustomProgressDialog.show(
					BackgroundsListActivity.this,
					getString(R.string.app_name),
					getString(R.string.downloading_background),
					true);
			// A cancellable dialog lets the user abort; cancelling it cancels the task, which then
			// runs onCancelled instead of onPostExecute.
			this.progressDialog.setCancelable(true);
			this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	        {
				@Override
				public void onCancel(DialogInterface dialog)
				{
					cancel(true);
				}
	        });
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// The dialog has to be dismissed here because onPostExecute does not run for a
			// cancelled task.
			this.progressDialog.dismiss();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			this.progressDialog.dismiss();
			
			if(this.error!=null)
			{
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(BackgroundsListActivity.this);
				customBuilder.setIcon(R.drawable.ic_launcher);
				customBuilder.setTitle(getString(R.string.error));
				customBuilder
						.setMessage(error)
						.setPositiveButton(getString(R.string.retry), null, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								
								// Retry builds a new task because an AsyncTask instance can run
								// only once; it downloads the same url field again.
								getBackgroundTask = new GetBackgroundTask();
								if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
									getBackgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									getBackgroundTask.execute();
							}
						}).setNegativeButton(getString(R.string.cancel), null, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								
								// Giving up returns to QuoteActivity with the same check extra as
								// the success path.
								BackgroundsListActivity.this.finish();
				            	Intent intent = new Intent(BackgroundsListActivity.this, QuoteActivity.class);
				        		Bundle b = new Bundle();
				        		b.putBoolean("check", false);
				        		intent.putExtras(b);
				            	startActivity(intent);
							}
						});
	
				customBuilder.create().show();
			}
			else
        	{
				// On success, the new background is already saved, so the quote screen is opened
				// to show it.
				BackgroundsListActivity.this.finish();
            	Intent intent = new Intent(BackgroundsListActivity.this, QuoteActivity.class);
        		Bundle b = new Bundle();
        		b.putBoolean("check", false);
        		intent.putExtras(b);
            	startActivity(intent);
        	}
		}
	}
}
