/*
 * Robolectric tests of ShareActivity opened directly with an intent. The first picks the rating
 * card's feedback option: this records feedBack in MY_PREFS_NAME and starts a mail for a result,
 * and the returned result swaps the feedback layout for the thanks layout. The second writes a
 * real PNG to the cache and polls until the subsampling zoom view has loaded it, then checks the
 * decoded size and the overlay.
 */
package com.dorvinia.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void ratingCardFeedbackOpensMailAndShowsThanks() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ShareActivity.class)
                .setData(Uri.parse("content://media/external/images/media/1"))
                .putExtra("from", "FeatherActivity")
                .putExtra("showTbg", true);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.feedbackOptionA).performClick();
        // The preference is written on the click itself, before any mail result comes back.
        assertTrue(context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getBoolean("feedBack", false));
        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        // Only the part of the mailto data before any query must match the configured address, so
        // the split drops fields such as a subject.
        assertEquals(context.getString(R.string.feedbackEmail), mail.intent.getData().getSchemeSpecificPart().split("\\?")[0]);

        // Even a cancelled mail result hides the feedback layout and shows the thanks layout.
        shadowOf(activity).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.feedbackLayoutId).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thanksLayout).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedPngShowsInTheZoomViewOverTheChecker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = new File(context.getCacheDir(), "saved.png");
        // A solid red 40 by 60 image; the later check that getSWidth is 40 confirms the view
        // decoded this file at its source size.
        Bitmap saved = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ShareActivity.class).setData(Uri.fromFile(png)).putExtra("showTbg", true);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        SubsamplingScaleImageView zoom = activity.findViewById(R.id.imageViewId);
        // The view decodes on worker threads and starts its tiles when first drawn
        for (int i = 0; i < 100 && !zoom.isImageLoaded(); i++) {
            Thread.sleep(20);
            // Each round idles the looper so decode callbacks arrive, then draws into a throwaway
            // bitmap the size of the view.
            shadowOf(Looper.getMainLooper()).idle();
            zoom.draw(new Canvas(Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(zoom.isImageLoaded());
        assertEquals(40, zoom.getSWidth());
        // With showTbg true, the overlay view holds a drawable alongside the zoomed image.
        assertNotNull(((ImageView) activity.findViewById(R.id.overlayImageId)).getDrawable());
    }
}
