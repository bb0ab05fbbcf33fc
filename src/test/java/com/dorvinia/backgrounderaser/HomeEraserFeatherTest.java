/*
 * Robolectric tests that drive the app's image flow from the launcher intent: the gallery pick on
 * home, the eraser's brush and colour tools, the feather screen and PNG export. A stub server
 * starts once for the class, and its base URL is published through a system property before any
 * activity is built. The helpers open screens in order: home, then the tutorial dialog, then an
 * eraser built from the intent home recorded. They idle the main looper after each step so posted
 * work finishes before anything is asserted. Static fields on EraserActivity and FeatherActivity
 * carry bitmaps and indices from one screen to the next, and from one test to the next.
 */
package com.dorvinia.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import app.net.ServerSetting;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

/**
 * Home, eraser, feather and export, each from MainActivity as the start command opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeEraserFeatherTest {

    /**
     * Shared by every test in the class; created in startServer and stopped in stopServer.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.startDefault();
        // Set before any activity is built, so code that reads ServerSetting.PROPERTY sees the
        // stub's URL from the first screen on.
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps the stub URL from reaching other test classes that run in
        // the same JVM.
        System.clearProperty(ServerSetting.PROPERTY);
    }

    private static void idle() {
        // Runs every task queued on the main looper; under Robolectric's paused looper, posted
        // work stays pending until this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, so home starts from the same intent the launcher would
        // send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        // The screen draws its own header: no action bar above it.
        assertNull(home.getSupportActionBar());
        return home;
    }

    /** Clicks Gallery, answers the picker with uri, and returns what home started next. */
    private static Intent pick(MainActivity home, Uri uri) {
        home.findViewById(R.id.galleryButton).performClick();
        ShadowActivity shadow = shadowOf(home);
        // Taking the next started intent removes it from the queue, so the call at the end sees
        // only what the picker's result started.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The result is delivered against the same request intent, which lets the activity match
        // it to the picker call.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // Returns null when the picked content started nothing; the no-image test relies on this.
        return shadow.getNextStartedActivity();
    }

    /** Opens the bundled sample (a red disc on blue) through the first-run tutorial. */
    private static EraserActivity openSample() {
        MainActivity home = startHome();
        AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button on the first-run tutorial is what opens the bundled sample.
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric only records the start, so the recorded intent is replayed into a freshly
        // built EraserActivity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        idle();
        return eraser;
    }

    private static Bitmap shownBitmap(EraserActivity eraser) {
        // The returned bitmap is the one the tools edit in place, so a test can hold it and read
        // its pixels after a tap.
        return ((BitmapDrawable) ((ImageView) eraser.findViewById(R.id.eraserImage)).getDrawable()).getBitmap();
    }

    /** Touches the image at bitmap pixel (x, y), with the finger lifted at once. */
    private static void tap(EraserActivity eraser, int x, int y) {
        View image = eraser.findViewById(R.id.eraserImage);
        Bitmap bitmap = shownBitmap(eraser);
        // Maps bitmap coordinates to view coordinates, assuming the bitmap is drawn unscaled and
        // centred; a 300-wide view holding a 240-wide bitmap gives an offset of 30, so x = 120
        // lands at 150.
        float viewX = (image.getWidth() - bitmap.getWidth()) / 2f + x;
        float viewY = (image.getHeight() - bitmap.getHeight()) / 2f + y;
        // Down and up share one time and one position, so the gesture is a single tap with no
        // movement.
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, viewX, viewY, 0));
    }

    @Test
    public void galleryPickOpensTheEraser() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40 by 30 PNG is enough here, since the pick only needs content that decodes
            // as an image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent next = pick(startHome(), Uri.fromFile(photo));

        assertEquals(EraserActivity.class.getName(), next.getComponent().getClassName());
        // The eraser receives the picked uri unchanged as its intent data.
        assertEquals(Uri.fromFile(photo), next.getData());
    }

    @Test
    public void aPickThatIsNoImageShowsAToastInstead() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not an image".getBytes());
        }
        // Text that does not decode makes home start nothing, so pick returns null.
        assertNull(pick(startHome(), Uri.fromFile(notes)));
        assertEquals("Please pick an image file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrushErasesUnderTheFingerOnly() {
        EraserActivity eraser = openSample();
        Bitmap bitmap = shownBitmap(eraser);
        int cx = bitmap.getWidth() / 2;
        int cy = bitmap.getHeight() / 2;

        tap(eraser, cx, cy);

        assertTrue(bitmap.hasAlpha());
        // The centre pixel becomes fully transparent while a pixel near the corner stays opaque,
        // so the brush acts only near the touch point.
        assertEquals(0, Color.alpha(bitmap.getPixel(cx, cy)));
        assertEquals(255, Color.alpha(bitmap.getPixel(2, 2)));
        // The default of true makes this check fail unless opening through the tutorial actually
        // wrote false to needForTut.
        assertFalse(eraser.getSharedPreferences("MyPrefs", 0).getBoolean("needForTut", true));
    }

    @Test
    public void colourEraseClearsTheJoinedBackgroundAndKeepsTheSubject() {
        EraserActivity eraser = openSample();
        Bitmap bitmap = shownBitmap(eraser);
        // Switches to colour erase before the tap, so the tap removes a colour region instead of
        // brushing.
        eraser.findViewById(R.id.colorEraseButton).performClick();

        tap(eraser, 2, 2);

        assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)));
        // The blue corner that was tapped and the opposite corner both clear, so the erase reaches
        // the whole background joined to the touch point.
        assertEquals(0, Color.alpha(bitmap.getPixel(bitmap.getWidth() - 2, bitmap.getHeight() - 2)));
        int subject = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(255, Color.alpha(subject));
        // The red check shows the subject keeps its colour as well as its alpha.
        assertTrue(Color.red(subject) > 200);
    }

    @Test
    public void doneHandsTheCutoutToFeatherWhichOffersABackground() {
        // Set explicitly so the later assertion of 2 does not depend on which test ran first.
        EraserActivity.backgroundIndex = 1; // a static that outlives each screen (and test)
        EraserActivity eraser = openSample();
        Bitmap bitmap = shownBitmap(eraser);
        // This click advances backgroundIndex from 1 to 2, as asserted after Done.
        eraser.findViewById(R.id.backgroundButton).performClick();
        tap(eraser, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        // Done publishes the image uri and the erased bitmap through EraserActivity's statics and
        // starts FeatherActivity.
        eraser.findViewById(R.id.doneButton).performClick();

        Intent next = shadowOf(eraser).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(eraser.getIntent().getData(), EraserActivity.imageUri);
        assertEquals(2, EraserActivity.backgroundIndex);
        // The hole made by the tap is present in erasedBitmap, so feather receives the edited
        // bitmap rather than a fresh decode.
        assertEquals(0, Color.alpha(EraserActivity.erasedBitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));

        // Feather's "add background" choice hands the cutout on to AddBackgroundActivity.
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, next).setup().get();
        idle();
        feather.findViewById(R.id.doneButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.optionFirst).performClick();
        Intent addBackground = shadowOf(feather).getNextStartedActivity();
        assertEquals(AddBackgroundActivity.class.getName(), addBackground.getComponent().getClassName());
        // resultBitmap still carries the hole, so feather passes the cutout on unchanged at that
        // point.
        assertEquals(0, Color.alpha(FeatherActivity.resultBitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
    }

    @Test
    public void featherRecreatedWithNoBlurStillShowsTheEraserCutout() {
        EraserActivity eraser = openSample();
        eraser.findViewById(R.id.doneButton).performClick();
        ActivityController<FeatherActivity> feather = Robolectric.buildActivity(FeatherActivity.class,
                shadowOf(eraser).getNextStartedActivity()).setup();
        idle();

        // Both checks that follow confirm that neither the shared erasedBitmap nor the bitmap
        // shown by the rebuilt screen was recycled during the destroy.
        feather.recreate(); // as a rotation does
        idle();

        assertFalse(EraserActivity.erasedBitmap.isRecycled());
        ImageView result = feather.get().findViewById(R.id.resultImageId);
        assertFalse(((BitmapDrawable) result.getDrawable()).getBitmap().isRecycled());
    }

    /** Exports a PNG at the original size and returns what the feather screen started next. */
    private static Intent exportPng(FeatherActivity feather) throws InterruptedException {
        feather.findViewById(R.id.doneButton).performClick();
        // optionSecond picks export in the first dialog, then optionFirst picks the original size
        // in the next one.
        ShadowDialog.getLatestDialog().findViewById(R.id.optionSecond).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.optionFirst).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The save finishes off the main thread, so this polls up to 100 times at 50 ms, about
        // five seconds, idling each round so the dismissal and the next start get delivered.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        return shadowOf(feather).getNextStartedActivity();
    }

    @Test
    public void exportPngWritesTheCutout() throws Exception {
        EraserActivity eraser = openSample();
        Bitmap bitmap = shownBitmap(eraser);
        tap(eraser, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        eraser.findViewById(R.id.doneButton).performClick();
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class,
                shadowOf(eraser).getNextStartedActivity()).setup().get();
        idle();
        File saved = new File(feather.getCacheDir(), "saved.png");
        // Maps the MediaStore uri ending in /1 to a cache file, so the bytes the export writes can
        // be read back and decoded.
        shadowOf(feather.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new FileOutputStream(saved));

        Intent share = exportPng(feather);

        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("showTbg", false));
        byte[] bytes = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // 240 is the sample's width; the tapped centre (120, 160) must be transparent, and a pixel
        // near the corner must be opaque.
        assertEquals(240, png.getWidth());
        assertEquals(0, Color.alpha(png.getPixel(120, 160)));
        assertEquals(255, Color.alpha(png.getPixel(5, 5)));

        // A second export whose file cannot be opened reports the error, not the first file
        shadowOf(feather.getContentResolver()).registerOutputStreamSupplier(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), () -> {
                    throw new IllegalStateException("storage full");
                });
        // No share screen starts, and an error dialog with a feedback send button stays showing.
        assertNull(exportPng(feather));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.feedbackSend));
    }
}
