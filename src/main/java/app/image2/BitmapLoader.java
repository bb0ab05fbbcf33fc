package app.image2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Provides methods to get bitmaps from Uris
 */
public abstract class BitmapLoader {

    /**
    Closes closable object without exception
     */
    public static void closeQuietly(Closeable closable) {
        // Null is a no-op, and any Throwable from close() is swallowed, so this never throws out
        // of a finally block.
        try {
            if (closable != null) {
                closable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the dimensions of the bitmap from Uri or null if it's unable to decode
     * @param context       to get ContentResolver
     * @param bitmapUri     from where getting dims, uses ContentResolver to get bitmap
     * @param errorListener to log exceptions
     * @return bitmap dimensions in format BitmapFactory.Options
     */
    public static BitmapFactory.Options getBitmapDimensions(Context context, Uri bitmapUri, ErrorListener errorListener) {

        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        InputStream inputStream = null;
        BitmapFactory.Options btOpt;
        try {
            inputStream = resolver.openInputStream(bitmapUri);
            if (inputStream != null) {
                btOpt = new BitmapFactory.Options();
                // This is a bounds-only decode: no pixels are allocated and only the out* fields
                // are filled. If the data can't be decoded, outWidth and outHeight are -1, and
                // these options are still returned, not null.
                btOpt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, btOpt);
            } else {
                if (errorListener != null) {
                    errorListener.onError(new Exception("inputStream is null"), "In getBitmapDims(Context " +
                            "context, Uri uri, CrashlyticsHelper crashlyticsHelper) method. Uri = " + bitmapUri);
                }

                btOpt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(e, "Exception in getBitmapDims" +
                        "(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) method. Uri = " + bitmapUri);
            }

            btOpt = null;
        } finally {
            closeQuietly(inputStream);
        }
        // This is null only when the provider returns no stream or an Exception is thrown. Errors
        // are not caught here, unlike in the loaders below.
        return btOpt;
    }

    /**
     * Returns bitmap from Uri scaled for screen size and rotated by its Exif orientation
     * @param context       to get ContentResolver
     * @param bitmapUri     Uri of bitmap, to use ContentResolver
     * @param screenWidth   to scale bitmap
     * @param screenHeight  to scale bitmap
     * @param errorListener to log exceptions
     * @return bitmap from Uri
     */
    public static Bitmap getBitmapFromUriScreen(Context context, Uri bitmapUri, float screenWidth, float screenHeight, ErrorListener errorListener) {

        // This stays null on early failures. Once a decode has succeeded, that bitmap is returned
        // even if scaling or rotation fails afterwards.
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            inputStream = resolver.openInputStream(bitmapUri);
            if (inputStream != null) {
                //get image bounds to pick the sample size
                BitmapFactory.Options btOpt = new BitmapFactory.Options();
                btOpt.inJustDecodeBounds = true;
                // This pass consumes the stream, so the stream is closed and reopened below for
                // the pixel decode rather than reused.
                BitmapFactory.decodeStream(inputStream, null, btOpt);
                BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
                // The longer screen side bounds both bitmap sides.
                int maxDim = (int) Math.max(screenWidth, screenHeight);
                // Example: a 4000x3000 image with maxDim 1080 gives a factor of 3, because
                // 3x1080=3240 fits in 4000 and 4x1080 does not.
                decodeOpt.inSampleSize = calculateInSampleSize(btOpt.outWidth, btOpt.outHeight, maxDim);
                closeQuietly(inputStream);
                inputStream = resolver.openInputStream(bitmapUri);
                // A failed decode returns null. The getWidth call below then throws, the catch
                // logs it, and null is returned.
                bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOpt);

                Matrix matrix = new Matrix();
                // Subsampling only divides by whole factors, and the decoder may round the factor
                // down to a power of two, so the result can still exceed maxDim. Example: factor 3
                // applied as 2 gives 2000x1500, which is scaled by 0.54 to 1080x810.
                if (bitmap.getWidth() > maxDim || bitmap.getHeight() > maxDim) {
                    BitmapFactory.Options sizeOnlyOptions = createScaledOptions(bitmap.getWidth(), bitmap.getHeight(), maxDim);
                    matrix.postScale((float) sizeOnlyOptions.outWidth / bitmap.getWidth(),
                            (float) sizeOnlyOptions.outHeight / bitmap.getHeight());
                }
                // This is the third open. The Exif orientation is read from a fresh stream because
                // the pixel decode consumed the previous one.
                closeQuietly(inputStream);
                inputStream = resolver.openInputStream(bitmapUri);

                int rotation = ExifUtils.getExifRotationFromStream(inputStream, errorListener);
                if (rotation != 0) {
                    // The rotation is post-concatenated after the scale, so the scale factors
                    // refer to the unrotated axes. The maxDim test treats both sides alike, so
                    // rotating keeps the fit.
                    matrix.postRotate(rotation);
                }
                // Filtering is on. The matrix may hold a scale, a rotation, both, or neither.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                if (errorListener != null) {
                    errorListener.onError(new Exception("inputStream is null"), "In getBitmapFromUri(Context " +
                            "context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper " +
                            "crashlyticsHelper) method. Uri = " + bitmapUri);
                }
            }
        } catch (Error | Exception e) {
            // Errors are caught as well, so an OutOfMemoryError while decoding is logged instead
            // of propagating.
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(e, "Exception | Error in getBitmapFromUri(Context " +
                        "context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper " +
                        "crashlyticsHelper) method. Uri = " + bitmapUri);
            }
        } finally {
            closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Return bitmap scaled relative to its original size
     * @param context       to get ContentResolver
     * @param bitmapUri     to use ContentResolver
     * @param sizePercentage factor applied to the larger side of the original bitmap
     * @param errorListener to log exceptions
     * @return bitmap of changed size
     */
    public static Bitmap getBitmapFromUriPercent(Context context, Uri bitmapUri, float sizePercentage, ErrorListener errorListener) {

        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            inputStream = resolver.openInputStream(bitmapUri);
            if (inputStream != null) {
                //get image bounds to pick the sample size
                BitmapFactory.Options btOpt = new BitmapFactory.Options();
                btOpt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, btOpt);
                BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
                //what size we want to scale
                int maxDim = Math.max(1, (int) (Math.max(btOpt.outWidth, btOpt.outHeight) * sizePercentage));
                decodeOpt.inSampleSize = calculateInSampleSize(btOpt.outWidth, btOpt.outHeight, maxDim);
                // decode with actual sample size
                decodeOpt.inMutable = true;
                closeQuietly(inputStream);
                // The stream is reopened because the bounds pass consumed the first one.
                inputStream = resolver.openInputStream(bitmapUri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOpt);

                Matrix matrix = new Matrix();
                // The same fit-then-rotate steps as in getBitmapFromUriScreen follow, including
                // the Exif read from a third stream.
                if (bitmap.getWidth() > maxDim || bitmap.getHeight() > maxDim) {
                    BitmapFactory.Options sizeOnlyOptions = createScaledOptions(bitmap.getWidth(), bitmap.getHeight(), maxDim);
                    matrix.postScale((float) sizeOnlyOptions.outWidth / bitmap.getWidth(),
                            (float) sizeOnlyOptions.outHeight / bitmap.getHeight());
                }
                closeQuietly(inputStream);
                inputStream = resolver.openInputStream(bitmapUri);

                int rotation = ExifUtils.getExifRotationFromStream(inputStream, errorListener);
                if (rotation != 0) {
                    matrix.postRotate(rotation);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                if (errorListener != null) {
                    errorListener.onError(new Exception("inputStream is null"), "In getBitmapFromUri(Context " +
                            "context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method. Uri = " +
                            bitmapUri);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(e, "Exception | Error in getBitmapFromUri(Context " +
                        "context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method. Uri = " +
                        bitmapUri);
            }
        } finally {
            closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Return bitmap that is no more of passed size maxDim
     * @param context       to get ContentResolver
     * @param bitmapUri     to use ContentResolver
     * @param maxDim        - maximum of bitmap width and height that can be
     * @param errorListener to handle exceptions
     * @return bitmap whose width and height <= maxDim
     */
    public static Bitmap getBitmapFromUriMaxDim(Context context, Uri bitmapUri, int maxDim, ErrorListener errorListener) {

        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            inputStream = resolver.openInputStream(bitmapUri);
            if (inputStream != null) {
                //get image bounds to pick the sample size
                BitmapFactory.Options btOpt = new BitmapFactory.Options();
                btOpt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, btOpt);
                BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
                //what size we want to scale
                decodeOpt.inSampleSize = calculateInSampleSize(btOpt.outWidth, btOpt.outHeight, maxDim);
                // decode with actual sample size
                decodeOpt.inMutable = true;
                closeQuietly(inputStream);
                inputStream = resolver.openInputStream(bitmapUri);
                // A null decode makes getWidth throw, and the catch then returns null.
                bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOpt);

                Matrix matrix = new Matrix();
                // This enforces the documented bound: the larger side is scaled down to maxDim
                // after rounding, and rotation only swaps the sides.
                if (bitmap.getWidth() > maxDim || bitmap.getHeight() > maxDim) {
                    BitmapFactory.Options sizeOnlyOptions = createScaledOptions(bitmap.getWidth(), bitmap.getHeight(), maxDim);
                    matrix.postScale((float) sizeOnlyOptions.outWidth / bitmap.getWidth(),
                            (float) sizeOnlyOptions.outHeight / bitmap.getHeight());
                }
                closeQuietly(inputStream);
                inputStream = resolver.openInputStream(bitmapUri);

                int rotation = ExifUtils.getExifRotationFromStream(inputStream, errorListener);
                if (rotation != 0) {
                    matrix.postRotate(rotation);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                if (errorListener != null) {
                    errorListener.onError(new Exception("inputStream is null"), "In getBitmapFromUri(Context " +
                            "context, Uri uri, int maxDim, CrashlyticsHelper crashlyticsHelper) method. Uri = " +
                            bitmapUri);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(e, "Exception | Error in getBitmapFromUri(Context " +
                        "context, Uri uri, int maxDim, CrashlyticsHelper crashlyticsHelper) method. Uri = " +
                        bitmapUri);
            }
        } finally {
            closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Returns the largest whole factor n with n*maxDim <= the larger side, never below 1. Expects
     * maxDim > 0.
     */
    public static int calculateInSampleSize(int width, int height, int maxDim) {

        int inSampleSize;
        int maxDimension = Math.max(width, height);
        // largest factor whose multiple of maxDim still fits in the larger side
        for (inSampleSize = 1; inSampleSize < Integer.MAX_VALUE; inSampleSize++) {
            if (inSampleSize * maxDim > maxDimension) {
                inSampleSize--;
                break;
            }
        }
        // This covers a larger side below maxDim, and the 0 or -1 sizes from a failed bounds
        // decode. In those cases the first test already fails and the decrement gives 0.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * The options serve only as a width/height holder; nothing is decoded. A square image takes
     * the width branch, which gives the same ratio.
     */
    private static BitmapFactory.Options createScaledOptions(int actualWidth, int actualHeight, int maxDim) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // scale so that the larger side becomes maxDim
        float scaleRatio;
        if (actualWidth >= actualHeight) {
            scaleRatio = ((float) maxDim) / actualWidth;
        } else {
            scaleRatio = ((float) maxDim) / actualHeight;
        }

        // Adding 0.5f rounds to the nearest pixel for non-negative sizes. Example: 2000x1500 to
        // maxDim 1080 gives ratio 0.54 and a result of 1080x810.
        options.outWidth = (int) (actualWidth * scaleRatio + 0.5f);
        options.outHeight = (int) (actualHeight * scaleRatio + 0.5f);

        return options;
    }
}
