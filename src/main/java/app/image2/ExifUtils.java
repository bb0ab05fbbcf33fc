/*
 * Reads the EXIF orientation tag of an image, given either as a file descriptor or as an input
 * stream, and turns it into a rotation in degrees. Both methods share the same mapping and error
 * handling. They start from 0, change it only for the four plain rotation orientations, and pass
 * any exception to the optional ErrorListener before returning. The result is therefore always 0,
 * 90, 180 or 270.
 */
package app.image2;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.InputStream;

public abstract class ExifUtils {
    /**
     * Get Exif Rotation from FileDescriptor
     */
    public static int getExifRotation(FileDescriptor fileDescriptor, ErrorListener errorListener) {
        // Default kept when the tag is missing or empty, when it is a mirrored or other
        // orientation with no case below, and when reading fails.
        int rotationDegrees = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fileDescriptor);
            String rotationAmount = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (!TextUtils.isEmpty(rotationAmount)) {
                // A non-numeric tag value makes parseInt throw. The catch below handles it, so the
                // result stays 0.
                int rotationParam = Integer.parseInt(rotationAmount);
                switch (rotationParam) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotationDegrees = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationDegrees = 270;
                        break;
                }
            }
        } catch (Exception e) {
            // With a null listener, failures are silent and only show up as a 0 result.
            if(errorListener!=null) {
                errorListener.onError(e,"Exception");
            }
        }
        return rotationDegrees;
    }

    /**
     * Get Exif Rotation from InputStream
     */
    public static int getExifRotationFromStream(InputStream inputStream, ErrorListener errorListener) {
        int rotationDegrees = 0;
        try {
            // Same mapping, defaults and error handling as getExifRotation, with the metadata read
            // from the stream instead of a file descriptor.
            ExifInterface exifInterface = new ExifInterface(inputStream);
            String rotationAmount = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (!TextUtils.isEmpty(rotationAmount)) {
                int rotationParam = Integer.parseInt(rotationAmount);
                switch (rotationParam) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotationDegrees = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationDegrees = 270;
                        break;
                }
            }
        } catch (Exception e) {
            if(errorListener!=null) {
                errorListener.onError(e,"Exception");
            }
        }
        return rotationDegrees;
    }
}
