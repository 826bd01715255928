/*
 * Contract for a Parcelable list of IImage items that is opened against a ContentResolver and
 * closed after use. It supports lookup by position, Uri and index, removal, bucket ids and
 * thumbnail checks.
 */
package com.calsalin.instaquote.imagecrop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {

	void open(ContentResolver cr);

	void close();

	HashMap<String, String> getBucketIds();

	int getCount();

	boolean isEmpty();

	IImage getImageAt(int position);

	IImage getImageForUri(Uri uri);

	int getImageIndex(IImage image);

	boolean removeImage(IImage image);

	boolean removeImageAt(int i);

	public void checkThumbnail(final int index) throws IOException;

	public void deactivate();
}
