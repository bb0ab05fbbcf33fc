/*
 * Hosts the screen where a cut-out foreground is placed over a new background and decorated before
 * export. At startup a random bundled background is loaded and the cut-out bitmap from
 * FeatherActivity becomes a movable, rotatable FilterImageview. The effects list then swaps the
 * background for a bundled drawable, a colour, or an image from the gallery, the camera or a
 * picker; each path resizes the image, sizes canvasLayout to it and re-places the watermark.
 * Stickers and text overlays live in stickerContainer, and touch callbacks from
 * TouchListenerBuilder and StickerView decide which panels and seek bars show. Export renders
 * canvasLayout on the main thread for a worker thread, stamps the badge unless hidden, saves a
 * JPEG and then goes through an interstitial to the share screen.
 */
package com.dorvinia.backgrounderaser;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sticker.ComponentInfo;
import sticker.StickerView;

import com.msl.textmodule.AutoResizeTextView;
import com.msl.textmodule.TextActivity;

import java.net.URL;
import java.util.concurrent.FutureTask;

import app.ads.AdsManager;
import app.image.AnalyticsHelper;
import static app.image.ImageUtils.createBadgeBitmap;
import static app.image.ImageUtils.getWindowSize;
import static app.image.ImageUtils.isImageUri;
import static app.image.ImageUtils.overlayBitmap;
import common.AnimIds;
import common.AnimatorIds;
import app.image.ColorIds2;
import app.image.DimenIds;
import app.image.DrawableIds;
import app.image.ErrorAnalyticsLogger;
import app.image.LayoutIds;
import app.image.ResourceIds;
import app.image.StringIds;
import common.StyleIds;
import app.image2.DeviceInfo;
import app.image2.ImageSaver;
import app.image2.ImageUtils;
import app.image2.WindowInsetsHelper;
import app.ui.common.AppSettings;

import text.TextInfo;
import text.TextOverlayView;

import app.common.AdPlacement;
import app.common.Messenger;

import app.callbacks.GoProListener;

import app.imagepicker.BitmapResultListener;
import app.imagepicker.PickerSettings;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AddBackgroundActivity extends AppCompatActivity implements View.OnClickListener, StickerView.Listener, TouchListenerBuilder.Callback, SeekBar.OnSeekBarChangeListener, BitmapResultListener, GoProListener {
    /**
     * Result of the most recent save. It is cleared at the start of each export and written by the
     * worker thread, then read by the dismiss listener and by onClosed, which hands its uri to the
     * share screen.
     */
    private ImageSaver.SaveResult exportResult;
    /**
     * Stack trace text of the last exception thrown during export, shown in the error dialog when
     * exportResult stays null.
     */
    private String failureMessage;
    /**
     * Set in onCreate only when the Application is a MainApplication. While it is null, premium
     * checks treat the user as non-premium, and a successful export skips the interstitial and
     * goes straight to sharing.
     */
    private MainApplication app = null;

    /**
     * False until the storage permission has been denied once; passed to PermissionDialog so the
     * first denial and later ones can be told apart.
     */
    private boolean permissionDenied = false;
    /**
     * Request code for TextActivity launches, both for new text and for editing a double-tapped
     * overlay; onActivityResult matches results against it.
     */
    int textRequestCode = 234;
    /**
     * True while the badge must be shown on screen and stamped on exports; cleared by premium
     * status or an earned reward.
     */
    boolean showWatermark = true;
    /**
     * Tells the next swapWatermarkAnimators call which pairing of animators to views to apply; it
     * flips on every call.
     */
    private boolean watermarkSwapped = false;
    /**
     * Set by a double tap so the next text result replaces the top overlay's TextInfo instead of
     * adding a new overlay. It is cleared when that result arrives or when TextActivity is
     * cancelled.
     */
    private boolean editingText = false;

    /**
     * Minimum gap in milliseconds between two accepted export taps.
     */
    private static final long BUTTON_DEBOUNCE_INTERVAL = 1500;
    private long lastClickTime = 0;
    /**
     * Builds the error dialog shown when an export fails. The close button only dismisses it. The
     * send button dismisses it and opens an email to the feedback address, whose body joins the
     * app name and version label, the given error text and the device details from DeviceInfo.
     */
    private void showShareErrorDialog(String errorMessage) {
        // Create a custom dialog
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.setContentView(LayoutIds.errorDialogLayout);
        // Cancelable, so the back key also closes the dialog without sending anything.
        dialog.setCancelable(true);

        // Get views from layout
        TextView dialogTitle = dialog.findViewById(ResourceIds.dialogTitle);
        TextView dialogMessage = dialog.findViewById(ResourceIds.dialogMessage);
        TextView dialogSendButton = dialog.findViewById(ResourceIds.dialogSendButton);
        TextView dialogCloseButton = dialog.findViewById(ResourceIds.dialogCloseButton);

        // Customize content
        Resources res = getResources();
        String title = res.getString(StringIds.errorTitle);
        dialogTitle.setText(title);

        // The visible message is built only from string resources; errorMessage goes into the
        // email body, not into the dialog.
        String message = getResources().getString(StringIds.appName) + " " + getResources().getString(StringIds.versionLabel) + ". " + getResources().getString(StringIds.feedbackPrompt);
        dialogMessage.setText(message);

        // Set button text
        dialogCloseButton.setText(res.getString(StringIds.closeLabel));
        dialogSendButton.setText(res.getString(StringIds.sendLabel));

        // Set click listeners
        dialogCloseButton.setOnClickListener(v -> dialog.dismiss());

        dialogSendButton.setOnClickListener(v -> {
            dialog.dismiss();

            // Prepare email subject and body
            String emailSubjectPrefix = getResources().getString(StringIds.emailSubjectPrefix);
            String emailSubject = emailSubjectPrefix + " V2.9.2 26";

            String errorBody = getResources().getString(StringIds.appName) + " " + getResources().getString(StringIds.versionLabel) + ".\n\n" +
                    errorMessage + "\n\n" +
                    getResources().getString(StringIds.deviceInfoLabel) + "\n" +
                    DeviceInfo.getDeviceInfo(AddBackgroundActivity.this);

            Messenger.sendEmail(
                    AddBackgroundActivity.this,
                    getString(StringIds.feedbackEmail),
                    emailSubject,
                    errorBody,
                    0
            );
        });

        // Set animation
        Window window = dialog.getWindow();
        // getWindow can return null; in that case the dialog still shows, just without the custom
        // window animation.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = StyleIds.dialogAnimation;
        }
        dialog.show();
    }

    /**
     * Debounce for the export button: a tap is accepted only if at least BUTTON_DEBOUNCE_INTERVAL
     * ms have passed since the last accepted tap. Rejected taps do not move lastClickTime. With an
     * accepted tap at 10000 ms, a tap at 11000 is dropped and a tap at 11600 is accepted.
     * elapsedRealtime keeps counting through sleep and is not changed by wall-clock edits.
     */
    private boolean isClickAllowed() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < BUTTON_DEBOUNCE_INTERVAL) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Draws the given layout and its children into a new ARGB_8888 bitmap of the layout's current
     * size, then returns the result of ImageUtils.cropBitmapTransparency on it. It must run on the
     * main thread; exportImage arranges that through a FutureTask. A layout with zero width or
     * height makes createBitmap throw, and that exception reaches the caller.
     */
    private Bitmap renderLayoutToBitmap(RelativeLayout layout) {

        Bitmap screenBitmap;
        try {
            screenBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenBitmap);
            layout.draw(canvas);
        } finally {
            layout.destroyDrawingCache();
        }

        screenBitmap = ImageUtils.cropBitmapTransparency(screenBitmap, new ErrorAnalyticsLogger());
        return screenBitmap;
    }

    //Sticker
    private final int[] stickerIds = {
            DrawableIds.sticker1,
            DrawableIds.sticker2,
            DrawableIds.sticker3,
            DrawableIds.sticker4,
            DrawableIds.sticker5,
            DrawableIds.sticker6,
            DrawableIds.sticker7,
            DrawableIds.sticker8,
            DrawableIds.sticker9,
            DrawableIds.sticker10,
            DrawableIds.sticker11,
            DrawableIds.sticker12,
            DrawableIds.sticker13,
            DrawableIds.sticker14,
            DrawableIds.sticker15,
            DrawableIds.sticker16,
            DrawableIds.sticker17,
            DrawableIds.sticker18,
            DrawableIds.sticker19,
            DrawableIds.sticker20,
            DrawableIds.sticker21,
            DrawableIds.sticker22,
            DrawableIds.sticker23,
            DrawableIds.sticker24,
            DrawableIds.sticker25,
            DrawableIds.sticker26,
            DrawableIds.sticker27,
            DrawableIds.sticker28,
            DrawableIds.sticker29,
            DrawableIds.sticker30,
            DrawableIds.sticker31,
            DrawableIds.sticker32,
            DrawableIds.sticker33,
            DrawableIds.sticker34,
            DrawableIds.sticker35,
            DrawableIds.sticker36,
            DrawableIds.sticker37,
            DrawableIds.sticker38,
            DrawableIds.sticker39,
            DrawableIds.sticker40,
            DrawableIds.sticker41,
            DrawableIds.sticker42,
            DrawableIds.sticker43,
            DrawableIds.sticker44,
            DrawableIds.sticker45,
            DrawableIds.sticker46,
            DrawableIds.sticker47,
            DrawableIds.sticker48,
            DrawableIds.sticker49,
            DrawableIds.sticker50,
            DrawableIds.sticker51,
            DrawableIds.sticker52,
            DrawableIds.sticker53,
            DrawableIds.sticker54,
            DrawableIds.sticker55,
            DrawableIds.sticker56
    };
    //
    private GestureDetector gestureDetector;


    /**
     * Shows the badge bitmap over the canvas; the same bitmap is composited onto exports while
     * showWatermark is true.
     */
    ImageView watermarkImage;
    AutoResizeTextView watermarkText;
    RelativeLayout watermarkLayout;
    /**
     * Both animator sets are reloaded on each updateWatermark call and trade targets between
     * watermarkImage and watermarkText on each swap.
     */
    private AnimatorSet watermarkImageAnimator;
    private AnimatorSet watermarkTextAnimator;
    /**
     * Badge bitmap sized from the canvas width. The same instance is shown in watermarkImage and
     * overlaid on the exported image, so it is rebuilt whenever the canvas size changes.
     */
    Bitmap watermarkBitmap;
    private ImageButton toggleButton;
    /**
     * optionsLayout holds the sticker alpha control and is shown only while a StickerView is
     * selected. toolsLayout is the foreground's tools panel, which slides in after a touch on the
     * cut-out ends.
     */
    private LinearLayout optionsLayout, toolsLayout;
    /**
     * The cut-out foreground, loaded from FeatherActivity.resultBitmap; the opacity seek bar
     * always targets this view.
     */
    private FilterImageview filterImageView;
    /**
     * photoImageView shows the background bitmap inside canvasLayout; filterPanel is the flip
     * control shown while the foreground is selected.
     */
    private ImageView photoImageView, filterPanel;
    /**
     * selectedView is the sticker last pressed, used by the alpha seek bar. selectedFilterView is
     * the foreground view whose contrast, brightness and saturation the seek bars edit.
     */
    private View selectedView, selectedFilterView;
    private RecyclerView stickerRecyclerView,effectRecyclerView;
    private StickerAdapter stickerAdapter;
    private EffectAdapter effectAdapter;
    /**
     * Colour the colour picker opens with; updated to each confirmed choice.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Bottom panel holding the effects and sticker lists, shown and hidden together with
     * toggleButton.
     */
    private RelativeLayout slideLayout;
    /**
     * Loaded once in onCreate. slideOutAnimation is shared by slideLayout and toggleButton, and
     * hideSlidePanel replaces its listener on each call.
     */
    private Animation slideInAnimation,slideOutAnimation, fadeInAnimation, fadeOutAnimation;

    /**
     * Holds stickers and text overlays; its last child is treated as the topmost text overlay when
     * editing.
     */
    private RelativeLayout stickerContainer;

    /**
     * Requests storage permission before export on versions below Android 11.
     */
    private ActivityResultLauncher permissionLauncher;
    /**
     * canvasLayout is sized to the current background and is what export renders. canvasContainer
     * is its parent, and its size bounds images from the import picker and the camera.
     */
    private RelativeLayout canvasLayout;
    private RelativeLayout canvasContainer;
    /**
     * The bitmap currently shown as background; recycled in onDestroy.
     */
    private Bitmap currentBitmap;
    /**
     * Maximum background size, computed in onCreate from the window size; used for bundled
     * backgrounds and for images from the category picker.
     */
    private int canvasWidth, canvasHeight;


    /**
     * 0 before any tab is chosen, 1 for effects, 2 for stickers; lets a repeated tap on the open
     * tab do nothing.
     */
    private int selectedTab = 0;
    /**
     * Passed to EffectAdapter. When true, applyBackgroundResource sets needsRefresh even without
     * forceRefresh.
     */
    private boolean filterFlag = true;

    private boolean needsRefresh = true;

    /**
     * Opens the system content picker for images; its result goes to loadImageFromUri.
     */
    private ActivityResultLauncher pickImageLauncher;

    /**
     * Opens PremiumActivity from the ad flow; a RESULT_OK result continues to the share screen.
     */
    private ActivityResultLauncher premiumLauncher;

    // ---------- BACKGROUND EFFECTS ---------------
    private final int[] effectIds = {
            DrawableIds.effectGallery,
            DrawableIds.effectColor,
            DrawableIds.effectCamera,
            DrawableIds.effectImport,
            DrawableIds.background1,
            DrawableIds.background2,
            DrawableIds.background3,
            DrawableIds.background4,
            DrawableIds.background5,
            DrawableIds.background6,
            DrawableIds.background7,
            DrawableIds.background8,
            DrawableIds.background9,
            DrawableIds.background10,
            DrawableIds.background11,
            DrawableIds.background12,
            DrawableIds.background13,
            DrawableIds.background14,
            DrawableIds.background15,
            DrawableIds.background16,
            DrawableIds.background17,
            DrawableIds.background18,
            DrawableIds.background19,
            DrawableIds.background20,
            DrawableIds.background21,
            DrawableIds.background22,
            DrawableIds.background23,
            DrawableIds.background24,
            DrawableIds.background25
    };

    // ---------------------------- STICKER MANAGEMENT AND GESTURE -----------------
    @Override
    public void onDelete() {

    }

    /**
     * A double tap on a text overlay reopens TextActivity with that overlay's properties, under
     * the same keys onActivityResult reads back. It also sets editingText, so the result updates
     * that overlay rather than adding a new one.
     */
    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                editingText = true; // Turn on text editing mode

                // Get highest zIndex view (the top one)
                TextOverlayView topTextView = (TextOverlayView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                // Relies on onTouchCallback having brought the touched overlay to the front, which
                // makes it the container's last child.
                TextInfo textInfo = topTextView.getTextInfo();

                // Start TextActivity with text properties
                Intent intent = new Intent(AddBackgroundActivity.this, TextActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("X", (int) textInfo.getX());
                bundle.putInt("Y", (int) textInfo.getY());
                bundle.putInt("wi", textInfo.getWidth());
                bundle.putInt("he", textInfo.getHeight());
                bundle.putString("text", textInfo.getText());
                bundle.putString("fontName", textInfo.getFontName());
                bundle.putInt("tColor", textInfo.getTextColor());
                bundle.putInt("tAlpha", textInfo.getTextAlpha());
                bundle.putInt("shadowColor", textInfo.getShadowColor());
                bundle.putInt("shadowProg", textInfo.getShadowProgress());
                bundle.putString("bgDrawable", textInfo.getBackgroundDrawable());
                bundle.putInt("bgColor", textInfo.getBackgroundColor());
                bundle.putInt("bgAlpha", textInfo.getBackgroundAlpha());
                bundle.putFloat("rotation", textInfo.getRotation());

                intent.putExtras(bundle);
                // The result comes back through onActivityResult with textRequestCode.
                startActivityForResult(intent, textRequestCode);

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });
    }


    /**
     * Logs background_export_failed with the output type plus a failure_reason such as
     * render_failed or output_not_saved.
     */
    private void logExportFailure(String reason) {
        Bundle params = createExportBundle();
        params.putString("failure_reason", reason);
        AnalyticsHelper.logEvent(
                AddBackgroundActivity.this,
                "background_export_failed",
                params
        );
    }

    /**
     * Logs background_export_success with the same output type parameter as the start event.
     */
    private void logExportSuccess() {
        AnalyticsHelper.logEvent(
                AddBackgroundActivity.this,
                "background_export_success",
                createExportBundle()
        );
    }

    /**
     * Loads the image chosen in the category picker (request code 999) off the main thread, then
     * places it as the background on the main thread, using the same sizing steps as the other
     * background sources. A modal progress dialog stays up from onPreExecute until showResult
     * runs.
     */
    private class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Written on the background thread and read in showResult after doInBackground finishes.
         */
        private String errorMessage;
        ProgressDialog progressDialog;

        /**
         * Opens the first path as a URL stream and decodes it. A null decode result sets
         * errorMessage to DecodeException. Any exception or Error, including an unparseable URL or
         * running out of memory, is caught and its text stored instead. Every failure returns
         * null.
         */
        Bitmap decodeBitmap(String... paths) {
            String path = paths[0];

            Bitmap bitmap = null;
                try (java.io.InputStream stream = new URL(path).openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap == null) {
                        errorMessage = "DecodeException";
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    errorMessage = e.toString();
                }

            return bitmap;

        }


        /**
         * Scales the decoded image to fit canvasWidth by canvasHeight, sizes canvasLayout to the
         * scaled bitmap and centres it, then rebuilds the watermark for the new size. A null
         * bitmap shows a toast with errorMessage; a null scaled bitmap changes nothing. The
         * progress dialog is dismissed in every case.
         */
        protected void showResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Bitmap scaledBitmap = null;
            if (bitmap != null) {

                scaledBitmap = ImageUtils.resizeBitmap(bitmap, canvasWidth, canvasHeight, new ErrorAnalyticsLogger());
                if (scaledBitmap != null) {
                    photoImageView.setImageBitmap(scaledBitmap);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    canvasLayout.setLayoutParams(params);
                    // Removes any colour set earlier by the colour picker, so none stays behind
                    // the image.
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                    canvasLayout.invalidate();

                    // Badge size and position depend on the canvas size, so each new background
                    // recomputes them.
                    updateWatermark(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(StringIds.exportErrorPrefix) + " " + errorMessage + ". " + getResources().getString(StringIds.tryAgainHint), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

        @Override
        protected Bitmap doInBackground(String... paths) {

            return decodeBitmap(paths);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            showResult(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground starts and not cancelable, so the user waits for the
            // decode to finish.
            progressDialog = ProgressDialog.show(AddBackgroundActivity.this, "", getString(StringIds.loadingMessage), true);
            progressDialog.setCancelable(false);
        }
    }


    /**
     * Called by StickerView when a sticker is pressed. Switching to a different view clears all
     * borders and, for a sticker, loads its alpha into alphaSeekBar. The sticker options then
     * show, and the slide, filter and tools panels close.
     */
    @Override
    public void onTouchDown(View v) {
            if(v != selectedView) {
                deselectAll();
                selectedView = v;
                if (selectedView instanceof StickerView) {
                    // setProgress fires the alpha listener, which writes the same value back to
                    // the newly selected sticker.
                    alphaSeekBar.setProgress(((StickerView) selectedView).getAlphaProg());
                }else{
                    optionsLayout.setVisibility(View.GONE);
                }

            }

        if (selectedView instanceof StickerView) {
            optionsLayout.setVisibility(View.VISIBLE);
            hideSlidePanel();
        }
        filterPanel.setVisibility(View.GONE);
        hideToolsPanel();
    }

    /**
     * Called when a touch on a view using TouchListenerBuilder ends; for the foreground, the tools
     * panel slides in.
     */
    @Override
    public void onTouchUpCallback(View v) {
        if (v instanceof FilterImageview) {
            toolsLayout.setVisibility(View.VISIBLE);
            toolsLayout.startAnimation(slideInAnimation);
        }
    }

    @Override
    public void onTouchUp(View v) {

    }


    /**
     * Called by TouchListenerBuilder when a text overlay or the foreground is touched. The view is
     * raised to the top of its parent, which lets a later double tap find a text overlay as the
     * last child. A text overlay gets its border and hides the other panels. The foreground shows
     * the filter panel and loads its stored contrast, brightness and saturation into the seek
     * bars.
     */
    @Override
    public void onTouchCallback(View v) {
        deselectAll();
        v.bringToFront();
        if (v instanceof TextOverlayView) {
            ((TextOverlayView) v).setBorderVisibility(true);
            optionsLayout.setVisibility(View.GONE);
            filterPanel.setVisibility(View.GONE);
           hideToolsPanel();
        } else {
            if (v instanceof FilterImageview) {
                FilterImageview curview = (FilterImageview) v;
                    // The seek bars are reloaded only when a different foreground view is touched
                    // or the tools panel is hidden, so repeated touches do not replay the fade.
                    if (selectedFilterView != v || toolsLayout.getVisibility() != View.VISIBLE) {
                        optionsLayout.setVisibility(View.GONE);
                        filterPanel.setVisibility(View.VISIBLE);
                        // Listeners are detached before setProgress, so loading the stored values
                        // does not call onProgressChanged and push them back through
                        // applyColorFilters.
                        contrastSeekBar.setOnSeekBarChangeListener(null);
                        brightnessSeekBar.setOnSeekBarChangeListener(null);
                        saturationSeekBar.setOnSeekBarChangeListener(null);
                        contrastSeekBar.setProgress(curview.getCoSeekVal());
                        brightnessSeekBar.setProgress(curview.getBrSeekVal());
                        saturationSeekBar.setProgress(curview.getSaSeekVal());
                        // opacitySeekBar gets this activity as its listener here, alongside the
                        // three filter bars.
                        opacitySeekBar.setOnSeekBarChangeListener(this);
                        contrastSeekBar.setOnSeekBarChangeListener(this);
                        brightnessSeekBar.setOnSeekBarChangeListener(this);
                        saturationSeekBar.setOnSeekBarChangeListener(this);
                        filterPanel.startAnimation(fadeInAnimation);
                        selectedFilterView = v;
                    }

                toolsLayout.setVisibility(View.GONE);
                if (slideLayout.getVisibility() == View.VISIBLE) {
                    hideSlidePanel();
                }
            }
        }

        // With selectedView cleared, the alpha seek bar affects no sticker until another sticker
        // is pressed.
        selectedView = null;


    }

    // Seekbar
    private SeekBar alphaSeekBar;
    /**
     * The four bars below share this activity as their listener and are handled in
     * onProgressChanged; alphaSeekBar has its own listener, set in onCreate.
     */
    private SeekBar opacitySeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar brightnessSeekBar;
    private SeekBar saturationSeekBar;


    /**
     * Sets up the window, views, launchers and listeners and computes the canvas size. It defers
     * placing the first background and the foreground until the views are attached. Any failure in
     * that deferred step shows a toast and closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, ColorIds2.navigationBarColor));

        // On Android 15 and later the layout draws edge to edge, and system bar padding is applied
        // after setContentView. Older versions get a full-screen window instead;
        // requestWindowFeature must come before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds2.statusBarColor));

            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(false);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(LayoutIds.addBackgroundLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.applySystemBarPadding(findViewById(ResourceIds.rootLayout), 15);
        }

        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        // -----------------
        // Premium
        if (app != null && app.isPremium()) {
            // Premium users start without the badge; others see it and have it stamped on exports.
            showWatermark = false;
        } else {
            showWatermark = true;
        }

        // A grant continues straight into the export. A denial shows PermissionDialog with the
        // value from before this denial, so the first denial passes false and any later one passes
        // true.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                result -> {
                    if (result) {
                        // Permission granted, proceed with export
                        exportImage();
                    } else {
                        PermissionDialog.createPermissionDialog(this, permissionLauncher, permissionDenied);
                        permissionDenied = true;
                    }
                });


        // Handles the result of PremiumActivity opened from onGoPro; success continues to sharing
        // the saved image.
        premiumLauncher = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == RESULT_OK) {
                                onClosed();
                            }
                        });


        // uri is null when the user cancels, and loadImageFromUri ignores that.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(), uri -> {
                    // called when user selects an image or cancels

                    loadImageFromUri(uri);

                });
        // -----------------
        // Animation
        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.slideIn);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.slideOut);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.fadeIn);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.fadeOut);

        // Watermark
        watermarkLayout = findViewById(ResourceIds.watermarkLayout);
        watermarkImage = findViewById(ResourceIds.watermarkImage);
        watermarkText = findViewById(ResourceIds.watermarkText);


        // Layout
        optionsLayout = findViewById(ResourceIds.optionsLayout);
        toolsLayout = findViewById(ResourceIds.toolsLayout);
        toggleButton = findViewById(ResourceIds.toggleButton);
        slideLayout = findViewById(ResourceIds.slideLayout);
        stickerContainer = findViewById(ResourceIds.containerLayout);
        filterPanel = findViewById(ResourceIds.flipButton);
        canvasLayout = findViewById(ResourceIds.canvasLayout);
        canvasContainer = findViewById(ResourceIds.canvasContainer);
        photoImageView = findViewById(ResourceIds.photoImageView);
        filterImageView = findViewById(ResourceIds.filterImageView);
        // Touching the background clears every selection and closes the sticker, filter and tools
        // panels. Returning false lets the touch continue to other handlers.
        photoImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deselectAll();
                optionsLayout.setVisibility(View.GONE);
                filterPanel.setVisibility(View.GONE);
                hideToolsPanel();
                selectedView = null;
                selectedFilterView = null;
                return false;
            }
        });
        // Consume touches so they do not reach the views below the tools panel
        toolsLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
        });

        // Sticker tiles scroll horizontally; a tap adds that drawable as a new sticker centred in
        // the container.
        stickerRecyclerView = findViewById(ResourceIds.stickerRecyclerView);
        stickerRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        stickerRecyclerView.setLayoutManager(layoutManager);
        stickerAdapter = new StickerAdapter(this, stickerIds);
        stickerRecyclerView.setAdapter(stickerAdapter);
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int stickerId) {
                // Called when a sticker item is clicked
                addSticker(stickerId);
            }
        });

        // One asset font is applied to all the screen's labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "cinzel-decorative-bold.ttf");
        ((TextView) findViewById(ResourceIds.headerTitle)).setTypeface(typeface);
        ((TextView) findViewById(ResourceIds.toolsLabel)).setTypeface(typeface);
        ((TextView) findViewById(ResourceIds.optionsLabel)).setTypeface(typeface);
        ((TextView) findViewById(ResourceIds.alphaLabel)).setTypeface(typeface);
        ((TextView) findViewById(ResourceIds.brandLabel)).setTypeface(typeface);
        ((TextView) findViewById(ResourceIds.watermarkLabel)).setTypeface(typeface);
        ((TextView) findViewById(ResourceIds.stickerLabel)).setTypeface(typeface);
        ((TextView) findViewById(ResourceIds.effectsLabel)).setTypeface(typeface);
        ((TextView) findViewById(ResourceIds.footerLabel)).setTypeface(typeface);

        Size windowSize = getWindowSize(this);
        // The canvas is the window minus 2 dp of width and 107 dp of height. The same size is
        // published to PickerSettings.sizes for the picker.
        this.canvasWidth = windowSize.getWidth() - DeviceInfo.dpToPx(this, 2);
        this.canvasHeight = windowSize.getHeight() - DeviceInfo.dpToPx(this, 107);
        PickerSettings.sizes[0] = canvasWidth; PickerSettings.sizes[1] = canvasHeight;


        // The two nested posts run the setup on later turns of the main-thread queue, after the
        // content view is attached, so canvasLayout and canvasContainer can report sizes when the
        // background is placed.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {

                canvasContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Picks one of the bundled backgrounds b1 to b25 at random.
                            // Math.random() * 25.0 lies in [0, 25), the cast gives 0 to 24, and
                            // adding 1 gives 1 to 25; for example, a random value of 0.97 gives
                            // 24.25, then 24, then b25.
                            String name = "b" + ((int) (Math.random() * 25.0) + 1);
                            // getIdentifier returns 0 when no drawable has that name.
                            int id = getResources().getIdentifier(name, "drawable", getPackageName());
                            applyBackgroundResource(id, true);
                            Bitmap resultBitmap = FeatherActivity.resultBitmap;
                            // A mutable copy of FeatherActivity.resultBitmap is handed to the
                            // foreground. If that static is null, the copy throws and the catch
                            // below closes the screen.
                            filterImageView.setOrgBit(resultBitmap.copy(resultBitmap.getConfig(), true));

                            // Set Touch listener for foreground imageview
                            filterImageView.setOnTouchListener(new TouchListenerBuilder().setMovable(true).setMinScale(0.1F).setCallback(AddBackgroundActivity.this).setRotatable(true));

                            // Simulates a tap on the effects tab icon, so the screen opens with
                            // the effects list showing.
                            findViewById(ResourceIds.effectsTabIcon).performClick();
                        }
                        catch(Exception | Error ex){
                            ex.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        });


        // --------------------
        // Top buttons
        findViewById(ResourceIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Export taps are rate limited by isClickAllowed. On Android 10 and below, when storage
        // permission is missing, the export waits for permissionLauncher's callback to start it.
        findViewById(ResourceIds.exportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check for rapid clicks
                if (!isClickAllowed()) {
                    return;
                }

                // Version-appropriate permission handling
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11+ (API 30+): no permission needed
                    exportImage();
                } else {
                    // Android 10 and below: Check write permission
                    if (ContextCompat.checkSelfPermission(AddBackgroundActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        exportImage();
                    }
                }
            }
        });
        // --------------------
        // Options SeekBar
        alphaSeekBar = findViewById(ResourceIds.alphaSeekBar);
        opacitySeekBar = findViewById(ResourceIds.opacitySeekBar);
        contrastSeekBar = findViewById(ResourceIds.contrastSeekBar);
        brightnessSeekBar = findViewById(ResourceIds.brightnessSeekBar);
        saturationSeekBar = findViewById(ResourceIds.saturationSeekBar);

        // Alpha applies only while a sticker is selected; once onTouchCallback clears
        // selectedView, this does nothing.
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Apply alpha to the selected sticker
                if ((selectedView != null) && (selectedView instanceof StickerView))
                ((StickerView) selectedView).setAlphaProg(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

       // Must run before any text overlay is created, because onActivityResult hands
       // gestureDetector to each new overlay's touch listener.
       setupGestureDetector();


        // ------------
       // Effects
       effectRecyclerView = findViewById(ResourceIds.effectRecyclerView);
       effectRecyclerView.setHasFixedSize(true);
       LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this);
       effectLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
       effectRecyclerView.setLayoutManager(effectLayoutManager);
       effectAdapter = new EffectAdapter(this, effectIds, filterFlag);
       effectRecyclerView.setAdapter(effectAdapter);
       // Effect tiles are handled by position: 0 opens the category picker, 1 the colour picker, 2
       // the camera and 3 the system image picker, in the same order as the first four entries of
       // effectIds. Later positions apply the drawable id the adapter reports.
       effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
           @Override
           public void onItemClick(int position, int resId) {

               if (position == 0) {
                   // Gallery option
                   openImagePicker();
               } else if (position == 1) {
                   // Color option
                   openColorPicker();
               } else if (position == 2) {
                   // Camera option
                   ImageUtils.captureImageFromCamera(AddBackgroundActivity.this, new ErrorAnalyticsLogger());
               } else if (position == 3) {
                   //Import
                   pickImageLauncher.launch("image/*");
               } else if (position > 3 && position < 9) {
                   //Regular
                   applyBackgroundResource(resId, true);
                   // Positions 4 to 8 always force a refresh; from position 9 on,
                   // applyBackgroundResource decides the refresh from filterFlag.
                   needsRefresh = true;
               } else {
                   //Regular
                   applyBackgroundResource(resId, false);
               }
           }
       });

    }

    //
    private void hideToolsPanel() {
        // An animation of its own, so the listener leaves the one hideSlidePanel sets on
        // slideOutAnimation in place.
        if(toolsLayout.getVisibility() == View.VISIBLE) {
            // The panel stays visible while the slide runs and becomes GONE only in
            // onAnimationEnd; if it is already hidden, nothing happens.
            Animation toolsOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.slideOut);
            toolsLayout.startAnimation(toolsOutAnimation);
            toolsOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    toolsLayout.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    private void hideSlidePanel() {
        // The listener is replaced on each call because slideOutAnimation is shared. slideLayout
        // becomes GONE only once the slide-out finishes.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
              slideLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        slideLayout.startAnimation(slideOutAnimation);
        // The same Animation instance also runs on toggleButton, so both move out together.
        toggleButton.startAnimation(slideOutAnimation);

        // rotation(180) sets an absolute angle, so repeated hides leave the button at 180 degrees;
        // showSlidePanel turns it to -360.
        toggleButton.animate().setDuration(500).rotation(180).start();

    }

    /**
     * Hides the border on every sticker and text overlay in stickerContainer and leaves other
     * child types alone. It runs before each new selection and before export, so borders are not
     * drawn into the saved image.
     */
    public void deselectAll() {
        int amountOfViews = stickerContainer.getChildCount();
        for (int index = 0; index < amountOfViews; index++) {
            View v = stickerContainer.getChildAt(index);
            if (v instanceof TextOverlayView) {
                ((TextOverlayView) v).setBorderVisibility(false);
            }
            if (v instanceof StickerView) {
                ((StickerView) v).setBorderVisibility(false);
            }
        }
    }
    /**
     * Makes slideLayout visible before starting the slide-in, so the animation has a visible view
     * to move.
     */
    private void showSlidePanel() {

        slideLayout.setVisibility(View.VISIBLE);

        slideLayout.startAnimation(slideInAnimation);
        toggleButton.startAnimation(slideInAnimation);

        toggleButton.animate().setDuration(500).rotation(-360).start();

    }

    @Override
    public void onViewUriSelected(View view, Uri uri) {

    }

    // ---------------------------- EXPORT IMAGE ----------------------------
    private Bundle createExportBundle() {
        // The single output_type value matches the .jpg name given to saved files; the start,
        // success and failure events all carry it.
        Bundle bundle = new Bundle();
        bundle.putString("output_type", "jpg");
        return bundle;
    }

    /**
     * Runs the export. Borders and the live badge view are hidden, a worker thread has the main
     * thread render the canvas, the badge bitmap is overlaid unless hidden, and the image is saved
     * as a JPEG. The worker dismisses the progress dialog. The dismiss listener then runs on the
     * main thread, logs the outcome, shows the error dialog or the interstitial, and restores the
     * badge view.
     */
    private void exportImage() {

            deselectAll();

            // Hide watermark before creating bitmap
            watermarkLayout.setVisibility(View.GONE);
            // Single-element arrays let the worker thread and the dismiss listener share results
            // while the captured local variables stay final.
            final ImageSaver.SaveResult[] saveResultHolder = new ImageSaver.SaveResult[]{null};
            // Starts as render_failed and becomes output_not_saved just before saving, so a
            // failure before that point is logged as a render failure.
            final String[] failureReasonHolder = new String[]{"render_failed"};
            // A failed export must not share the file of an earlier one
            exportResult = null;
            // Not cancelable, so the user cannot return to editing while the layout is being
            // rendered and saved.
            final ProgressDialog progressDialog = ProgressDialog.show(AddBackgroundActivity.this, "", getString(StringIds.savingMessage), true);
            progressDialog.setCancelable(false);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsHelper.logEvent(
                            AddBackgroundActivity.this,
                            "background_export_started",
                            createExportBundle()
                    );
                    try {
                        // The views are drawn on the main thread, which lays them out
                        FutureTask<Bitmap> render = new FutureTask<>(() -> renderLayoutToBitmap(canvasLayout));
                        // render.get blocks the worker until the main thread has drawn the layout.
                        // An exception in renderLayoutToBitmap surfaces here as an
                        // ExecutionException and lands in the catch.
                        runOnUiThread(render);
                        Bitmap bitmap = render.get();

                        if (showWatermark) {
                            // The badge is stamped onto the image rather than captured from the
                            // view, since watermarkLayout was hidden above.
                            bitmap = overlayBitmap(bitmap, watermarkBitmap);
                        }

                        // The current time in milliseconds gives each export a new file name.
                        String imageName = "Photo_" + System.currentTimeMillis() + ".jpg";
                        failureReasonHolder[0] = "output_not_saved";
                        exportResult = ImageSaver.saveImage(AddBackgroundActivity.this, bitmap, imageName, "Ultimate Background Eraser", new ErrorAnalyticsLogger());
                        saveResultHolder[0] = exportResult;

                        // The rendered bitmap is recycled once the save has returned.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }

                        // Keeps the progress dialog up for one more second after saving.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception exportResult stays null, cleared when this export
                        // started, and the dismiss listener reports the failure.
                        failureMessage = Log.getStackTraceString(e);
                    }
                    // Reached after both success and failure. Calling dismiss from this worker
                    // thread posts the dismissal to the dialog's main-thread handler, so the
                    // dismiss listener runs on the main thread.
                    progressDialog.dismiss();
                }
            });
            thread.start();

            // The listener is set after thread.start but still in time: the worker's dismiss is
            // posted to the main thread, which is busy running this method until the listener is
            // in place.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Analytics reads the holders: no result means a failure at the recorded stage, a
                // result without a uri means the save failed, and anything else is a success.
                if (saveResultHolder[0] == null) {
                    logExportFailure(failureReasonHolder[0]);
                } else if (saveResultHolder[0].uri == null) {
                    logExportFailure("output_not_saved");
                } else {
                    logExportSuccess();
                }


                // The user-facing path reads exportResult. A null result shows the stack trace
                // text, and a result without a uri shows the save's own message. A saved image
                // goes on to the interstitial or straight to sharing.
                if (exportResult == null) {
                    showShareErrorDialog(failureMessage);
                } else if (exportResult.uri == null) {
                    showShareErrorDialog(exportResult.message);
                } else {
                    if (app != null) {
                        // Ad value for this placement from the app's ad configuration, 0 when none
                        // is set.
                        int adValue = app.adConfig.getInt(AdPlacement.ADD_BACKGROUND_ACTIVITY_INTERSTITIAL, 0);
                        AdsManager adsManager = app.adsManager;
                        // This activity is passed as the listener, so onClosed and
                        // onGoPro can be reached from the ad flow.
                        adsManager.showInterstitial(AddBackgroundActivity.this, adValue, AddBackgroundActivity.this);
                    } else {
                        // fallback: share directly if app is null
                        onClosed();
                    }
                }
                // Show watermark after export
                if (showWatermark) {
                    // Restores the badge view hidden before rendering; premium or rewarded users
                    // keep it hidden.
                    watermarkLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Called from the ad flow. It opens PremiumActivity without the reward-video dialog; a
     * successful result reaches onClosed through premiumLauncher.
     */
    @Override
    public void onGoPro() {
        Intent goProIntent = new Intent(AddBackgroundActivity.this, PremiumActivity.class);
        goProIntent.putExtra("showRewardVideoDialog", false);
        premiumLauncher.launch(goProIntent);
    }

    /**
     * Opens the share screen for the last saved image and records which screen it came from; it
     * reads exportResult from the most recent export.
     */
    @Override
    public void onClosed() {
        Intent shareIntent = new Intent(AddBackgroundActivity.this, ShareActivity.class);
        shareIntent.setData(exportResult.uri);
        shareIntent.putExtra("from", "AddBackgroundActivity");
        startActivity(shareIntent);
    }

    /**
     * Receives camera captures through ImageUtils.processCameraResult. The bitmap is resized to
     * fit canvasContainer, shown as the background in a centred canvasLayout of its exact size,
     * and then the badge is rebuilt. A null bitmap shows an error toast.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            currentBitmap = ImageUtils.resizeBitmap(bitmap, canvasContainer.getWidth(), canvasContainer.getHeight(), new ErrorAnalyticsLogger());
            photoImageView.setImageBitmap(currentBitmap);
            // Params sized to the bitmap make canvasLayout fit the image exactly; CENTER_IN_PARENT
            // keeps it centred in canvasContainer.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            canvasLayout.setLayoutParams(params);
            canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            canvasLayout.invalidate();
            updateWatermark(currentBitmap.getWidth(), currentBitmap.getHeight());
            return;
        }
        Toast.makeText(this, getResources().getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    //END EXPORT =========================

    public void openColorPicker(){

        // Opens the colour picker at the last chosen colour. On OK, the canvas fills its parent
        // with that colour and the background image is removed; cancel leaves everything as it
        // was.
        AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(AddBackgroundActivity.this, selectedColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        canvasLayout.setBackgroundColor(color);
                        selectedColor = color;// Store the selected color
                        // MATCH_PARENT replaces the bitmap-sized params, so the colour covers the
                        // whole container.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                        canvasLayout.setLayoutParams(params);
                        photoImageView.setImageBitmap(null);
                        // Post to update watermark after layout is set
                        canvasLayout.post(new Runnable() {
                            // The new size is known only after the next layout pass, so the
                            // watermark update is posted rather than run now.
                            @Override
                            public void run() {
                                updateWatermark(canvasLayout.getWidth(), canvasLayout.getHeight());
                            }
                        });
                        needsRefresh = true;
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
        colorPickerDialog.show();
    }

    /**
     * Shared handler for the opacity, contrast, brightness and saturation bars. Opacity sets the
     * foreground's image alpha inversely, and any bar snaps to 100 near the middle. All three
     * filter values are then copied into the selected foreground view and its filters reapplied.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Safe Seekbar
        int id = seekBar.getId();

        if(id == ResourceIds.opacitySeekBar){
           // Progress 0 gives alpha 255, fully opaque, and progress 100 gives 155.
           filterImageView.setImageAlpha(255 - progress);
        }

        // Progress 98 to 102 is pulled to exactly 100. The listener is removed during setProgress,
        // so the snap does not call this method again.
        if(progress > 97 && progress < 103) { // snap to 100 near the middle
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setProgress(100);
            seekBar.setOnSeekBarChangeListener(this);
        }
        // Reads all three bars, not just the one that moved, so the view holds exactly the values
        // on screen.
        if (selectedFilterView != null) {
            ((FilterImageview) selectedFilterView).setCoSeekVal(contrastSeekBar.getProgress());
            ((FilterImageview) selectedFilterView).setBrSeekVal(brightnessSeekBar.getProgress());
            ((FilterImageview) selectedFilterView).setSaSeekVal(saturationSeekBar.getProgress());
            ((FilterImageview) selectedFilterView).applyColorFilters();
        }
    }

    //=============================== Effects ====================================
    private void loadImageFromUri(Uri selectedImageUri){
        // A null uri from a cancelled pick is ignored; a uri that isImageUri rejects shows an
        // error toast.
        if (selectedImageUri != null) {
            if (isImageUri(this, selectedImageUri)) {
                // Decodes at full size (percentage 1.0), then resizes to fit canvasContainer
                // before placing it like the other background sources.
                Bitmap bitmap = ImageUtils.getBitmapFromUriBySizePercentage(this, selectedImageUri, 1.f, new ErrorAnalyticsLogger());

                try {

                    if (bitmap != null) {
                        currentBitmap = ImageUtils.resizeBitmap(bitmap, canvasContainer.getWidth(),canvasContainer.getHeight(), new ErrorAnalyticsLogger());
                        photoImageView.setImageBitmap(currentBitmap);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        canvasLayout.setLayoutParams(params);
                        canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                        canvasLayout.invalidate();
                        updateWatermark(currentBitmap.getWidth(),currentBitmap.getHeight());
                    } else {
                        Toast.makeText(this, getResources().getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorAnalyticsLogger().onError(e, "Exception");
                }
            } else {

                Toast.makeText(getApplicationContext(), getResources().getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Styles the image category screen with the app font, then opens it with request code 999. The
     * chosen path is loaded by LoadBitmapTask in onActivityResult.
     */
    public void openImagePicker() {
        AppSettings.setBodyFontName("cinzel-decorative-bold.ttf");
        AppSettings.setTitleFontName("cinzel-decorative-bold.ttf");
        AppSettings.setEnabled(false);
        AppSettings.openCategories(AddBackgroundActivity.this, AddBackgroundActivity.this.getPackageName(), 999);
    }
    /**
     * Decodes a drawable, resizes it to fit canvasWidth by canvasHeight, shows it, sizes
     * canvasLayout to the result and centres it, then rebuilds the badge. forceRefresh or
     * filterFlag sets needsRefresh. A null pointer or out-of-memory failure retries with
     * background1 and forceRefresh set.
     */
    private void applyBackgroundResource(int resourceId,boolean forceRefresh) {
        try {
            currentBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            // Resize the bitmap to fit the canvas
            currentBitmap = ImageUtils.resizeBitmap(currentBitmap, canvasWidth, canvasHeight, new ErrorAnalyticsLogger());
            // A null result leaves the previous image showing in photoImageView.
            if (currentBitmap != null) {
                photoImageView.setImageBitmap(currentBitmap);

                // Set canvas size based on the image dimensions
                RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(
                        currentBitmap.getWidth(),
                        currentBitmap.getHeight()
                );
                canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.setLayoutParams(canvasParams);

                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                updateWatermark(currentBitmap.getWidth(),currentBitmap.getHeight());
                if(forceRefresh) {
                    needsRefresh = true;
                }else if(filterFlag){
                    needsRefresh = true;
                }
            }
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
            // Fallback to default resource
            applyBackgroundResource(DrawableIds.background1, true);
        }
    }
    /**
     * With the badge enabled, rebuilds it for the given canvas size and places it at the canvas's
     * bottom right. It then ends any running animators, starts fresh ones, and makes a tap open
     * PremiumActivity with the watermark reward dialog under request code 1928. With the badge
     * disabled, it clears animations and hides the badge.
     */
    private void updateWatermark(int canvasWidth, int canvasHeight) {
        if (showWatermark) {
            // Create badge
            watermarkBitmap = createBadgeBitmap(this, canvasWidth,1.0F);
            watermarkImage.setImageBitmap(watermarkBitmap);
            // Made visible again here, since exportImage or earlier calls may have hidden it.
            watermarkLayout.setVisibility(View.VISIBLE);
            // Position it
            positionWatermark(canvasWidth,canvasHeight);
            watermarkText.setText(getResources().getString(StringIds.watermarkHint));
            // Running sets are ended before new ones replace them, so the old and new animations
            // do not drive the same views at once.
            if (watermarkImageAnimator != null && watermarkImageAnimator.isRunning()) {
                watermarkImageAnimator.end();
            }
            if (watermarkTextAnimator != null && watermarkTextAnimator.isRunning()) {
                watermarkTextAnimator.end();
            }

            // Load and set up animations
            watermarkImageAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this,AnimatorIds.watermarkPrimary);
            watermarkTextAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this,AnimatorIds.watermarkSecondary);

            // Swap the animator targets again a second after watermarkTextAnimator ends, until the
            // watermark is hidden or the screen is destroyed
            watermarkTextAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    // new Handler() binds to the current thread's looper, which is the main thread
                    // here because animator callbacks run there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again after the delay, because the badge may have been
                            // removed or the screen closed during that second.
                            if (showWatermark && !isDestroyed()) {
                                swapWatermarkAnimators();
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            // Start the first animations
            swapWatermarkAnimators();

            watermarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result, under request code 1928, is checked in onActivityResult for
                    // premium status or an earned reward.
                    Intent intent = new Intent(AddBackgroundActivity.this, PremiumActivity.class);
                    intent.putExtra("showRewardVideoDialog", true);
                    intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);
                    startActivityForResult(intent, 1928);
                }
            });

        } else {
            // Remove watermark
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes watermarkLayout to the badge bitmap and places it one margin in from the right and
     * bottom edges of the canvas. Example: a 1000 by 800 canvas, a 300 by 100 badge and a 16 px
     * margin give x = 684 and y = 684. When the canvas is no taller than the badge, the badge sits
     * one margin from the top instead.
     */
    private void positionWatermark(int canvasWidth, int canvasHeight) {
        // Set the layout parameters for the watermark layout
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                watermarkBitmap.getWidth(),
                watermarkBitmap.getHeight()
        );
        watermarkLayout.setLayoutParams(layoutParams); // Ensure the layout is set before positioning

        // Position the watermark layout at the right of the canvas layout
        float xOffset = canvasWidth - watermarkBitmap.getWidth();

        watermarkLayout.setX(xOffset-getResources().getDimension(DimenIds.watermarkMargin));

       if(canvasHeight > watermarkBitmap.getHeight()) {
           // Align to the bottom
           watermarkLayout.setY(canvasHeight - watermarkBitmap.getHeight() - getResources().getDimension(DimenIds.watermarkMargin));
       }else{
           watermarkLayout.setY(getResources().getDimension(DimenIds.watermarkMargin));
       }

    }
    /**
     * Alternates which view each animator set drives. The first call puts the primary animator on
     * the image and the secondary on the text, the next call swaps them, and so on. It is called
     * once from updateWatermark and then a second after each end of watermarkTextAnimator.
     */
    public void swapWatermarkAnimators() {

        if (!watermarkSwapped) {
            // Current state: watermarkImageAnimator on watermarkImage, watermarkTextAnimator on watermarkText
            watermarkImageAnimator.setTarget(watermarkImage);
            watermarkTextAnimator.setTarget(watermarkText);
            watermarkImageAnimator.start();
            watermarkTextAnimator.start();
            watermarkSwapped = true;
        } else {
            // After swapping: watermarkImageAnimator on watermarkText, watermarkTextAnimator on watermarkImage
            watermarkImageAnimator.setTarget(watermarkText);
            watermarkTextAnimator.setTarget(watermarkImage);
            watermarkImageAnimator.start();
            watermarkTextAnimator.start();
            watermarkSwapped = false;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks premium status on return, so a purchase made elsewhere hides the badge and
        // keeps it off later exports.
        if (app != null && app.isPremium()) {
                watermarkLayout.clearAnimation();
                watermarkLayout.setVisibility(View.GONE);
                showWatermark = false;
        }
    }

    /**
     * Besides camera results, handles three request codes. textRequestCode adds or updates a text
     * overlay, 999 loads the image chosen in the category picker, and 1928 hides the badge after a
     * purchase or a reward. A cancelled text edit clears editingText.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever the request code. Camera captures arrive through
        // onBitmapLoaded.
        ImageUtils.processCameraResult(
                this,
                requestCode,
                resultCode,
                this,
                new ErrorAnalyticsLogger()
        );

        if (resultCode == RESULT_OK) {
            if (data != null && requestCode==textRequestCode) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // Each field falls back to a default when its key is absent; for example, the
                    // box defaults to 200 dp by 200 dp at 0, 0.
                    TextInfo textInfo = new TextInfo();
                    textInfo.setX(extras.getInt("X", 0));
                    textInfo.setY(extras.getInt("Y", 0));
                    textInfo.setWidth(extras.getInt("wi", DeviceInfo.dpToPx(this, 200)));
                    textInfo.setHeight(extras.getInt("he", DeviceInfo.dpToPx(this, 200)));
                    textInfo.setText(extras.getString("text", ""));
                    textInfo.setFontName(extras.getString("fontName", ""));
                    textInfo.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));
                    textInfo.setTextAlpha(extras.getInt("tAlpha", 100));
                    textInfo.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#7641b6")));
                    textInfo.setShadowProgress(extras.getInt("shadowProg", 5));
                    textInfo.setBackgroundColor(extras.getInt("bgColor", Color.TRANSPARENT));
                    textInfo.setBackgroundDrawable(extras.getString("bgDrawable", "0"));
                    textInfo.setBackgroundAlpha(extras.getInt("bgAlpha", 255));
                    textInfo.setRotation(extras.getFloat("rotation", 0.0F));

                    if (editingText) {


                        // Uses the same last-child lookup as onDoubleTap, so the overlay being
                        // edited must still be on top.
                        TextOverlayView topTextView = (TextOverlayView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                        topTextView.setTextInfo(textInfo);

                        editingText = false;
                    } else {
                        deselectAll();

                        // Create TextOverlayView to show text
                        TextOverlayView textOverlayView = new TextOverlayView(this);
                        // Added before setTextInfo, then given a movable touch listener with the
                        // shared gesture detector, so a double tap can reopen it for editing.
                        stickerContainer.addView(textOverlayView);
                        textOverlayView.setTextInfo(textInfo);
                        textOverlayView.setOnTouchListener(new TouchListenerBuilder()
                                .setMovable(true)
                                .setCallback(this)
                                .setGestureDetector(gestureDetector));
                    }
                }
            }

            // The path arrives as the ImagePath extra from the category picker opened by
            // openImagePicker.
            if (data != null && requestCode == 999) {

                String path = data.getStringExtra("ImagePath");
                // LoadBitmapTask opens this path as a URL.
                new LoadBitmapTask().execute(path);
            }

            if (requestCode == 1928) {
                Bundle customBundle = data.getExtras();
                // Premium status is checked first; otherwise the isGetRewarded extra from
                // PremiumActivity decides. Either way showWatermark becomes false, so later
                // exports carry no badge.
                if (app != null && app.isPremium()) {
                        showWatermark = false;
                        watermarkLayout.clearAnimation();
                        watermarkLayout.setVisibility(View.GONE);
                } else if (customBundle != null && customBundle.getBoolean("isGetRewarded", false)) {
                        // User earned a temp reward
                        showWatermark = false;
                        watermarkLayout.clearAnimation();
                        watermarkLayout.setVisibility(View.GONE);
                }
            }
        }else if (requestCode == textRequestCode) {
            // Clearing editingText here means the next new text is added as a new overlay instead
            // of overwriting the top one.
            editingText = false;
        }

    }

    @Override
    protected void onDestroy() {
        // Only the background bitmap is recycled here.
        if (currentBitmap != null) {
            currentBitmap.recycle();  // Release memory for large images
            currentBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Click handler for the tab bar, the text button, the flip button and the toggle. The effects
     * and stickers tabs switch the list shown in the slide panel and highlight their tab; the text
     * button closes the panels and opens the text editor.
     */
    @Override
    public void onClick(View v) {
        // Logic for button tab
        final int viewId = v.getId();

        if (viewId == ResourceIds.effectsTabIcon || viewId == ResourceIds.effectsTabLabel || viewId == ResourceIds.effectsTab) {

            // Tapping the effects tab while its list is already visible does nothing. The stickers
            // check below tests for anything other than GONE instead.
            if (slideLayout.getVisibility() == View.VISIBLE && selectedTab == 1) {
                return;
            }
            selectedTab = 1;
            findViewById(ResourceIds.effectsTab).setBackgroundResource(DrawableIds.tabSelected);
            findViewById(ResourceIds.stickersTab).setBackgroundResource(DrawableIds.tabNormal);
            effectRecyclerView.setVisibility(View.VISIBLE);
            stickerRecyclerView.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.GONE);
            hideToolsPanel();
            showSlidePanel();

        } else if (viewId == ResourceIds.stickersTabIcon || viewId == ResourceIds.stickersTabLabel || viewId == ResourceIds.stickersTab) {

            if (slideLayout.getVisibility() != View.GONE && selectedTab == 2) {
                return;
            }
            selectedTab = 2;
            findViewById(ResourceIds.effectsTab).setBackgroundResource(DrawableIds.tabNormal);
            findViewById(ResourceIds.stickersTab).setBackgroundResource(DrawableIds.tabSelected);
            effectRecyclerView.setVisibility(View.GONE);
            stickerRecyclerView.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.GONE);
            hideToolsPanel();
            showSlidePanel();

        } else if (viewId == ResourceIds.textButton || viewId == ResourceIds.textButtonIcon || viewId == ResourceIds.textButtonLabel) {
            filterPanel.setVisibility(View.GONE);
            toolsLayout.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.GONE);
            openTextEditor();
        } else if (viewId == ResourceIds.flipButton) {
            if (selectedFilterView != null) {
                // Mirrors the foreground horizontally by toggling rotationY: a view at -180
                // returns to 0, and any other angle goes to -180, so two taps from 0 restore the
                // original.
                float rotation = selectedFilterView.getRotationY() == -180f ? 0f : -180f;
                selectedFilterView.setRotationY(rotation);
                selectedFilterView.invalidate();
            }
        }else if(viewId == ResourceIds.toggleButton) {
            // Toggles the slide panel; opening it also closes the sticker options and the tools
            // panel.
            if (slideLayout.getVisibility() == View.VISIBLE) {
               hideSlidePanel();
            }else {
                optionsLayout.setVisibility(View.GONE);
                showSlidePanel();
               hideToolsPanel();
            }
        }


    }

    /**
     * Opens TextActivity for new text with default properties: a 200 dp box centred in
     * stickerContainer. If 100 dp is 300 px, a container 1080 px wide gives X = 540 - 300 = 240.
     */
    private void openTextEditor() {
        Intent textIntent = new Intent(AddBackgroundActivity.this, TextActivity.class);
        Bundle initialProperties = new Bundle();
        // Calculate the center coordinates for the TextActivity based on stickerContainer
        int centerX = stickerContainer.getWidth() / 2 - DeviceInfo.dpToPx(this, 100);
        int centerY = stickerContainer.getHeight() / 2 - DeviceInfo.dpToPx(this, 100);
        initialProperties.putInt("X", centerX);
        initialProperties.putInt("Y", centerY);

        initialProperties.putInt("wi", DeviceInfo.dpToPx(this, 200));
        initialProperties.putInt("he", DeviceInfo.dpToPx(this, 200));
        initialProperties.putString("text", "");
        initialProperties.putString("fontName", "");
        initialProperties.putInt("tColor", Color.WHITE);
        initialProperties.putInt("tAlpha", 100);
        initialProperties.putInt("shadowColor", Color.BLACK);
        initialProperties.putInt("shadowProg", 5);
        initialProperties.putInt("bgDrawable", 0);
        initialProperties.putInt("bgColor", Color.TRANSPARENT);
        initialProperties.putInt("bgAlpha", 255);
        initialProperties.putFloat("rotation", 0);

        textIntent.putExtras(initialProperties);
        AddBackgroundActivity.this.startActivityForResult(textIntent, textRequestCode);
    }

    /**
     * Adds a StickerView of the given drawable as a 140 dp square centred in stickerContainer,
     * offset by 70 dp (half its size). It registers this activity for the sticker's touches and
     * then clears every border, including the new sticker's.
     */
    private void addSticker(int drawableId) {
        filterPanel.setVisibility(View.GONE);
       toolsLayout.setVisibility(View.GONE); // Hide effect options

        // Describe the new sticker, centered in the container
        ComponentInfo info = new ComponentInfo();
        info.setX(stickerContainer.getWidth() / 2f - DeviceInfo.dpToPx(this, 70));
        info.setY(stickerContainer.getHeight() / 2f - DeviceInfo.dpToPx(this, 70));
        info.setWidth(DeviceInfo.dpToPx(this, 140));
        info.setHeight(DeviceInfo.dpToPx(this, 140));
        info.setRotation(0);
        info.setResId(drawableId);
        info.setType("STICKER");
        StickerView stickerView = new StickerView(this);
        stickerView.setComponentInfo(info);
        //Add it in container
        stickerContainer.addView(stickerView);
        stickerView.setStickerListener(this);
        deselectAll();

    }

}
