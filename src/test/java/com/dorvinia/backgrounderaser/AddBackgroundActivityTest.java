/*
 * Drives AddBackgroundActivity through Robolectric: picking a background and a sticker, the
 * watermark badge and its animations, exporting a JPEG and moving on to the share screen, adding
 * text through TextActivity, and touch routing after the photo is dragged. Every test starts a new
 * activity fed a 120x160 red bitmap through FeatherActivity.resultBitmap, which has to be set
 * before the activity is built. idle() advances the paused main looper by 500 ms, and the helpers
 * send touches through the decor view in window coordinates.
 */
package com.dorvinia.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.msl.textmodule.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import sticker.StickerView;
import text.TextOverlayView;

@RunWith(RobolectricTestRunner.class)
public class AddBackgroundActivityTest {
    private ActivityController<AddBackgroundActivity> controller;
    private AddBackgroundActivity activity;

    @Before
    public void startFromFeather() {
        // FeatherActivity hands over its result through this static
        FeatherActivity.resultBitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        FeatherActivity.resultBitmap.eraseColor(Color.RED);
        // setup() runs the lifecycle through resume, so the static bitmap must already be in place
        // here.
        controller = Robolectric.buildActivity(AddBackgroundActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Advances the clock by 500 ms rather than only running due tasks, so delayed posts and
        // animation frames within that span also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void clickTile(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void addsABundledBackgroundAndAStickerWithAlpha() {
        // Position 4 of the effect list is expected to be the bundled b1 background, so b1's pixel
        // must appear at the centre of the shown image.
        clickTile(R.id.effectRecyclerView, 4);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photoImageView)).getDrawable()).getBitmap();
        int b1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.b1).getPixel(0, 0);
        assertEquals(b1, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        activity.findViewById(R.id.stickersTabIcon).performClick();
        idle();
        clickTile(R.id.stickerRecyclerView, 2);
        ViewGroup container = activity.findViewById(R.id.containerLayout);
        StickerView sticker = (StickerView) container.getChildAt(container.getChildCount() - 1);
        // A down touch selects the sticker, so the alpha bar then acts on it: progress 100 becomes
        // image alpha 100.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ((SeekBar) activity.findViewById(R.id.alphaSeekBar)).setProgress(100);
        assertEquals(100, sticker.getImageAlpha());
    }

    @Test
    public void theWholeBackgroundAndItsWatermarkShow() {
        // The code sizes backgrounds to the window less 107 dp; the layout's bars leave just that
        ViewGroup container = activity.findViewById(R.id.canvasContainer);
        ViewGroup canvas = activity.findViewById(R.id.canvasLayout);
        android.view.View watermark = activity.findViewById(R.id.watermarkLayout);
        assertEquals(android.view.View.VISIBLE, watermark.getVisibility());
        // The canvas must fit inside its container and the watermark must lie wholly within the
        // canvas, so neither is cut off.
        assertTrue(canvas.getHeight() <= container.getHeight());
        assertTrue(watermark.getY() + watermark.getHeight() <= canvas.getHeight());
    }

    @Test
    public void exportsJpgThenShares() throws InterruptedException {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The first MediaStore insert is expected to get id 1; the registered stream captures the
        // export, and the bytes FF D8 at its start are the JPEG start-of-image marker.
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, written);
        Intent next = export();
        assertNotNull(next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved, next.getData());
        byte[] jpg = written.toByteArray();
        assertEquals(0xFF, jpg[0] & 0xFF);
        assertEquals(0xD8, jpg[1] & 0xFF);

        // A second export whose file cannot be opened reports the error, not the first file
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), () -> {
                    throw new IllegalStateException("storage full");
                });
        // The second insert gets id 2, whose stream throws; the export then starts nothing and the
        // latest dialog is the one with the send button.
        assertNull(export());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialogSendButton));
    }

    /** Taps export and returns what the screen started once the saving dialog closed. */
    private Intent export() throws InterruptedException {
        // The export button ignores clicks within 1.5 s of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.exportButton).performClick();
        // The saving dialog is the latest one shown after the click; each round sleeps in real
        // time so work on other threads can progress, then idles so its result can post back, for
        // at most 50 rounds of 100 ms.
        Dialog saving = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 50 && saving.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        // getNextStartedActivity gives null when nothing was started, which is what the failed
        // export returns.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theWatermarkAnimationsStopOnceTheScreenClosesOrTheWatermarkIsEarned() {
        // While the badge shows, its animations repeat: the next always waits on the main looper
        controller.pause().stop().destroy();
        // Destroying the screen must stop the repeating animations: after 10 s of idling the
        // looper reports zero as its next scheduled time, meaning nothing is left to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // A new activity is built; the badge click starts another activity, and returning
        // RESULT_OK with isGetRewarded true to it must stop the animations in the same way.
        startFromFeather();
        activity.findViewById(R.id.watermarkLayout).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("isGetRewarded", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void textRoundTripsThroughTextActivity() {
        assertEquals("Hello", addText("Hello").getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTextShrinksUntilItsWordsAndLinesFitItsBox() {
        // Wider than the box at the largest size: the word shrinks rather than splits
        assertEquals(1, addText("Beside").getLayout().getLineCount());
        // Two words may wrap to two lines; the laid-out text must then fit its height inside the
        // view less its compound padding.
        TextOverlayView lines = addText("Beside 2");
        assertTrue(lines.getLayout().getHeight() <= lines.getHeight() - lines.getCompoundPaddingTop() - lines.getCompoundPaddingBottom());
        TextOverlayView small = addText("Hi");
        // A short word fits at the largest size, 100 sp converted to pixels with the screen's
        // metrics, within half a pixel.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 100, activity.getResources().getDisplayMetrics()), small.getTextSize(), 0.5f);
    }

    /**
     * Clicks the text button, builds TextActivity from the intent it started, types and confirms,
     * then hands its result intent back and returns the container's newest child, which is
     * expected to be the added text.
     */
    private TextOverlayView addText(String typed) {
        activity.findViewById(R.id.textButton).performClick();
        ShadowActivity.IntentForResult toText = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), toText.intent.getComponent().getClassName());

        TextActivity textActivity = Robolectric.buildActivity(TextActivity.class, toText.intent).setup().get();
        ((EditText) textActivity.findViewById(R.id.textInput)).setText(typed);
        textActivity.findViewById(R.id.textDoneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(textActivity).getResultCode());

        shadowOf(activity).receiveResult(toText.intent, Activity.RESULT_OK, shadowOf(textActivity).getResultIntent());
        idle();
        ViewGroup container = activity.findViewById(R.id.containerLayout);
        return (TextOverlayView) container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void afterThePhotoIsDraggedTheLayersBesideItStillTakeTouches() {
        android.view.View photo = activity.findViewById(R.id.filterImageView);
        float[] centre = inWindow(photo, 0.5f, 0.5f);
        float[] middle = inWindow(activity.findViewById(R.id.canvasLayout), 0.5f, 0.5f);
        // The photo starts centred in the canvas to within a pixel; dragging it 60 pixels right
        // and down must move its translationX by 60.
        assertEquals(middle[0], centre[0], 1f);
        assertEquals(middle[1], centre[1], 1f);
        touch(MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(MotionEvent.ACTION_MOVE, centre[0] + 60, centre[1] + 60);
        touch(MotionEvent.ACTION_UP, centre[0] + 60, centre[1] + 60);
        assertEquals(60f, photo.getTranslationX(), 0.5f);

        // A sticker, centred, where it lies beside the moved photo
        activity.findViewById(R.id.stickersTabIcon).performClick();
        idle();
        clickTile(R.id.stickerRecyclerView, 2);
        ViewGroup container = activity.findViewById(R.id.containerLayout);
        StickerView sticker = (StickerView) container.getChildAt(container.getChildCount() - 1);
        // A point a fifth of the way into the sticker lies beside the moved photo; the tap must
        // reach the sticker, which the alpha bar then acts on.
        float[] beside = inWindow(sticker, 0.2f, 0.2f);
        touch(MotionEvent.ACTION_DOWN, beside[0], beside[1]);
        touch(MotionEvent.ACTION_UP, beside[0], beside[1]);
        idle();
        ((SeekBar) activity.findViewById(R.id.alphaSeekBar)).setProgress(100);
        assertEquals(100, sticker.getImageAlpha());

        // A tap near the canvas's left edge hits no layer, so the options panel is hidden.
        float[] bare = inWindow(activity.findViewById(R.id.canvasLayout), 0.05f, 0.5f);
        touch(MotionEvent.ACTION_DOWN, bare[0], bare[1]);
        touch(MotionEvent.ACTION_UP, bare[0], bare[1]);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.optionsLayout).getVisibility());

        // The badge still gets its own touch after the photo moved, and opens PremiumActivity.
        float[] badge = inWindow(activity.findViewById(R.id.watermarkLayout), 0.5f, 0.5f);
        touch(MotionEvent.ACTION_DOWN, badge[0], badge[1]);
        touch(MotionEvent.ACTION_UP, badge[0], badge[1]);
        idle();
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns a point at the given fractions of the view's size, in window coordinates, which is
     * what the decor view expects for dispatch.
     */
    private static float[] inWindow(android.view.View view, float fractionX, float fractionY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() * fractionX, at[1] + view.getHeight() * fractionY};
    }

    private void touch(int action, float x, float y) {
        // All events share down time and event time 0; only the action and position differ between
        // them.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
