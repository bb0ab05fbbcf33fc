/*
 * Home screen of the eraser, leading to EraserActivity by three routes: a gallery pick, a camera
 * capture or a bundled sample image. onCreate styles the system bars by SDK level, sets the
 * layout, registers the GetContent picker, wires the buttons and loads a font from assets. It
 * shows a tutorial whenever the "needForTut" preference is missing or true. Gallery results arrive
 * in handleSelectedUri, while camera results come back through onActivityResult to ImageUtils,
 * which is handed this activity as its ImagePickerCallback. When the Application is a
 * MainApplication it supplies the ad configuration, a banner and the premium state, and the back
 * button opens an exit dialog.
 */
package com.dorvinia.backgrounderaser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.ads.BannerAd;
import app.image.AnalyticsHelper;
import app.image.StyleIds;
import app.image.ColorIds2;
import app.image.DrawableIds;
import app.image.ErrorAnalyticsLogger;
import app.image.LayoutIds;
import app.image.ResourceIds;
import app.image.StringIds;

import static app.image.ImageUtils.isImageUri;

import app.image2.ImageUtils;
import app.image2.WindowInsetsHelper;

import app.common.AdPlacement;
import app.common.Messenger;

import app.imagepicker.ImagePickerCallback;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ImagePickerCallback {

    /**
     * Stays null when the Application is not a MainApplication; every use in this class checks for
     * null first, so ads, privacy options and premium checks are skipped in that case.
     */
    private MainApplication app = null;
    /**
     * Created only in onCreate, and set back to null in onResume once premium is active, so the
     * later pause and destroy calls skip the removed banner.
     */
    private BannerAd bannerAd = null;
    private boolean unusedFlagN = false;
    private boolean unusedFlagP = false;

    /**
     * Kept as a field because onResume relabels it on each resume and onWindowFocusChanged checks
     * it.
     */
    private Button upgradeButton;

    /**
     * Null unless the tutorial was built; onWindowFocusChanged reads it to hold back analytics
     * while the tutorial is on screen.
     */
    private AlertDialog tutorialDialog;

    private ActivityResultLauncher<String> imagePicker;

    private Typeface typeface;
    private SharedPreferences prefs;
    /**
     * Holds the last sample Uri built by a dialog button; it is only written, and the intent gets
     * the same value.
     */
    private Uri pendingUri;

    /**
     * Result callback of the GetContent launcher. A null Uri, which the picker returns when the
     * user backs out, does nothing. A non-image Uri shows a toast, and an exception from
     * startActivity is logged and swallowed, so the home screen stays open.
     */
    private void handleSelectedUri(Uri uri) {
        if (uri != null) {
            if (isImageUri(this, uri)) {
                try {
                    Intent intent = new Intent(this, EraserActivity.class);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    new ErrorAnalyticsLogger().onError(e, "Exception");
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(StringIds.notAnImage), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by ImageUtils with the picked or captured Uri. Unlike handleSelectedUri it runs no
     * isImageUri check, and a null Uri shows the not-an-image toast instead of being ignored.
     */
    @Override
    public void onImagePicked(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(this, EraserActivity.class);
            intent.setData(uri);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(StringIds.notAnImage), Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both processors with this activity as the callback. The camera
        // processor gets no data intent, and the PremiumActivity result started with request 1111
        // also lands here, where only these two calls see it.
        ImageUtils.processCameraResult(
                this,
                requestCode,
                resultCode,
                this,
                new ErrorAnalyticsLogger()
        );

        ImageUtils.processGalleryResult(
                this,
                requestCode,
                resultCode,
                data,
                this,
                new ErrorAnalyticsLogger()
        );
    }

    /**
     * Dispatches on the clicked view's id through an if chain; ids other than the three buttons
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.galleryButton) {

            imagePicker.launch("image/*");
        } else if (view.getId() == ResourceIds.cameraButton) {

            ImageUtils.captureImageFromCamera(
                    this,
                    new ErrorAnalyticsLogger()
            );
        } else if (view.getId() == ResourceIds.helpButton) {
            AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog).setTitle(getResources().getString(StringIds.helpTitle)).
                    setIcon(DrawableIds.helpIcon).setMessage(getResources().getString(StringIds.helpMessage))
                    .setPositiveButton(getResources().getString(StringIds.helpOpenSample), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Reset stored preferences and open the bundled image in the eraser
                            SharedPreferences.Editor editor = prefs.edit();
                            // Clearing wipes every key in "MyPrefs", including "needForTut", so
                            // getBoolean falls back to its default of true and the tutorial shows
                            // again on the next onCreate.
                            editor.clear();
                            editor.apply();

                            // Builds an android.resource Uri from the package name and the
                            // drawable's resource id, so EraserActivity can open the bundled image
                            // like any picked one.
                            pendingUri = Uri.parse("android.resource://com.dorvinia.backgrounderaser/" + DrawableIds.sampleImage);
                            Intent intent = new Intent(MainActivity.this, EraserActivity.class);
                            intent.setData(pendingUri);
                            startActivity(intent);
                        }
                    }).setNegativeButton(getResources().getString(StringIds.helpCancel), null).create();
            if(dialog != null) {
                if(dialog.getWindow() != null) {
                    // Set before show so the custom animation style applies when the dialog
                    // appears.
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
                }
                dialog.show();
            }
        }
    }



    /**
     * Order matters: the window feature and flags must be requested before setContentView, and the
     * picker must be registered here, before the activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        window.setNavigationBarColor(
                androidx.core.content.ContextCompat.getColor(
                        this,
                        ColorIds2.navigationBarColor
                )
        );

        // On API 35 and above the window is drawn edge to edge with light status bar icons and
        // dark navigation icons; the matching padding is applied after the layout is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(
                    androidx.core.content.ContextCompat.getColor(
                            this,
                            ColorIds2.backgroundLight
                    )
            );

            WindowInsetsControllerCompat insetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());

            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(false);
        } else {
            // Older versions go without a title bar and full screen; requestWindowFeature throws
            // if it runs after setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(LayoutIds.mainLayout);
        // The callback is enabled from the start, so back never finishes the activity directly;
        // only the exit dialog's exit button does.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Pads the root layout for the system bars, which draw over the content once decor
            // fitting is off.
            WindowInsetsHelper.applySystemBarPadding(findViewById(ResourceIds.rootLayout), 15);
        }

        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        if(app != null) {
            // Reads the banner slot for this placement from the ad configuration, falling back to
            // 0 when it is absent.
            int bannerAdNum = app.adConfig.getInt(AdPlacement.MAIN_ACTIVITY_TOP_BANNER, 0);
            bannerAd = app.adsManager.createBanner((ViewGroup) findViewById(ResourceIds.mainBanner), bannerAdNum, true);
        }

        imagePicker = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> handleSelectedUri(uri)
        );

        findViewById(ResourceIds.cameraButton).setOnClickListener(this);

        findViewById(ResourceIds.galleryButton).setOnClickListener(this);

        findViewById(ResourceIds.helpButton).setOnClickListener(this);

        // createFromAsset throws a RuntimeException if the font file is missing from assets; the
        // same typeface is reused by the exit dialog.
        typeface = Typeface.createFromAsset(
                this.getAssets(),
                "cinzel-decorative-bold.ttf");

        ((TextView) findViewById(ResourceIds.homeTitle)).setTypeface(typeface);

        upgradeButton = findViewById(ResourceIds.upgradeButton);
        upgradeButton.setTypeface(typeface);

        ((TextView) findViewById(ResourceIds.versionText)).setTypeface(typeface);

        ((TextView) findViewById(ResourceIds.versionText)).setText(String.format("V%s", "2.9.2"));

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // The default of true makes a first launch show the tutorial; nothing in this class sets
        // the key to false.
        if (prefs.getBoolean("needForTut", true)) {
            // Not cancelable and given only a positive button, so the dialog is left only by
            // opening the sample image in EraserActivity.
            AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog).setTitle(getResources().getString(StringIds.tutorialTitle)).
                    setMessage(getResources().getString(StringIds.tutorialMessage)).setCancelable(false).
                    setPositiveButton(getResources().getString(StringIds.tutorialStart), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //EXECUTES WHEN THE BUTTON IS CLICKED:
                            pendingUri = Uri.parse("android.resource://com.dorvinia.backgrounderaser/" + DrawableIds.sampleImage);
                            Intent intent = new Intent(MainActivity.this, EraserActivity.class);
                            intent.setData(pendingUri);
                            startActivity(intent);
                        }
                    }).create();

            // Stored before show so onWindowFocusChanged can see whether it is still showing.
            tutorialDialog = dialog;
            if(dialog != null) {
                if(dialog.getWindow() != null) {
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
                }
                dialog.show();
            }
        }

        // Privacy options open only when the application exists and the ads manager can request
        // ads; the return skips the fallback message shown in every other case.
        findViewById(ResourceIds.privacyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(app != null) {
                    if(app.adsManager.canRequestAds()) {

                        app.adsManager.showPrivacyOptions(MainActivity.this);
                        return;

                    }
                }
                String message = getResources().getString(StringIds.privacyUnavailable);
                Messenger.show(MainActivity.this, message);
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
                // With this extra false, PremiumActivity's close handling finishes at once and
                // never offers a rewarded ad.
                intent.putExtra("showRewardVideoDialog", false);
                startActivityForResult(intent, 1111);
            }
        });

        // For non-premium users the consent form is loaded, and the button is relabelled to
        // privacy options if ads can already be requested at this point.
        if(app != null && !app.isPremium()) {
            app.adsManager.loadConsentForm(this);
            if(app.adsManager.canRequestAds()) {
                ((TextView) findViewById(ResourceIds.privacyButton)).setText(StringIds.privacyOptions);
            }
        }

    }

    /**
     * Releases the banner's resources; bannerAd is null when no application was found or premium
     * removed it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Premium is checked on every resume, so returning from PremiumActivity after a purchase
     * removes the banner at once; otherwise a paused banner is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(app != null && app.isPremium()) {
            if(bannerAd != null) {
                bannerAd.removeBanner();
                bannerAd = null;
            }
        } else {
            if(bannerAd != null) {
                bannerAd.resume();
            }
        }

        if (app != null && app.isPremium()) {

            upgradeButton.setText(getResources().getString(StringIds.premiumActive));
        } else {

            upgradeButton.setText(getResources().getString(StringIds.upgradeLabel));
        }
    }

    /**
     * Logs the first meaningful screen on each focus gain in which the tutorial is not showing and
     * the main buttons exist; this method keeps no flag of its own.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (tutorialDialog == null || !tutorialDialog.isShowing()) {
                if (
                        findViewById(ResourceIds.cameraButton) != null &&
                                findViewById(ResourceIds.galleryButton) != null &&
                                findViewById(ResourceIds.helpButton) != null &&
                                upgradeButton != null
                ) {
                    AnalyticsHelper.logFirstMeaningfulScreen(this);
                }
            }
        }
    }

    /**
     * Relies on onCreate having set typeface. The ad is loaded inside a try, so an ad failure
     * still lets the dialog appear.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, StyleIds.exitDialogTheme);
        dialog.setContentView(LayoutIds.exitDialogLayout);
        dialog.setCancelable(true);

        try {

            if (app != null) {
                int nativeAdNum;
                nativeAdNum = app.adConfig.getInt(AdPlacement.MAIN_ACTIVITY_NATIVE, 0);

                app.adsManager.showInlineAd((ViewGroup) dialog.findViewById(ResourceIds.exitAdContainer), nativeAdNum, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



        ((TextView) dialog.findViewById(ResourceIds.exitTitle)).setTypeface(typeface);
        ((TextView) dialog.findViewById(ResourceIds.exitMessage)).setTypeface(typeface);
        ((Button) dialog.findViewById(ResourceIds.exitButton)).setTypeface(typeface);
        ((Button) dialog.findViewById(ResourceIds.cancelExitButton)).setTypeface(typeface);

        dialog.findViewById(ResourceIds.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MainActivity.this.finish();
                // Ends the whole process after finishing, not just this activity.
                System.exit(0);
            }
        });

        dialog.findViewById(ResourceIds.cancelExitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
