/*
 * Shows the cutout made by EraserActivity over a tiled background pattern, lets the user feather
 * its edges with a seek bar, and exports the result. The static EraserActivity.erasedBitmap,
 * imageUri and backgroundIndex feed onCreate, and resultBitmap holds what is on screen, rebuilt
 * from the cutout when the blur changes. Export goes from the done button to a format choice, then
 * a storage permission request below Android R, then a size choice, then a worker thread that
 * renders and saves at full scale. When the progress dialog closes, the result is logged and the
 * user either gets a feedback dialog or moves on to ShareActivity, through an interstitial or
 * directly.
 */
package com.dorvinia.backgrounderaser;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

import app.image.AnalyticsHelper;
import app.image.StyleIds;
import app.image.ColorIds2;
import app.image.DrawableIds;
import app.image.ErrorAnalyticsLogger;
import app.image.LayoutIds;
import app.image.ResourceIds;
import app.image.StringIds;
import app.image2.DeviceInfo;
import app.image2.ImageSaver;
import app.image2.ImageUtils;
import app.image2.WindowInsetsHelper;

import app.common.AdPlacement;
import app.common.Messenger;

import app.callbacks.GoProListener;

public class FeatherActivity extends AppCompatActivity implements GoProListener {
    /**
     * False until the first storage permission denial; each denial passes the current value to
     * PermissionDialog and then sets it, so only the first denial passes false.
     */
    private boolean permissionRationaleShown = false;
    /**
     * Launcher for PremiumActivity; a RESULT_OK return continues to ShareActivity through
     * onClosed.
     */
    private ActivityResultLauncher premiumLauncher;
    /**
     * The two permission launchers make the same request and differ only in the format their grant
     * callback selects: this one PNG, the next one JPG.
     */
    private ActivityResultLauncher storagePermissionLauncher;
    private ActivityResultLauncher jpgPermissionLauncher;
    /**
     * Stays null when the application object is not a MainApplication; a successful export then
     * skips the interstitial and goes straight to ShareActivity.
     */
    private MainApplication mainApplication = null;
    private ImageView previewView;
    private ImageView resultView;
    private RelativeLayout containerLayout;
    private int screenWidth;
    /**
     * Height of the background preview: the window height less the pixel value of 105 dp, set in
     * onCreate and used with screenWidth to size the tiled pattern.
     */
    private int previewHeight;
    /**
     * Output format for the next export; exportImage reads it when a size is picked, and onClosed
     * passes it to ShareActivity as showTbg.
     */
    private boolean exportAsPng = true;
    /**
     * Longest side in pixels of the current export, set by each exportImage call; onCreate starts
     * it at the window width.
     */
    public static int exportSize = 0;
    /**
     * The original photo decoded with its longest side at the cutout's width; applyMaskWithBlur
     * draws its colours inside the feathered shape and replaces this field with its scaled copy on
     * each call.
     */
    private Bitmap maskBitmap;
    /**
     * The bitmap on screen and the input to export: the eraser's cutout itself when the blur is 0,
     * otherwise a feathered copy. exportImage replaces it with a full-size render and then
     * rebuilds the screen version.
     */
    public static Bitmap resultBitmap;
    private SeekBar blurSeekBar;
    Typeface titleTypeface;
    private boolean initialized = false;
    /**
     * Written by the export thread and read by the dismiss listener and onClosed; exportImage
     * clears it at the start of each export, so null means nothing was saved.
     */
    private ImageSaver.SaveResult exportResult;
    /**
     * Stack trace text of the last export exception, sent in the feedback email when no save
     * result exists.
     */
    private String lastError = "";
    /**
     * Enable flags for the three size options; showBackgroundChoiceDialog sets all three true, and
     * picking an option clears its own flag.
     */
    private boolean originalSizeEnabled;
    private boolean reducedSizeEnabled;
    private boolean smallSizeEnabled;

    /**
     * Every export analytics event carries the format, "png" or "jpg", under output_type; failure
     * events add a failure_reason.
     */
    private Bundle createOutputBundle(String outputType) {
        Bundle bundle = new Bundle();
        bundle.putString("output_type", outputType);
        return bundle;
    }

    private void reportExportFailure(String outputType, String failureReason) {
        Bundle bundle = createOutputBundle(outputType);
        bundle.putString("failure_reason", failureReason);
        AnalyticsHelper.logEvent(this, "background_export_failed", bundle);
    }

    private void reportExportSuccess(String outputType) {
        AnalyticsHelper.logEvent(this, "background_export_success", createOutputBundle(outputType));
    }

    @Override
    public void onGoPro() {
        // This activity is the listener that exportImage passes to showInterstitial; a RESULT_OK
        // return from the premium screen reaches onClosed through premiumLauncher.
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", false);
        premiumLauncher.launch(intent);
    }

    @Override
    public void onClosed() {
        // Hands the saved image's URI to ShareActivity, with showTbg telling whether the export
        // kept transparency as PNG. It reads exportResult, so it expects a finished export.
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(exportResult.uri);
        intent.putExtra("from", "FeatherActivity");
        intent.putExtra("showTbg", exportAsPng);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, ColorIds2.navigationBarColor));

        // On Android 15 and later the window draws edge to edge with light status bar icons, and
        // the root view is padded for the system bars after setContentView; older versions use the
        // full-screen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds2.statusBarColor));

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(false);
        }
        else {
            // Request Full-Screen Mode before setting content view
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        setContentView(LayoutIds.activity_feather);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = findViewById(ResourceIds.rootLayout);  // Root layout in XML
            WindowInsetsHelper.applySystemBarPadding(rootView, 15);
        }

        if (getApplication() instanceof MainApplication) {
            mainApplication = (MainApplication) getApplication();
        }

        // All three launchers are registered in onCreate, because registerForActivityResult must
        // be called before the activity is started.
        premiumLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        onClosed();
                    }
                }
        );

        storagePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> {
                    if (granted) {
                        // The format flag is read only when a size option is clicked, so setting
                        // it after the dialog opens still applies to that export.
                        showSizeOptionsDialog();
                        exportAsPng = true;
                    }
                    else {
                        // A denial hands this same launcher to PermissionDialog, together with
                        // whether an earlier denial has already happened.
                        PermissionDialog.createPermissionDialog(this, storagePermissionLauncher, permissionRationaleShown);
                        permissionRationaleShown = true;
                    }
                });

        // Mirror of the PNG launcher, except that a grant selects JPG output.
        jpgPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> {
                    if (granted) {
                        showSizeOptionsDialog();
                        exportAsPng = false;
                    }
                    else {
                        PermissionDialog.createPermissionDialog(this, jpgPermissionLauncher, permissionRationaleShown);
                        permissionRationaleShown = true;
                    }
                });

        // This asset typeface styles the titles here and every dialog option built later.
        titleTypeface = Typeface.createFromAsset(getAssets(),"cinzel-decorative-bold.ttf");

        previewView = findViewById(ResourceIds.previewImageId);
        resultView = findViewById(ResourceIds.resultImageId);
        containerLayout=findViewById(ResourceIds.containerId);

        try {
            // Decodes the original photo with its longest side equal to the cutout's width, a
            // colour source on the cutout's scale. On failure the trace is printed, maskBitmap
            // stays null and resultBitmap keeps its previous value.
            maskBitmap = app.image2.ImageUtils.getBitmapFromUriByMaxDim(this, EraserActivity.imageUri, EraserActivity.erasedBitmap.getWidth(), new ErrorAnalyticsLogger());
            resultBitmap = EraserActivity.erasedBitmap;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Size windowSize = app.image.ImageUtils.getWindowSize(this);

        int screenHeight = windowSize.getHeight();
        screenWidth = windowSize.getWidth();

        float heightInDp = 105;
        float heightInPixels = DeviceInfo.dpToPx(this, heightInDp);

        previewHeight = screenHeight - (int) heightInPixels;

        exportSize = screenWidth;

        // backgroundIndex 1 to 6 picks one of six patterns; any other value, including 0, falls
        // back to the first.
        int backgroundRes = DrawableIds.backgroundPattern1;
        if (EraserActivity.backgroundIndex == 1) {
            backgroundRes = DrawableIds.backgroundPattern1;
        }
        else if (EraserActivity.backgroundIndex == 2) {
            backgroundRes = DrawableIds.backgroundPattern2;
        }
        else if (EraserActivity.backgroundIndex == 3) {
            backgroundRes = DrawableIds.backgroundPattern3;
        }
        else if (EraserActivity.backgroundIndex == 4) {
            backgroundRes = DrawableIds.backgroundPattern4;
        }
        else if (EraserActivity.backgroundIndex == 5) {
            backgroundRes = DrawableIds.backgroundPattern5;
        }
        else if (EraserActivity.backgroundIndex == 6) {
            backgroundRes = DrawableIds.backgroundPattern6;
        }

        final int drawableRes = backgroundRes;
        // Posted to the container's message queue, so the images are set after onCreate returns;
        // the tiled background is built at screenWidth by previewHeight.
        containerLayout.post(new Runnable() {
            @Override
            public void run() {
                previewView.setImageBitmap(ImageUtils.createTiledBitmap(FeatherActivity.this, drawableRes, screenWidth, previewHeight, new ErrorAnalyticsLogger()));
                resultView.setImageBitmap(resultBitmap);
            }
        });


        resultView.setOnTouchListener(new ImageTouchListener().createFor(true));

        blurSeekBar = findViewById(ResourceIds.blurSeekBarId);
        blurSeekBar.setProgress(0);
        // Only releasing the thumb recomputes the image, so a drag costs one feather pass.
        // Progress 0 shows the eraser's cutout itself, and any other value is used as the blur
        // radius and inset in pixels. Nothing happens while the cutout is null, and a failed pass
        // leaves the previous image shown.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (EraserActivity.erasedBitmap != null) {
                    if (seekBar.getProgress() == 0) {
                        resultBitmap = EraserActivity.erasedBitmap;
                        resultView.setImageBitmap(resultBitmap);
                    }
                    else {
                        try {
                            resultBitmap = applyMaskWithBlur(EraserActivity.erasedBitmap, seekBar.getProgress());
                            resultView.setImageBitmap(resultBitmap);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        View backButton = findViewById(ResourceIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View doneButton = findViewById(ResourceIds.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundChoiceDialog();
            }
        });

        TextView titleView = findViewById(ResourceIds.titleText);
        titleView.setTypeface(titleTypeface);
        TextView subtitleView = findViewById(ResourceIds.subtitleText);
        subtitleView.setTypeface(titleTypeface);
    }

    /**
     * Renders and saves on a new thread behind a progress dialog, then reacts in that dialog's
     * dismiss listener on the main thread. size is the longest side of the output in pixels. The
     * one-element arrays let the anonymous Runnable hand values to the listener, since captured
     * locals must be effectively final.
     */
    private void exportImage(final int size) {
        exportSize = size;
        exportResult = null;

        final String format = (exportAsPng ? "png" : "jpg");

        final ImageSaver.SaveResult[] result = new ImageSaver.SaveResult[]{null};
        // Names the stage at which a failure happened: render_failed until the output bitmap is
        // ready, output_not_saved once saving starts.
        final String[] failureReason = new String[]{"render_failed"};
        // The dialog can't be cancelled, so the user stays on it while the worker thread is still
        // writing resultBitmap and exportResult.
        ProgressDialog progressDialog = ProgressDialog.show(FeatherActivity.this, "", getString(StringIds.exportingMessage), true);
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsHelper.logEvent(FeatherActivity.this, "background_export_started", createOutputBundle(format));

                try {
                    String proposedName = "Photo_" + System.currentTimeMillis();
                    // Decodes the original again at the chosen size, stretches the on-screen
                    // result to exactly its dimensions and combines the two through applyMask, so
                    // the full-resolution output follows the feathered shape.
                    Bitmap origBitmap = app.image2.ImageUtils.getBitmapFromUriByMaxDim(FeatherActivity.this, EraserActivity.imageUri, size, new ErrorAnalyticsLogger());
                    resultBitmap = Bitmap.createScaledBitmap(resultBitmap, origBitmap.getWidth(), origBitmap.getHeight(), true);
                    resultBitmap = app.image2.ImageUtils.applyMask(origBitmap, resultBitmap, new ErrorAnalyticsLogger());

                    Bitmap saveBitmap;
                    String fileName;
                    if (exportAsPng) {
                        fileName = proposedName + ".png";
                        saveBitmap = resultBitmap;
                    }
                    else {
                        // JPEG has no alpha channel, so the cutout is drawn over white first; the
                        // PNG path saves resultBitmap with its transparency.
                        Bitmap bitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(resultBitmap, 0, 0, null);
                        fileName = proposedName + ".jpg";
                        saveBitmap = bitmap;
                    }

                    failureReason[0] = "output_not_saved";
                    // The dismiss listener treats a null uri in the returned result as a failed
                    // save and shows the result's message.
                    exportResult = ImageSaver.saveImage(FeatherActivity.this, saveBitmap, fileName, "Ultimate Background Eraser", new ErrorAnalyticsLogger());
                    result[0] = exportResult;

                    // resultBitmap now holds the full-size render, so it is rebuilt from the
                    // cutout at the current blur; the screen and the next export then start from
                    // the screen-scale version again.
                    if (blurSeekBar.getProgress() == 0) {
                        resultBitmap = EraserActivity.erasedBitmap;

                    }
                    else {
                        resultBitmap = applyMaskWithBlur(EraserActivity.erasedBitmap, blurSeekBar.getProgress());
                    }

                    origBitmap.recycle();
                    // Holds the progress dialog up for one more second after a successful run; an
                    // earlier exception skips this wait.
                    Thread.sleep(1000);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    lastError = Log.getStackTraceString(ex);
                }

                // Reached after the success path and after a caught exception, and dismissal
                // triggers the listener set below.
                progressDialog.dismiss();
            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // exportResult is cleared when each export starts, so both branches follow this
                // run. With no result, the feedback dialog shows the stack trace kept in
                // lastError.
                if (result[0] == null) {
                    reportExportFailure(format, failureReason[0]);
                }
                else if (result[0].uri == null) {
                    reportExportFailure(format, "output_not_saved");
                }
                else {
                    reportExportSuccess(format);
                }

                if (exportResult == null) {
                    showFeedbackDialog(lastError);
                }
                else if (exportResult.uri == null) {
                    showFeedbackDialog(exportResult.message);
                }
                else {
                    // A successful save shows the interstitial with the value adConfig holds for
                    // this placement, 0 when unset, and this activity as its listener; without a
                    // MainApplication it goes straight to ShareActivity.
                    if (mainApplication != null) {
                        mainApplication.adsManager.showInterstitial(FeatherActivity.this, mainApplication.adConfig.getInt(AdPlacement.FEATHER_ACTIVITY_INTERSTITIAL, 0), FeatherActivity.this);
                    }
                    else {
                        onClosed();
                    }
                }
            }
        });
    }

    /**
     * Reads only the photo's dimensions, then offers three sizes: the original, and 60 % and 40 %
     * of each side. Each option exports with its longer side; for 4000 x 3000 that is 4000, 2400
     * (from 2400 x 1800) or 1600 (from 1600 x 1200). If the dimensions can't be read, a toast is
     * shown and the error is logged.
     */
    private void showSizeOptionsDialog() {
        BitmapFactory.Options opts = null;
        try {
            opts = app.image2.ImageUtils.getBitmapDims(FeatherActivity.this, EraserActivity.imageUri, new ErrorAnalyticsLogger());
        }
        catch (Exception e) {
            e.printStackTrace();
            new ErrorAnalyticsLogger().onError(e, "Exception");
        }

        if (opts != null) {
            int width = opts.outWidth;
            int height = opts.outHeight;

            // The int casts truncate: a 1001 px side becomes 600 at 60 % and 400 at 40 %.
            final int reducedWidth = (int) (0.6f * width);
            final int reducedHeight = (int) (0.6f * height);
            final int smallWidth = (int) (0.4f * width);
            final int smallHeight = (int) (0.4f * height);

            final Dialog dialog = new Dialog(FeatherActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialogLayout);

            TextView originalSizeTextView = dialog.findViewById(ResourceIds.optionFirst);
            originalSizeTextView.setText(getResources().getString(StringIds.originalSizeLabel) + "\n" + width + " x " + height);
            originalSizeTextView.setTypeface(titleTypeface);
            // An enabled option dismisses the dialog before exporting, and exportImage shows its
            // own progress dialog; a disabled option gets grey styling and no click listener.
            if (originalSizeEnabled) {
                originalSizeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        exportImage(width <= height ? height : width);
                        originalSizeEnabled = false;
                    }
                });
                originalSizeTextView.setBackgroundColor(Color.TRANSPARENT);
                originalSizeTextView.setBackgroundResource(DrawableIds.optionEnabledBackground);
                originalSizeTextView.setTextColor(Color.WHITE);
            }
            else {
                originalSizeTextView.setBackgroundResource(0);
                originalSizeTextView.setBackgroundColor(Color.GRAY);
                originalSizeTextView.setTextColor(Color.parseColor("#3c000000"));
            }

            TextView reducedSizeTextView = dialog.findViewById(ResourceIds.optionSecond);
            reducedSizeTextView.setText(getResources().getString(StringIds.reducedSizeLabel) + "\n" + reducedWidth + " x " + reducedHeight);
            reducedSizeTextView.setTypeface(titleTypeface);
            if (reducedSizeEnabled) {
                reducedSizeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        exportImage(reducedWidth <= reducedHeight ? reducedHeight : reducedWidth);
                        reducedSizeEnabled = false;
                    }
                });
                reducedSizeTextView.setBackgroundColor(Color.TRANSPARENT);
                reducedSizeTextView.setBackgroundResource(DrawableIds.optionEnabledBackground);
                reducedSizeTextView.setTextColor(Color.WHITE);
            }
            else {
                reducedSizeTextView.setBackgroundResource(0);
                reducedSizeTextView.setBackgroundColor(Color.GRAY);
                reducedSizeTextView.setTextColor(Color.parseColor("#3c000000"));
            }

            TextView smallSizeTextView = dialog.findViewById(ResourceIds.optionThird);
            smallSizeTextView.setText(getResources().getString(StringIds.smallSizeLabel));
            smallSizeTextView.setTypeface(titleTypeface);
            if (smallSizeEnabled) {
                smallSizeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        exportImage(Math.max(smallWidth, smallHeight));
                        smallSizeEnabled = false;
                    }
                });
                smallSizeTextView.setBackgroundColor(Color.TRANSPARENT);
                smallSizeTextView.setBackgroundResource(DrawableIds.optionEnabledBackground);
                smallSizeTextView.setTextColor(Color.WHITE);
            }
            else {
                smallSizeTextView.setBackgroundResource(0);
                smallSizeTextView.setBackgroundColor(Color.GRAY);
                smallSizeTextView.setTextColor(Color.parseColor("#3c000000"));
            }

            // The animation style is set on the window attributes before show, so it applies to
            // this dialog's window.
            dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;

            dialog.show();
        }
        else {
            Toast.makeText(this, getResources().getString(StringIds.exportFailedMessage), Toast.LENGTH_SHORT).show();
            new ErrorAnalyticsLogger().onError(new Throwable(), "Exception");
        }
    }

    /**
     * Resets the three size flags, then offers adding a background in AddBackgroundActivity, PNG
     * export or JPG export. It reuses the size dialog's layout, so the same three option views
     * mean different things here.
     */
    private void showBackgroundChoiceDialog() {
        originalSizeEnabled = true;
        reducedSizeEnabled = true;
        smallSizeEnabled = true;

        final Dialog dialog = new Dialog(FeatherActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogLayout);

        TextView addBackgroundTextView = dialog.findViewById(ResourceIds.optionFirst);
        addBackgroundTextView.setTypeface(titleTypeface);
        addBackgroundTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(FeatherActivity.this, AddBackgroundActivity.class);
                startActivity(intent);
            }
        });

        TextView pngTextView = dialog.findViewById(ResourceIds.optionSecond);
        pngTextView.setTypeface(titleTypeface);
        pngTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                exportInFormat(true);
            }
        });

        TextView jpgTextView = dialog.findViewById(ResourceIds.optionThird);
        jpgTextView.setTypeface(titleTypeface);
        jpgTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                exportInFormat(false);
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;

        dialog.show();
    }

    /**
     * Below Android R the WRITE_EXTERNAL_STORAGE grant is checked first, and if it is missing the
     * format's own launcher asks for it and its callback opens the size dialog. From R on, the
     * size dialog opens at once.
     */
    private void exportInFormat(boolean asPng) {
        exportAsPng = asPng;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            (asPng ? storagePermissionLauncher : jpgPermissionLauncher).launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else {
            showSizeOptionsDialog();
        }
    }

    /**
     * Offers to email err, the export's stack trace or save message, together with device info to
     * the feedback address; cancel just closes the dialog.
     */
    private void showFeedbackDialog(final String err) {
        final Dialog feedbackDialog = new Dialog(FeatherActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        feedbackDialog.setContentView(LayoutIds.feedbackDialogLayout);
        feedbackDialog.setCancelable(true);

        TextView titleTextView = feedbackDialog.findViewById(ResourceIds.feedbackTitle);
        TextView bodyTextView = feedbackDialog.findViewById(ResourceIds.feedbackBody);
        TextView sendFeedbackTextView = feedbackDialog.findViewById(ResourceIds.feedbackSend);
        TextView cancelFeedbackTextView = feedbackDialog.findViewById(ResourceIds.feedbackCancel);

        Resources resources = getResources();
        titleTextView.setText(resources.getString(StringIds.feedbackTitle));
        bodyTextView.setText(getResources().getString(StringIds.thankYouPrefix) + " " + getResources().getString(StringIds.appTitle) + ". " + getResources().getString(StringIds.feedbackHint));
        cancelFeedbackTextView.setText(resources.getString(StringIds.cancelLabel));
        sendFeedbackTextView.setText(resources.getString(StringIds.sendLabel));

        cancelFeedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
            }
        });
        sendFeedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();

                String subject = getResources().getString(StringIds.appNamePrefix) + " V2.9.2 26";
                String body = getResources().getString(StringIds.thankYouPrefix) + " " + getResources().getString(StringIds.appTitle)+ ".\n\n" + err + "\n\n" + getResources().getString(StringIds.deviceInfoLabel) + "\n" + DeviceInfo.getDeviceInfo(FeatherActivity.this);
                Messenger.sendEmail(FeatherActivity.this, getString(StringIds.feedbackEmail), subject, body, 0);
            }
        });

        feedbackDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        feedbackDialog.show();
    }

    /**
     * Prepare the mask bitmap to be applied for masking
     *
     * @return the output bitmap with appropriate mask and size
     */
    public Bitmap createBlurredMask(Bitmap maskBmp, int progress) {

        // The alpha of the input is blurred with radius progress, then inset by progress pixels on
        // every side. The result is a soft-edged shape slightly smaller than the cutout. This
        // class calls it only with progress above 0.
        //this bitmap will hold our final result
        Bitmap outputBitmap = Bitmap.createBitmap(maskBmp.getWidth(), maskBmp.getHeight(), maskBmp.getConfig());
        Bitmap alphaMask = maskBmp.extractAlpha();

        //Create a new canvas on a bitmap
        Canvas canvas = new Canvas();
        canvas.setBitmap(outputBitmap);
        //Create a new paint with required effect
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(progress, BlurMaskFilter.Blur.NORMAL));

        //draw the desired paint on bitmap using created canvas
        canvas.drawBitmap(alphaMask, 0, 0, paint);

        return createInsetBitmap(outputBitmap, progress);
    }

    /**
     * Shrinks the whole bitmap by progress pixels on each side and centres it on a transparent
     * canvas of the original size. Example: 500 x 400 with progress 10 draws a 480 x 380 copy at
     * (10, 10). Both sides must be larger than 2 * progress, or createScaledBitmap rejects the
     * zero or negative size.
     */
    public Bitmap createInsetBitmap(Bitmap maskBmp, int progress) {
        //this bitmap will hold our final result
        Bitmap outputBitmap = Bitmap.createBitmap(maskBmp.getWidth(), maskBmp.getHeight(), maskBmp.getConfig());
        Bitmap maskResized = Bitmap.createScaledBitmap(maskBmp, maskBmp.getWidth() - 2 * progress , maskBmp.getHeight() - 2 * progress, true);

        //Create a new canvas on a bitmap
        Canvas canvas = new Canvas();
        canvas.setBitmap(outputBitmap);
        //draw the desired paint on bitmap using created canvas
        canvas.drawBitmap(maskResized, progress, progress, null);
        return outputBitmap;
    }

    /**
     * Feathers the edges of the given bitmap: its alpha is blurred and shrunk,
     * and the mask bitmap is drawn only inside that blurred shape.
     *
     * @param bitmap the bitmap whose shape is blurred
     * @return with the mask applied
     */
    Bitmap applyMaskWithBlur(Bitmap bitmap, int progress) {
        //creates a bitmap with specified size and configuration, if any. This is a mutable bitmap
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        //Create a scaled bitmap for the mask which fits to the size of the given bitmap.
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, bitmap.getWidth(), bitmap.getHeight(), false);

        //the blurred bitmap is a blur of the alpha of bitmap with radius specified as progress.
        Bitmap blurredMask = createBlurredMask(bitmap, progress);
        // bitmap and maskBitmap now share a size, so the SRC_IN pass below lines up pixel for
        // pixel; the blurred alpha sets how much of each photo pixel survives, which gives the
        // fade at the border.
        Canvas canvas = new Canvas();
        canvas.setBitmap(outputBitmap);
        //paint object to draw paint on the canvas
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //Step1) Use this to draw anything; here we draw the blurred mask
        canvas.drawBitmap(blurredMask, 0, 0, paint);
        //Step2) Create a PorterDuff transfer mode for Mode.SRC_IN. This represents "where the source intersects the destination"

        //Set the paint object to use this transfermode
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //Step3) drawing the mask bitmap on our canvas ...
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        //recycle the blurred mask to save memory
        blurredMask.recycle();
        //return the masked bitmap
        return outputBitmap;
    }

    @Override
    protected void onDestroy() {
        // Both fields are nulled after recycling, so any later check sees null rather than a
        // recycled bitmap. The eraser's cutout is left alone: a recreated screen shows it again.
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if (resultBitmap != null && resultBitmap != EraserActivity.erasedBitmap) {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        super.onDestroy();
    }
}
