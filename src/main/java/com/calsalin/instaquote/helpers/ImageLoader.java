package com.calsalin.instaquote.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows pictures from a url in ImageViews: from memory, else the file cache, else downloaded into
 * the file cache. The picture is loaded in the background and set on the UI thread.
 */
public class ImageLoader
{
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// The url each view was last given; a picture whose view has since got another url is dropped
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FileCache fileCache;

	public ImageLoader(Context context)
	{
		fileCache = new FileCache(context);
	}

	public void DisplayImage(String url, int placeholderRes, ImageView imageView)
	{
		display(url, imageView, placeholderRes, 0);
	}

	public void DisplayImage(String url, ImageView imageView, int requiredSize)
	{
		display(url, imageView, 0, requiredSize);
	}

	private void display(final String url, final ImageView imageView, int placeholderRes, final int requiredSize)
	{
		imageViews.put(imageView, url);
		Bitmap bitmap = url==null ? null : memoryCache.get(url);
		if(bitmap!=null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Resource 0 clears the view while its picture loads
		imageView.setImageResource(placeholderRes);
		if(url==null)
			return;
		
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap loaded = getBitmap(url, requiredSize);
				if(loaded==null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, int requiredSize)
	{
		File f = fileCache.getFile(url);
		Bitmap bitmap = decodeFile(f, requiredSize);
		if(bitmap!=null)
			return bitmap;
		
		try
		{
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			is.close();
			os.close();
			conn.disconnect();
			return decodeFile(f, requiredSize);
		}
		catch(Exception ex)
		{
			Utils.log(Utils.getErrorMessage(ex));
			return null;
		}
	}

	private Bitmap decodeFile(File f, int requiredSize)
	{
		// Halves the picture while both sides stay at least requiredSize (0 keeps it whole)
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int scale = 1;
		while(requiredSize>0 && o.outWidth / scale / 2 >= requiredSize && o.outHeight / scale / 2 >= requiredSize)
			scale *= 2;
		
		o = new BitmapFactory.Options();
		o.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o);
	}
}
