/*
 * Runs the bitmap helpers of ImageUtils, ImageSaver and BitmapLoader under Robolectric with native
 * graphics, so pixel values, sizes and encoded JPEG bytes are real and can be checked. Each test
 * builds small bitmaps in memory or in the cache directory, calls one helper and checks its result
 * together with the shared errors list, which the listener fills with each reported message. JUnit
 * makes a new instance for every test, so the list starts empty each time and an error count
 * reflects only that test's calls.
 */
package app.image2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import com.dorvinia.backgrounderaser.R;

/** The bitmap jobs of app.image2: mask, trim, resize, tiles, saving and EXIF rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> errors = new ArrayList<>();
    /**
     * Keeps only the message; counting entries tells a failure reported through the listener apart
     * from a quiet null or a thrown exception.
     */
    private final ErrorListener listener = (error, message) -> errors.add(message);

    @Test
    public void maskKeepsThePhotoOnlyWhereTheMaskIsOpaque() {
        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Only x=0 of the mask is set; x=1 stays fully transparent. The cutout therefore keeps red
        // at x=0 and has alpha 0 at x=1.
        mask.setPixel(0, 0, Color.BLACK);
        Bitmap cutout = ImageUtils.applyMask(photo, mask, listener);
        assertEquals(Color.RED, cutout.getPixel(0, 0));
        assertEquals(0, Color.alpha(cutout.getPixel(1, 0)));
        // A null mask gives back null and exactly one reported error rather than an exception.
        assertNull(ImageUtils.applyMask(photo, null, listener));
        assertEquals(1, errors.size());
    }

    @Test
    public void trimCutsTheTransparentBorder() {
        Bitmap canvas = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A freshly created ARGB_8888 bitmap is entirely transparent, so there is nothing to trim
        // to: the result is null and one error is reported.
        assertNull(ImageUtils.cropBitmapTransparency(canvas, listener));
        assertEquals(1, errors.size());
        // Opaque pixels at (4,5) and (6,6) bound an inclusive box from x 4 to 6 and y 5 to 6:
        // width 6-4+1=3, height 6-5+1=2, with (4,5) landing at the trimmed origin.
        canvas.setPixel(4, 5, Color.GREEN);
        canvas.setPixel(6, 6, Color.GREEN);
        Bitmap trimmed = ImageUtils.cropBitmapTransparency(canvas, listener);
        assertEquals(3, trimmed.getWidth());
        assertEquals(2, trimmed.getHeight());
        assertEquals(Color.GREEN, trimmed.getPixel(0, 0));
    }

    @Test
    public void resizeFitsInsideTheTargetKeepingTheAspect() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Fitting 400x200 into 100x100 uses the smaller scale, 100/400=0.25, giving 100x50; the
        // tall 200x400 case mirrors it to 50x100.
        Bitmap fitted = ImageUtils.resizeBitmap(wide, 100, 100, listener);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
        Bitmap tall = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        fitted = ImageUtils.resizeBitmap(tall, 100, 100, listener);
        assertEquals(50, fitted.getWidth());
        assertEquals(100, fitted.getHeight());
    }

    @Test
    public void tiledBitmapRepeatsTheDrawable() {
        Bitmap tiles = ImageUtils.createTiledBitmap(context, R.drawable.badge_icon, 120, 70, listener);
        assertEquals(120, tiles.getWidth());
        assertEquals(70, tiles.getHeight());
        // The far corner (119,69) must hold the expected colour, showing that the repeated
        // drawable reaches the last column and row of the 120x70 result.
        assertEquals(Color.rgb(0xFF, 0xC1, 0x07), tiles.getPixel(119, 69));
    }

    @Test
    public void saveWritesAPendingPictureThenPublishesIt() {
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // The first MediaStore insert is expected to get id 1; registering a stream for that Uri
        // captures the bytes the saver writes.
        Uri expected = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        resolver.registerOutputStream(expected, written);
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);

        ImageSaver.SaveResult result = ImageSaver.saveImage(context, bitmap, "Photo_1.jpg", "Eraser", listener);
        assertEquals("Saved Successfully", result.message);
        assertEquals(expected, result.uri);
        // saveImage recycles the bitmap it was given, so a caller must not touch it afterwards.
        assertTrue(bitmap.isRecycled());
        byte[] jpg = written.toByteArray();
        // Decoding the captured bytes back to 8x6 shows a whole JPEG was written, not just a row
        // inserted.
        Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertEquals(8, saved.getWidth());
        assertEquals(6, saved.getHeight());
        // The insert places the row under Pictures/Eraser with IS_PENDING 1, and the later update
        // sets it to 0, so the picture is published only after its bytes are in.
        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Eraser", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpeg", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        ContentValues updated = resolver.getUpdateStatements().get(0).getContentValues();
        assertEquals(0, (int) updated.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
    }

    @Test
    public void exifOrientationTurnsTheLoadedPhotoAndItsAbsenceIsNoError() throws Exception {
        File jpg = writeImage("turned.jpg", Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(jpg.getAbsolutePath());
        // Rotate 90 makes the loader turn the 40x20 image, so it comes back as 20x40, width and
        // height swapped, well within the 100 limit.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap turned = BitmapLoader.getBitmapFromUriMaxDim(context, Uri.fromFile(jpg), 100, listener);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());

        File png = writeImage("plain.png", Bitmap.CompressFormat.PNG);
        Bitmap plain = BitmapLoader.getBitmapFromUriMaxDim(context, Uri.fromFile(png), 100, listener);
        // A PNG carries no orientation tag, so it loads unturned at 40 wide; the error count of 0
        // covers both loads, showing a missing tag is not reported.
        assertEquals(40, plain.getWidth());
        assertEquals(0, errors.size());
    }

    /**
     * Writes a 40x20 gray bitmap in the given format at quality 90 into the cache directory;
     * try-with-resources closes the stream before the file is read back.
     */
    private File writeImage(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }
}
