/*
 * Checks ImageUtils on real pixel data: NATIVE graphics mode makes Robolectric render bitmaps, so
 * getPixel returns drawn colours. The badge test reads the colour at (10,10) of the badge. It then
 * expects the same colour at the matching point after overlayBitmap places the badge in the
 * photo's bottom-right corner. The Uri test covers picking by file extension when no type is
 * known.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The watermark badge and its overlay on an export, and the image check of a picked Uri. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void badgeIsDrawnWithItsIconAndOverlaidAtTheBottomRight() {
        Bitmap badge = ImageUtils.createBadgeBitmap(context, 300, 1f);
        // The stroke adds once to each dimension. For example, with a 2 px stroke, the badge for
        // width 300 and scale 1 is 102 × 22.
        int stroke = Math.round(context.getResources().getDimension(DimenIds.badgeStrokeWidth));
        assertEquals(100 + stroke, badge.getWidth());
        assertEquals(20 + stroke, badge.getHeight());
        int icon = badge.getPixel(10, 10);
        assertEquals(Color.rgb(0xFF, 0xC1, 0x07), icon);

        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Bitmap export = ImageUtils.overlayBitmap(photo, badge);
        assertEquals(200, export.getWidth());
        // A top-left pixel keeps the photo's colour, because the badge covers only the
        // bottom-right corner.
        assertEquals(Color.BLUE, export.getPixel(5, 5));
        // With a 102 × 22 badge on a 200 × 150 photo, the badge's (10,10) lands at (108, 138).
        assertEquals(icon, export.getPixel(200 - badge.getWidth() + 10, 150 - badge.getHeight() + 10));
    }

    @Test
    public void imageUriIsToldByItsExtensionWhenNoTypeIsKnown() {
        // Upper-case JPG counts as an image, so the extension check ignores case.
        assertTrue(ImageUtils.isImageUri(context, Uri.parse("file:///sdcard/DCIM/photo.JPG")));
        assertFalse(ImageUtils.isImageUri(context, Uri.parse("file:///sdcard/Documents/notes.txt")));
    }
}
