/*
 * Writes a bitmap into shared Pictures storage and reports the outcome as a SaveResult, which
 * pairs a content uri with a status message; it also creates files in an app-specific temporary
 * directory. saveImage picks the compress format and MIME type from the name's extension. On API
 * 29 and up it opens the output stream through a MediaStore insert, and on older versions through
 * a file under the public Pictures directory. It then compresses into the stream and finalises or
 * creates the MediaStore row. Problems go to an optional ErrorListener; some end with a null-uri
 * result, while bad names and stream-opening failures are thrown.
 */
package app.image2;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageSaver {

    /**
     * Outcome of saveImage. uri is null whenever the image was not written or its MediaStore row
     * could not be finalised, and message holds the last status text set along the way.
     */
    public static final class SaveResult {
        public final Uri uri;
        public final String message;

        public SaveResult(Uri uri, String message) {
            this.uri = uri;
            this.message = message;
        }
    }

    /**
     * This can only save images jpg, jpeg, png and webp. Not gif.
     * On API 29+ the image is inserted into MediaStore under Pictures/imageFolderName.
     * Otherwise it uses the Pictures directory, tries to create or use the given
     * imageFolderName inside it and then registers the written file in MediaStore.
     * The bitmap is recycled once the write has been attempted.
     */
    public static SaveResult saveImage(Context context,
                                       Bitmap bitmap,
                                       String imageName,
                                       String imageFolderName,
                                       ErrorListener errorListener) {

        // Status text that later steps overwrite. Whatever it holds at the end is both returned
        // and passed to the listener on later failures, so a null stream on API 29+ is reported
        // with "Initialized".
        String message = "Initialized";
        // One timestamp in milliseconds serves every date column. DATE_TAKEN gets it as is, while
        // DATE_ADDED and DATE_MODIFIED get it divided by 1000, i.e. in seconds; for example, 5250
        // ms is stored there as 5.
        long savingTime = System.currentTimeMillis();

        // A name without a dot is rejected before any storage is touched. The exception is
        // reported to the listener and then thrown, so the caller gets no SaveResult.
        if (!imageName.contains(".")) {
            RuntimeException rte = new RuntimeException("ImageName is incorrect. " +
                    "ImageName must contain extension like Abc.jpg, Abc.png or Abc.webp");
            if(errorListener!=null) {
                errorListener.onError(rte, "In saveImage method: " + "Image name incorrect.");
            }
            throw rte;
        }

        // The extension is cut at the last dot, so "photo.v2.PNG" yields ".PNG" and matches PNG
        // case-insensitively. A name ending in a dot yields "." and reaches the error branch.
        String extension = imageName.substring(imageName.lastIndexOf("."));
        Bitmap.CompressFormat format;
        String mimeType;
        if (extension.equalsIgnoreCase(".jpg")) {
            format = Bitmap.CompressFormat.JPEG;
            mimeType = "image/jpeg";
        } else if (extension.equalsIgnoreCase(".jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
            mimeType = "image/jpeg";
        } else if (extension.equalsIgnoreCase(".png")) {
            format = Bitmap.CompressFormat.PNG;
            mimeType = "image/png";
        } else if (extension.equalsIgnoreCase(".webp")) {
            format = Bitmap.CompressFormat.WEBP;
            mimeType = "image/webp";
        } else {
            // Any other extension, .gif included, is reported and thrown the same way as a missing
            // dot.
            RuntimeException rte = new RuntimeException("Image extension incorrect." +
                    " Extension must be ether .jpg, .jpeg, .png or .webp");
            if(errorListener!=null) {
                errorListener.onError(rte, "In saveImage method: " + "Image extension incorrect.");
            }
            throw rte;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        Uri imageUri = null;
        OutputStream imageOutStream = null;
        File pictureFile = null;
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, savingTime);
            values.put(MediaStore.MediaColumns.DATE_ADDED, savingTime / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, savingTime / 1000);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + imageFolderName);
            // IS_PENDING set to 1 keeps the new row hidden from other apps until it is cleared
            // after a successful write.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            // insert can return null. In that case no stream is opened, and the null-stream check
            // before compress reports it.
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (imageUri != null) {
                try {
                    imageOutStream = context.getContentResolver().openOutputStream(imageUri);
                } catch (FileNotFoundException e) {
                    // A checked exception from opening the stream is rethrown unchecked, straight
                    // to the caller.
                    throw sneakyThrow(e);
                }
            } else {
                if(errorListener!=null) {
                    errorListener.onError(new Exception("imageUri is null"), "In saveImage method");
                }
            }
        } else {
            // Before API 29 the public Pictures directory is created if it is absent. If that
            // fails, a null-uri result is returned without writing anything or recycling the
            // bitmap.
            File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!picturesDirectory.exists()) {
                message = "PICTURES Directory not exist.";
                if (!picturesDirectory.mkdirs()) {
                    // The message also records whether the external storage state equals
                    // "mounted".
                    message = message.concat("\n Can't create PICTURES directory. External Storage is mounted: " + Environment.getExternalStorageState().equals("mounted"));
                    if(errorListener!=null) {
                        errorListener.onError(new Exception("pictureDir.mkdirs() is false"), "In saveImage method: " + message);
                    }
                    return new SaveResult(null, message);
                }
            }

            // The named folder under Pictures gets the same create-or-return handling. The message
            // here replaces the earlier text and starts with a newline.
            File imageFolderPath = new File(picturesDirectory, imageFolderName);
            if (!imageFolderPath.exists()) {
                message = "\n" + imageFolderName + " directory not exist.";
                if (!imageFolderPath.mkdirs()) {
                    message = message.concat("\n Can't create " + imageFolderName + " directory to save image.");
                    if(errorListener!=null) {
                        errorListener.onError(new Exception("imageFolderFile.mkdirs() is false"), "In saveImage method: " + message);
                    }
                    return new SaveResult(null, message);
                }
            }

            // FileOutputStream replaces the contents of an existing file that has the same name.
            pictureFile = new File(imageFolderPath, imageName);
            try {
                imageOutStream = new FileOutputStream(pictureFile);
            } catch (FileNotFoundException e) {
                throw sneakyThrow(e);
            }
        }

        try {
            boolean saved = false;
            if (imageOutStream != null) {
                // Quality 100 is the maximum. For PNG, which is lossless, Android ignores the
                // quality value.
                saved = bitmap.compress(format, 100, imageOutStream);
            } else {
                if(errorListener!=null) {
                    errorListener.onError(new Exception("imageOutStream is null"), "In saveImage method: " + message);
                }
            }

            if (saved) {
                // The message only changes once the MediaStore step has finished
                String result = "Saved Successfully";
                // Clearing IS_PENDING publishes the row. If the update does not change exactly one
                // row, the uri is dropped and the message reports it.
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, savingTime);
                    values.put(MediaStore.MediaColumns.DATE_ADDED, savingTime / 1000);
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, savingTime / 1000);
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    int updatedCount = context.getApplicationContext().getContentResolver().update(imageUri, values, null, null);
                    if (updatedCount != 1) {
                        imageUri = null;
                        result = "Error while update is_pending";
                    }
                } else {
                    // Before API 29 the written file is registered by inserting a row whose DATA
                    // column holds its absolute path and whose SIZE is read from disk after the
                    // write. The uri returned by this insert becomes the result, and it is null if
                    // the insert fails.
                    File file = new File(pictureFile.getAbsolutePath());
                    long fileSize = file.length();

                    ContentValues values = new ContentValues(8);
                    values.put(MediaStore.MediaColumns.TITLE, imageName);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, savingTime);
                    values.put(MediaStore.MediaColumns.DATE_ADDED, savingTime / 1000);
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, savingTime / 1000);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    values.put(MediaStore.MediaColumns.DATA, pictureFile.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.SIZE, fileSize);
                    imageUri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                message = result;
            } else {
                // Reached when compress returns false or no stream was opened; the result is then
                // a null uri with this message.
                message = "bitmap.compress is false";
                // On API 29+ the pending entry inserted above is removed again.
                if (imageUri != null) {
                    context.getContentResolver().delete(imageUri, null, null);
                }
                imageUri = null;
            }

        } catch (Exception e) {
            // Failures after the stream is open are reported, not thrown, with a null uri. The
            // message keeps its last value.
            e.printStackTrace();
            imageUri = null;
            if(errorListener!=null) {
                errorListener.onError(e,message);
            }
        } finally {
            // The stream is closed on every path that reaches the try block, on success or
            // failure. A failure to close it is rethrown unchecked.
            if (imageOutStream != null) {
                try {
                    imageOutStream.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
            if (bitmap != null) {
                // Recycling here means the caller must not use the bitmap after saveImage returns,
                // whether or not the save succeeded.
                bitmap.recycle();
            }
        }

        // The uri comes from the API 29+ insert or from the pre-29 registration insert, unless an
        // earlier step reset it to null.
        return new SaveResult(imageUri, message);
    }

    /**
     * Returns a file with the given name in the app-specific "Temp" directory,
     * creating the directory and the file when needed, or null if that fails.
     */
    public static File createTempFile(Context context, String fileName, ErrorListener errorListener)  {
        File pictureFile = null;
        // getExternalFilesDir returns null when shared storage is not available. In that case null
        // is returned after the listener is told.
        File pictureDir = context.getExternalFilesDir("Temp");

        if (pictureDir != null) {
            // mkdirs runs only when the directory is absent, and if it fails the result is null.
            if (!pictureDir.exists() && !pictureDir.mkdirs()) {
                if(errorListener!=null) {
                    errorListener.onError(new Exception("pictureDir.mkdirs() is false"), "In getFileFromAppSpecificTempDir method");
                }
            } else {
                // An existing file of this name is returned as it is, without being emptied; only
                // a missing one is created.
                pictureFile = new File(pictureDir.getPath() + File.separator + fileName);
                if (!pictureFile.exists()) {
                    try {
                        boolean b = pictureFile.createNewFile();
                        // createNewFile returns false when a file of that name already exists at
                        // that moment. The method then returns null rather than that file.
                        if (!b) {
                            pictureFile = null;
                            if(errorListener!=null) {
                                errorListener.onError(new Exception("pictureFile.createNewFile() is false"), "In getFileFromAppSpecificTempDir method");
                            }
                        }
                    } catch (IOException e) {
                        // An I/O failure while creating the file is rethrown unchecked.
                        throw sneakyThrow(e);
                    }
                }
            }
        } else {
            if(errorListener!=null) {
                errorListener.onError(new Exception("pictureDir is null"), "In getFileFromAppSpecificTempDir method");
            }
        }
        return pictureFile;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so the original checked exception is thrown
        // unchanged. The RuntimeException return type exists only so callers can write "throw
        // sneakyThrow(e)" and the compiler treats that branch as ending.
        throw (T) t;
    }
}
