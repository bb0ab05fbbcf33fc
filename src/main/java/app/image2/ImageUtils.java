/*
 * Loads, resizes, rotates, crops, masks and tiles Android bitmaps, and handles the camera and
 * gallery picker results that feed those loaders. The three Uri loaders share one path: open a
 * read-only descriptor through the ContentResolver, decode bounds only, pick an inSampleSize with
 * calculateInSampleSize, decode, then build one Matrix that scales the longer side to the target
 * with getScaledOptions and rotates by the Exif angle. When the descriptor is null, or a step
 * throws or yields no bitmap, each loader falls back to the matching BitmapLoader method. Camera
 * capture and processCameraResult share request code 906 and the temp file name "temp.jpg";
 * processGalleryResult answers only to request code 907. Most failures are reported through the
 * ErrorListener, which every method here checks for null before use.
 */
package app.image2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.imagepicker.BitmapResultListener;
import app.imagepicker.ImagePickerCallback;
import app.imagepicker.PickerSettings;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

/**
 * Holds only static helpers; being abstract it cannot be instantiated, and no state is kept
 * between calls.
 */
public abstract class ImageUtils {


    /**
     * Returns a new bitmap of the original's size holding the original's pixels wherever the mask
     * has alpha; a null input is reported and gives null rather than an exception. The mask is
     * drawn unscaled at the top-left corner, so it acts only where it overlaps the original.
     */
    public static Bitmap applyMask(Bitmap original, Bitmap mask, ErrorListener errorListener)
    {
        if (original == null || mask == null)
        {
            if (errorListener != null)
                errorListener.onError(new Exception("(original != null && mask != null) is false"), "In bitmapMasking(Bitmap original, Bitmap mask, CrashlyticsHelper crashlyticsHelper) method");
            return null;
        }
        // ARGB_8888 gives the result an alpha channel, which DST_IN needs to store the cut-out
        // transparency.
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(result);

        // Draw source image
        tempCanvas.drawBitmap(original, 0, 0, null);

        // Draw mask, keeping the source only where the mask is opaque
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        tempCanvas.drawBitmap(mask, 0, 0, p);

        p.setXfermode(null);
        return result;
    }

    /**
     * Launches a camera app to write the photo into a temp file exposed through FileProvider,
     * using request code 906, which processCameraResult checks. A null activity is reported and
     * then rethrown, while later failures are only reported. If the temp file is missing, this
     * method itself launches nothing and reports nothing.
     */
    public static void captureImageFromCamera(Activity activity, ErrorListener errorListener)
    {
        if (activity == null)
        {
            RuntimeException exception = new RuntimeException("Activity can't be null in ImageUtils.captureImageFromCamera method");
            if (errorListener != null)
                errorListener.onError(exception, "Exception");
            throw exception;
        }

        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = ImageSaver.createTempFile(activity, "temp.jpg", errorListener);

            if (photoFile != null && photoFile.exists())
            {
                // The authority is the package name plus ".provider", so the manifest's
                // FileProvider must use that authority; otherwise getUriForFile throws and the
                // catch below reports it.
                Uri outputFileUri = FileProvider.getUriForFile(activity.getApplicationContext(),
                        activity.getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                // Grants read and write on the Uri to every activity that can handle the capture
                // intent, so whichever camera app the user picks may write into the app's file.
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // EXTRA_OUTPUT makes the camera write to the file rather than return a thumbnail
                // in the result intent, which is why processCameraResult reads the file and not
                // the intent data.
                takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(takePictureIntent, 906);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) errorListener.onError(e, "Exception");
        }

    }

    /**
     * Crops away fully transparent borders by finding the bounding box of all pixels with alpha
     * above zero. Example: a 10x10 bitmap whose only visible pixels are (2,3) and (5,7) gives minX
     * 2, maxX 5, minY 3, maxY 7, and a 4x5 crop at (2,3). Pixels are read one at a time with
     * getPixel, so cost grows with width times height.
     */
    public static Bitmap cropBitmapTransparency(Bitmap sourceBitmap, ErrorListener errorListener)
    {
        try
        {
            // The minima start past the last index and the maxima at -1, so the first visible
            // pixel sets all four.
            int minX = sourceBitmap.getWidth();
            int minY = sourceBitmap.getHeight();
            int maxX = -1;
            int maxY = -1;
            for (int y = 0; y < sourceBitmap.getHeight(); y++)
            {
                for (int x = 0; x < sourceBitmap.getWidth(); x++)
                {
                    // getPixel packs ARGB into an int; shifting right 24 and masking with 255
                    // leaves the alpha byte regardless of sign extension.
                    int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                    if (alpha > 0)   // pixel is not 100% transparent
                    {
                        if (x < minX)
                            minX = x;
                        if (x > maxX)
                            maxX = x;
                        if (y < minY)
                            minY = y;
                        if (y > maxY)
                            maxY = y;
                    }
                }
            }
            // True only when no visible pixel was found, since any hit makes maxX >= minX and maxY
            // >= minY. The bounds are inclusive, hence the +1 in the crop width and height.
            if ((maxX < minX) || (maxY < minY))
            {
                if (errorListener != null)
                    errorListener.onError(new Exception("(maxX < minX) || (maxY < minY) is true"), "In cropBitmapTransparency(Bitmap sourceBitmap, CrashlyticsHelper crashlyticsHelper) method");
                return null; // Bitmap is entirely transparent
            }

            // crop bitmap to non-transparent area and return:
            return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
        }
        catch (Exception|Error exception)
        {
            // A null source throws NullPointerException on its first call and, like an
            // OutOfMemoryError from the crop, ends here and returns null.
            exception.printStackTrace();
            if (errorListener != null)
                errorListener.onError(exception, "Exception | Error");
        }
        return null;
    }

    /**
     * Reads an image's width and height without decoding pixels, returning the Options whose
     * outWidth and outHeight carry them. If the descriptor is null or opening throws, it reports
     * and asks BitmapLoader.getBitmapDimensions instead. A file that opens but cannot be decoded
     * still returns these Options, with outWidth and outHeight set to -1 by BitmapFactory, rather
     * than the fallback.
     */
    public static BitmapFactory.Options getBitmapDims(Context context, Uri uri, ErrorListener errorListener)
    {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();

        try
        {
            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null)
            {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                bitmapFactoryOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bitmapFactoryOptions);

                parcelFileDescriptor.close();

                return bitmapFactoryOptions;
            }
            else
            {
                if (errorListener != null)
                    errorListener.onError(new Exception("parcelFileDescriptor is null"), "In getBitmapDims(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) method . Uri: " + uri);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (errorListener != null)
                errorListener.onError(e, "Exception in getBitmapDims(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) method . Uri: " + uri);
        }

        return BitmapLoader.getBitmapDimensions(context, uri, errorListener);
    }

    /**
     * Loads a bitmap whose longer side is at most the larger of screenWidth and screenHeight,
     * turned to its Exif orientation. Example: a 4000x3000 photo with a 1080x1920 screen has
     * target 1920; calculateInSampleSize returns 2, the decode gives 2000x1500, and
     * getScaledOptions then scales by 0.96 to 1920x1440. A null descriptor, exception, Error or
     * null decode ends in BitmapLoader.getBitmapFromUriScreen.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, ErrorListener errorListener)
    {
        Bitmap result = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try
        {
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null)
            {
                if (errorListener != null)
                    errorListener.onError(new Exception("parcelFileDescriptor is null"), "In getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper crashlyticsHelper) method. Uri: " + uri);
                return BitmapLoader.getBitmapFromUriScreen(context, uri, screenWidth, screenHeight, errorListener);
            }

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;
            // One descriptor serves the bounds pass, the real decode and the Exif read;
            // decodeFileDescriptor leaves the descriptor position unchanged, so it can be read
            // again as is.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bitmapFactoryOptions);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize only shrinks by whole factors, and the decoder rounds it down to a
            // power of two, so the decode is at least as large as the target and the matrix below
            // finishes the exact scaling.
            options.inSampleSize = calculateInSampleSize(bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight, (int) Math.max(screenWidth, screenHeight));

            result = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            Matrix matrix = new Matrix();
            // If the decode returned null, getWidth throws NullPointerException, which the catch
            // turns into the BitmapLoader fallback.
            if (result.getWidth() > (int) Math.max(screenWidth, screenHeight) || result.getHeight() > (int) Math.max(screenWidth, screenHeight))
            {
                // getScaledOptions is used only for its outWidth and outHeight; their ratios to
                // the decoded size become the matrix scale.
                BitmapFactory.Options scaledOptions = getScaledOptions(result.getWidth(), result.getHeight(), (int) Math.max(screenWidth, screenHeight));
                float scaleWidth = ((float) scaledOptions.outWidth) / result.getWidth();
                float scaleHeight = ((float) scaledOptions.outHeight) / result.getHeight();
                matrix.postScale(scaleWidth, scaleHeight);
            }

            int rotation = ExifUtils.getExifRotation(fileDescriptor, errorListener);
            if (0 != rotation)
            {
                // postRotate after postScale means scaling comes first and rotation second;
                // createBitmap sizes its output to the rotated bounds, so a 90 or 270 degree turn
                // swaps width and height.
                matrix.postRotate(rotation);
            }

            // filter true smooths the scaling bilinearly instead of picking nearest pixels.
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);

            parcelFileDescriptor.close();
        }
        catch (Exception|Error exception)
        {
            exception.printStackTrace();
            // closeQuietly covers the exception path, where the close call inside the try was
            // skipped.
            BitmapLoader.closeQuietly(parcelFileDescriptor);
            if (errorListener != null)
                errorListener.onError(exception, "Exception | Error in getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper crashlyticsHelper) method. Uri: " + uri);
        }

        // result can be non-null after an exception thrown once the first decode succeeded, such
        // as in the Exif read or createBitmap; then the sampled, unrotated bitmap is returned
        // instead of the fallback.
        if (result == null) return BitmapLoader.getBitmapFromUriScreen(context, uri, screenWidth, screenHeight, errorListener);
        else return result;
    }

    /**
     * Same pipeline as getBitmapFromUri, but the target longer side is sizePercents times the
     * image's own longer side, so sizePercents is a fraction: 0.5 on a 4000x3000 image gives
     * target 2000, sample size 2, a 2000x1500 decode and no further scaling. Its fallback is
     * BitmapLoader.getBitmapFromUriPercent.
     */
    public static Bitmap getBitmapFromUriBySizePercentage(Context context, Uri uri, float sizePercents, ErrorListener errorListener)
    {
        Bitmap result = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try
        {
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null)
            {
                if (errorListener != null)
                    errorListener.onError(new Exception("parcelFileDescriptor is null"), "In getBitmapFromUri(Context context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method. Uri: " + uri);
                return BitmapLoader.getBitmapFromUriPercent(context, uri, sizePercents, errorListener);
            }

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bitmapFactoryOptions);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // The floor of 1 keeps calculateInSampleSize from getting 0, for which no product i*0
            // ever exceeds the dimension and its loop would run to Integer.MAX_VALUE; it also
            // covers a failed bounds pass where both dimensions are -1.
            int maxDim = Math.max(1, (int) (Math.max(bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight) * sizePercents));
            options.inSampleSize = calculateInSampleSize(bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight, maxDim);

            options.inMutable = true;
            result = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            Matrix matrix = new Matrix();
            if (result.getWidth() > maxDim || result.getHeight() > maxDim)
            {
                BitmapFactory.Options scaledOptions = getScaledOptions(result.getWidth(), result.getHeight(), maxDim);
                float scaleWidth = ((float) scaledOptions.outWidth) / result.getWidth();
                float scaleHeight = ((float) scaledOptions.outHeight) / result.getHeight();
                matrix.postScale(scaleWidth, scaleHeight);
            }

            int rotation = ExifUtils.getExifRotation(fileDescriptor, errorListener);
            if (0 != rotation)
            {
                matrix.postRotate(rotation);
            }

            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);

            parcelFileDescriptor.close();
        }
        catch (Exception | Error exception)
        {
            exception.printStackTrace();
            BitmapLoader.closeQuietly(parcelFileDescriptor);
            if (errorListener != null)
                errorListener.onError(exception, "Exception | Error in getBitmapFromUri(Context context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method. Uri: " + uri);
        }

        if (result == null) return BitmapLoader.getBitmapFromUriPercent(context, uri, sizePercents, errorListener);
        else return result;
    }

    /**
     * Same pipeline with a caller-given bound on the longer side; its fallback is
     * BitmapLoader.getBitmapFromUriMaxDim. maxDim must be positive, since nothing here raises it
     * to at least 1 as the percentage variant does.
     */
    public static Bitmap getBitmapFromUriByMaxDim(Context context, Uri uri, int maxDim, ErrorListener errorListener)
    {
        Bitmap result = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try
        {
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null)
            {
                if (errorListener != null)
                    errorListener.onError(new Exception("parcelFileDescriptor is null"), "In getBitmapFromUri(Context context, Uri uri, int maxDim, CrashlyticsHelper crashlyticsHelper) method. Uri: " + uri);
                return BitmapLoader.getBitmapFromUriMaxDim(context, uri, maxDim, errorListener);
            }

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bitmapFactoryOptions);

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inSampleSize = calculateInSampleSize(bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight, maxDim);

            options.inMutable = true;
            result = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            Matrix matrix = new Matrix();
            if (result.getWidth() > maxDim || result.getHeight() > maxDim)
            {
                BitmapFactory.Options scaledOptions = getScaledOptions(result.getWidth(), result.getHeight(), maxDim);
                float scaleWidth = ((float) scaledOptions.outWidth) / result.getWidth();
                float scaleHeight = ((float) scaledOptions.outHeight) / result.getHeight();
                matrix.postScale(scaleWidth, scaleHeight);
            }

            int rotation = ExifUtils.getExifRotation(fileDescriptor, errorListener);
            if (0 != rotation)
            {
                matrix.postRotate(rotation);
            }

            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);

            parcelFileDescriptor.close();
        }
        catch (Exception | Error exception)
        {
            exception.printStackTrace();
            BitmapLoader.closeQuietly(parcelFileDescriptor);
            if (errorListener != null)
                errorListener.onError(exception, "Exception | Error in getBitmapFromUri(Context context, Uri uri, int maxDim, CrashlyticsHelper crashlyticsHelper) method. Uri: " + uri);
        }

        if (result == null) return BitmapLoader.getBitmapFromUriMaxDim(context, uri, maxDim, errorListener);
        else return result;
    }

    /**
     * Returns the largest whole factor i for which i times maxDimAfterSampling still fits within
     * the longer side. Example: 4000x3000 with target 1000 tries 1000 through 4000 without
     * exceeding 4000, stops at 5 (5000), steps back and returns 4; with target 5000 the first
     * product already overshoots, i drops to 0 and 1 is returned. The loop is linear in the ratio
     * and needs a positive target.
     */
    public static int calculateInSampleSize(int width, int height, int maxDimAfterSampling)
    {
        int dim = Math.max(width, height);
        int i;
        for (i = 1; i < Integer.MAX_VALUE; i++)
        {
            if ((i * maxDimAfterSampling) > dim)
            {
                i--;
                break;
            }
        }

        // 0 is not a valid inSampleSize, so the step-back to 0 becomes 1, meaning no subsampling.
        if (i > 0) return i;
        return 1;
    }

    /**
     * Looks up an image's MIME type from the MediaStore MIME_TYPE column and falls back to
     * ContentResolver.getType when the query returns no cursor or throws. An empty cursor makes
     * getString throw, which leads to the same fallback; a null column value is returned as null
     * without a fallback, and null is also returned if getType throws.
     */
    static public String getMimeType(Context context, Uri uri, ErrorListener errorListener)
    {
        String mimeType = null;
        Cursor cursor = null;
        try
        {
            final String[] projection = { MediaStore.Images.Media.MIME_TYPE };
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                cursor.close();
                return mimeType;
            }
            return contentResolver.getType(uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Closing here covers a throw between the query and the close above.
            if (cursor != null)
                cursor.close();
            if (errorListener != null)
                errorListener.onError(e, "Exception");
            try
            {
                ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                return contentResolver.getType(uri);
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                if (errorListener != null)
                    errorListener.onError(e1, "Exception");
            }
        }
        return mimeType;
    }

    /**
     * Computes the size that fits the longer side to maxDimension with the aspect ratio kept,
     * returned through outWidth and outHeight of a fresh Options object. The condition holds
     * whenever width is at least height, so a square scales by width, and adding 0.5 before
     * truncation rounds to nearest. Example: 2000x1500 to 1920 gives scale 0.96 and 1920x1440.
     */
    private static BitmapFactory.Options getScaledOptions(int width, int height, int maxDimension)
    {
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        float scale;
        if ((width > height) || (height <= width))
            scale = (float) maxDimension / (float) width;
        else
            scale = (float) maxDimension / (float) height;
        bitmapFactoryOptions.outWidth = (int) (width * scale + 0.5f);
        bitmapFactoryOptions.outHeight = (int) (height * scale + 0.5f);
        return bitmapFactoryOptions;
    }

    /**
     * Fills a new w by h ARGB_8888 bitmap by repeating a drawable resource in both directions from
     * the top-left corner. A null context is reported and gives null, but nothing else is caught:
     * Bitmap.createBitmap throws on a non-positive w or h, and that reaches the caller.
     */
    public static Bitmap createTiledBitmap(Context context, int drawable, int w, int h, ErrorListener errorListener)
    {
        if (context == null)
        {
            if (errorListener != null)
                errorListener.onError(new Exception("context is null"), "In getTiledBitmap(Context context, int resId, int width, int height, CrashlyticsHelper crashlyticsHelper) method");
            return null;
        }

        int sizeX = w;
        int sizeY = h;
        Rect rect = new Rect(0, 0, sizeX, sizeY);

        Paint paint = new Paint();

        BitmapFactory.Options opts = new BitmapFactory.Options();

        // opts is left at defaults, so the resource is decoded as decodeResource does by default,
        // including density scaling for its resource folder.
        Bitmap bitmapTemp = BitmapFactory.decodeResource(context.getResources(), drawable, opts);
        BitmapShader shader = new BitmapShader(bitmapTemp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);

        Bitmap result = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawRect(rect, paint);
        return result;
    }

    /**
     * Handles the camera's return only for request code 906 with RESULT_OK and ignores every other
     * result. It finds the photo through ImageSaver.createTempFile with the same "temp.jpg" name
     * used at launch and hands it on by listener type: an ImagePickerCallback gets the file Uri or
     * null, a BitmapResultListener gets a decoded bitmap or null.
     */
    public static void processCameraResult(Context context, int requestCode, int resultCode, PickerSettings resultListener, ErrorListener errorListener)
    {
        if (requestCode == 906 && resultCode == Activity.RESULT_OK)
        {
            try
            {
                if (context == null)
                {
                    if (errorListener != null)
                        errorListener.onError(new Exception("context is null"), "In processCameraResult method");
                    return;
                }
                File photoFile = ImageSaver.createTempFile(context, "temp.jpg", errorListener);

                if (resultListener == null)
                {
                    if (errorListener != null)
                        errorListener.onError(new Exception("resultListener is null"), "In processCameraResult method");
                    return;
                }
                if (resultListener instanceof ImagePickerCallback)
                {
                    if (photoFile != null && photoFile.exists())
                        ((ImagePickerCallback) resultListener).onImagePicked(Uri.fromFile(photoFile));
                    else
                        ((ImagePickerCallback) resultListener).onImagePicked(null);
                }
                else if (resultListener instanceof BitmapResultListener)
                {
                    Bitmap bitmap = null;
                    if (photoFile != null && photoFile.exists())
                    {
                        // PickerSettings.sizes is read as width, height and a fraction: when both
                        // of the first two are non-zero the bitmap is bounded by the larger of
                        // them, otherwise sizes[2] is the fraction of the image's own size.
                        if (PickerSettings.sizes[0] != 0f && PickerSettings.sizes[1] != 0f)
                            bitmap = getBitmapFromUri(context, Uri.fromFile(photoFile), PickerSettings.sizes[0], PickerSettings.sizes[1], errorListener);
                        else
                            bitmap = getBitmapFromUriBySizePercentage(context, Uri.fromFile(photoFile), PickerSettings.sizes[2], errorListener);
                    }
                    ((BitmapResultListener) resultListener).onBitmapLoaded(bitmap);
                }
                else
                {
                    if (errorListener != null)
                        errorListener.onError(new Exception("Not a instance of any resultListener"), "In processCameraResult method");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (errorListener != null)
                    errorListener.onError(e, "Exception");
            }
        }
    }

    /**
     * Handles the gallery's return only for request code 907 with RESULT_OK, taking the picked Uri
     * from the result intent's data. An ImagePickerCallback gets that Uri as is, while a
     * BitmapResultListener gets whatever the loaders return for it under the same sizes rule as
     * processCameraResult.
     */
    public static void processGalleryResult(Context context, int requestCode, int resultCode, Intent data, PickerSettings resultListener, ErrorListener errorListener)
    {
        if (requestCode == 907 && resultCode == Activity.RESULT_OK)
        {
            try
            {
                if (context == null || data == null)
                {
                    if (errorListener != null)
                        errorListener.onError(new Exception("(context != null && data != null) is false"), " In processGalleryResult method");
                    return;
                }

                Uri selectedImageUri = data.getData();
                context.getApplicationContext().grantUriPermission(context.getPackageName(), selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (resultListener == null)
                {
                    if (errorListener != null)
                        errorListener.onError(new Exception("resultListener is null"), " In processGalleryResult method");
                    return;
                }
                if (resultListener instanceof ImagePickerCallback)
                {
                    ((ImagePickerCallback) resultListener).onImagePicked(selectedImageUri);
                }
                else if (resultListener instanceof BitmapResultListener)
                {
                    Bitmap bitmap;
                    if (PickerSettings.sizes[0] != 0f && PickerSettings.sizes[1] != 0f)
                        bitmap = getBitmapFromUri(context, selectedImageUri, PickerSettings.sizes[0], PickerSettings.sizes[1], errorListener);
                    else
                        bitmap = getBitmapFromUriBySizePercentage(context, selectedImageUri, PickerSettings.sizes[2], errorListener);
                    ((BitmapResultListener) resultListener).onBitmapLoaded(bitmap);
                }
                else
                {
                    if (errorListener != null)
                        errorListener.onError(new Exception("Not a instance of any resultListeners"), " In processGalleryResult method");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (errorListener != null)
                    errorListener.onError(e, "Exception");
            }
        }
    }

    /**
     * Scales bit to fit inside w by h with its aspect ratio kept. Example: 400x200 into 100x100
     * has ratio 2, so scaledHeight 50 fits and the result is 100x50; 200x400 has ratio 0.5,
     * scaledHeight 200 is too tall, scaledWidth 50 fits, giving 50x100. filter false picks nearest
     * pixels without smoothing, and on an exception or Error the input bitmap is returned
     * unchanged.
     */
    public static Bitmap resizeBitmap(Bitmap bit, int w, int h, ErrorListener errorListener)
    {
        try
        {
            if (bit == null)
            {
                if (errorListener != null)
                    errorListener.onError(new Exception("bit is null"), "In resizeBitmap(Bitmap bit, int width, int height, CrashlyticsHelper crashlyticsHelper) method");
                return null;
            }

            float width = bit.getWidth();
            float height = bit.getHeight();
            float aspectRatio = (float) bit.getWidth() / bit.getHeight();
            // w / aspectRatio is the height that matching the target width gives, and h *
            // aspectRatio the width that matching the target height gives; the int casts below
            // truncate them.
            float scaledHeight = w / aspectRatio;
            float scaledWidth = h * aspectRatio;
            // Fit to the target width if the height fits, else to the target height, else keep the original size
            if ((w <= w) && (scaledHeight <= h))
            {
                width = w;
                height = (int) scaledHeight;
            }
            else if ((scaledWidth <= w) && (h <= h))
            {
                width = (int) scaledWidth;
                height = h;
            }
            return Bitmap.createScaledBitmap(bit, (int) width, (int) height, false);
        }
        catch (Exception|Error exception)
        {
            exception.printStackTrace();
            if (errorListener != null)
                errorListener.onError(exception, "Exception | Error");
        }
        return bit;
    }


}
