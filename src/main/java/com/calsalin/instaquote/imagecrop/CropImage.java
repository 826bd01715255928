package com.calsalin.instaquote.imagecrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.calsalin.instaquote.helpers.Global;

/**
 * Crops the centred largest aspectX:aspectY region of the picture at "image-path", scales it to
 * outputX x outputY when "scale" is set and hands it back through Global.
 */
public class CropImage extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		Bitmap bitmap = BitmapFactory.decodeFile(extras.getString("image-path"));
		if(bitmap==null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		int aspectX = extras.getInt("aspectX");
		int aspectY = extras.getInt("aspectY");
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = width * aspectY / aspectX;
		if(cropHeight > height)
		{
			cropHeight = height;
			cropWidth = height * aspectX / aspectY;
		}
		
		Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
		if(extras.getBoolean("scale"))
			cropped = Bitmap.createScaledBitmap(cropped, extras.getInt("outputX"), extras.getInt("outputY"), true);
		
		Global.setCroppedImage(cropped);
		setResult(RESULT_OK);
		finish();
	}
}
