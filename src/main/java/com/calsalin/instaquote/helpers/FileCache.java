package com.calsalin.instaquote.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Downloaded pictures kept in the app's cache folder, one file per url.
 */
public class FileCache
{
	private final File cacheDir;

	public FileCache(Context context)
	{
		// The same folder QuoteActivity uses: external storage when mounted, else the app cache dir
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER + File.separator + Constants.APP_CACHE_FOLDER);
		else
			cacheDir = context.getCacheDir();
		cacheDir.mkdirs();
	}

	public File getFile(String url)
	{
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
