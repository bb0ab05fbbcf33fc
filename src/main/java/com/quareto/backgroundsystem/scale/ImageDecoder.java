package com.quareto.backgroundsystem.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * An {@link ImageDecoder} is responsible for reading images into a {@link Bitmap}.
 */
public interface ImageDecoder  {

	/**
	 * Decode an image to a bitmap.
	 * @param context Application context.
	 * @param uri URI of the image.
	 * @return The decoded bitmap.
	 * @throws PackageManager.NameNotFoundException Thrown if the image cannot be found.
	 * @throws IOException Thrown if the image cannot be read.
	 */
	Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

}
