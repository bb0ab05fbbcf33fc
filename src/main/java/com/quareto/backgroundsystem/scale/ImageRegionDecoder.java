package com.quareto.backgroundsystem.scale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

/**
 * Interface for classes that decode regions of an image.
 */
public interface ImageRegionDecoder {

	/**
	 * Initialise the decoder.
	 * @param context Application context, which may be required to access a content provider.
	 * @param uri URI of the source image.
	 * @return Dimensions of the image.
	 * @throws PackageManager.NameNotFoundException if the image cannot be found.
	 * @throws IOException if the image cannot be read.
	 */
	Point init(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

	/**
	 * Decode a region of the image at the given sample size.
	 * @param sRect region of the source image to decode.
	 * @param sampleSize the sample size to decode the region at.
	 * @return decoded region bitmap.
	 */
	Bitmap decodeRegion(Rect sRect, int sampleSize);

	/**
	 * @return true if the decoder has been initialised.
	 */
	boolean isReady();

	/**
	 * Releases the resources held by the decoder.
	 */
	void recycle();

}
