/*
 * Shows the image whose URI arrives as the intent data, along with a rating and feedback card,
 * three option tabs and a share action. On each creation, the "feedBack" preference decides
 * whether the card or the thanks layout with its bottom banner appears; any rate or feedback tap
 * sets that flag. Sharing goes from the interstitial button to the ad manager, which continues
 * with onGoPro or onClosed. onGoPro opens the premium screen through activityLauncher, and a
 * RESULT_OK from it also ends in onClosed, which builds the share text. Two analytics flags
 * survive recreation through the saved-instance bundle, so each event is logged at most once per
 * screen.
 */
package com.dorvinia.backgrounderaser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.image.AnalyticsHelper;
import app.image.ErrorAnalyticsLogger;

import app.image2.ImageUtils;
import app.image2.WindowInsetsHelper;

import app.ads.BannerAd;
import app.ads.InHouseMoreAppsAd;

import app.common.AdPlacement;
import app.common.Messenger;

import app.callbacks.GoProListener;

/**
 * Final screen after saving: shows the saved image, a one-time rating/feedback card, three option
 * tabs, and the share flow. It implements GoProListener so the ad manager can call back into
 * onGoPro or onClosed.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener, GoProListener {
    /**
     * Passed to the feedback email chooser; onActivityResult matches on this code to swap the card
     * for the thanks layout.
     */
    private static final int FEEDBACK_CHOOSER_REQUEST_CODE = 2299;
    /**
     * Bundle keys under which the two analytics flags are saved and restored across recreation.
     */
    private static final String ANALYTICS_RATING_CARD_SHOWN = "analytics_rating_card_shown";
    private static final String ANALYTICS_RATING_COMMITTED = "analytics_rating_committed";
    /**
     * Set only from the "showTbg" extra, and only when the intent carries data. While false, no
     * checkerboard overlay is drawn.
     */
    private boolean showTransparentBg = false;

    private SubsamplingScaleImageView imageView;
    private TextView titleText, subtitleText, ratingText, backText;
    private Typeface typeface;

    LinearLayout feedbackLayout, optionsLayout;
    /**
     * The editor and the reader both point at the same preferences file. commit() writes
     * synchronously, so the flag is stored before the click handler continues.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;

    /**
     * Index i in these three arrays belongs to tab i. showPanel and highlightTab loop over them,
     * so onCreate must fill them before any tab can be clicked.
     */
    View[] optionBackgrounds = new View[3];
    RelativeLayout[] optionPanels = new RelativeLayout[3];
    TextView[] optionLabels = new TextView[3];

    private Uri imageUri;
    /**
     * Created only when the feedback flag was already set during onCreate. Every lifecycle method
     * checks it for null.
     */
    private BannerAd bannerAd = null;
    /**
     * Stays null if the application is not a MainApplication, and every ad and premium path checks
     * it before use.
     */
    private MainApplication app = null;
    private ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Becomes true once the visible rating card has been logged.
     */
    private boolean ratingCardShown;
    /**
     * Becomes true on the first rate or feedback tap; markRatingSelected reads it.
     */
    private boolean ratingCommitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Navigation bar color
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(ShareActivity.this, R.color.colorDark));
        // On this API level and newer the layout is drawn edge to edge behind the system bars. The
        // padding applied after setContentView makes up for the disabled decor fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(ShareActivity.this, R.color.colorStatusBar));
            // Dark status bar icons, light navigation bar icons
            WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
            windowInsetsControllerCompat.setAppearanceLightNavigationBars(false);
        }else {
            // Remove title bar
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Remove notification bar
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Must come after requestWindowFeature in the older-API branch, because the framework
        // rejects window features once content has been set.
        this.setContentView(R.layout.activity_share);

        // Restoring the flags stops rotation or recreation from logging the card and selection
        // events again.
        if (savedInstanceState != null) {
            ratingCardShown = savedInstanceState.getBoolean(ANALYTICS_RATING_CARD_SHOWN, false);
            ratingCommitted = savedInstanceState.getBoolean(ANALYTICS_RATING_COMMITTED, false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.applySystemBarPadding(findViewById(R.id.rootLayout), 15);
        }

        if (this.getApplication() instanceof MainApplication) {
            app = (MainApplication) this.getApplication();
        }

        // SHARE LAUNCHER INITIALIZATION
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a RESULT_OK from the premium screen continues to sharing; any other
                    // result does nothing.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        onClosed();
                    }
                });

        if (app != null) {
            InHouseMoreAppsAd.MoreAppsStyle moreAppsStyle = new InHouseMoreAppsAd.MoreAppsStyle();
            moreAppsStyle.backgroundColor = getResources().getColor(R.color.colorMoreApps);
            moreAppsStyle.fontFamily = "cinzel-decorative-bold.ttf";
            // The more-apps ad goes into the thanks layout even when that layout is hidden further
            // down.
            app.adsManager.showMoreAppsAd(this, findViewById(R.id.thanksLayout), moreAppsStyle);
        }

        imageView = findViewById(R.id.imageViewId);
        titleText = findViewById(R.id.titleTextId);
        subtitleText = findViewById(R.id.subtitleTextId);
        ratingText = findViewById(R.id.ratingTextId);
        backText = findViewById(R.id.backTextId);
        typeface = Typeface.createFromAsset(getAssets(), "cinzel-decorative-bold.ttf");
        titleText.setTypeface(typeface);
        subtitleText.setTypeface(typeface);
        ratingText.setTypeface(typeface);
        backText.setTypeface(typeface);

        findViewById(R.id.optionTab1Text).setOnClickListener(this);
        findViewById(R.id.optionTab0Text).setOnClickListener(this);
        findViewById(R.id.optionTab2Text).setOnClickListener(this);
        findViewById(R.id.optionTab1Card).setOnClickListener(this);
        findViewById(R.id.optionTab0Card).setOnClickListener(this);
        findViewById(R.id.optionTab2Card).setOnClickListener(this);

        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        optionBackgrounds[0] = findViewById(R.id.optionIcon0);
        optionBackgrounds[1] = findViewById(R.id.optionIcon1);
        optionBackgrounds[2] = findViewById(R.id.optionIcon2);

        optionLabels[0] = findViewById(R.id.optionLabel0);
        optionLabels[1] = findViewById(R.id.optionLabel1);
        optionLabels[2] = findViewById(R.id.optionLabel2);

        optionPanels[0] = findViewById(R.id.optionPanel0);
        optionPanels[1] = findViewById(R.id.optionPanel1);
        optionPanels[2] = findViewById(R.id.optionPanel2);

        findViewById(R.id.feedbackOptionA).setOnClickListener(this);
        findViewById(R.id.feedbackOptionB).setOnClickListener(this);
        findViewById(R.id.rateOption).setOnClickListener(this);

        feedbackLayout = findViewById(R.id.feedbackLayoutId);
        optionsLayout = findViewById(R.id.optionsLayoutId);
        // A user who has already rated or given feedback sees the thanks layout. Only this branch
        // creates the banner, so the card path shows no bottom banner during this instance.
        if (prefs.getBoolean("feedBack", false)) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.thanksLayout).setVisibility(View.VISIBLE);

            // Bottom banner ad
            if (app != null) {
                // Falls back to placement 0 when the config has no entry for this key.
                int bannerPlacement = app.adConfig.getInt(AdPlacement.SHARE_ACTIVITY_BOTTOM_BANNER, 0);
                bannerAd = app.adsManager.createBanner(findViewById(R.id.bannerContainer), bannerPlacement, false);
            }
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.thanksLayout).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.settingLabel1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.optionLabel1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.optionLabel0)).setTypeface(typeface);
        ((TextView) findViewById(R.id.optionLabel2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.settingLabel2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.settingLabel3)).setTypeface(typeface);
        ((TextView) findViewById(R.id.settingLabel4)).setTypeface(typeface);
        ((TextView) findViewById(R.id.settingLabel5)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(R.id.settingLabel6)).setTypeface(typeface);
        ((TextView) findViewById(R.id.settingLabel7)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(R.id.settingLabel8)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(R.id.settingLabel9)).setTypeface(typeface);
        ((TextView) findViewById(R.id.settingLabel10)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(R.id.settingLabel11)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(R.id.settingLabel12)).setTypeface(typeface);
        ((TextView) findViewById(R.id.settingLabel13)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(R.id.settingLabel14)).setTypeface(typeface, Typeface.BOLD);

        // Without intent data, imageUri stays null and the about dialog is not shown. This runs on
        // every onCreate that has data, so a recreation shows the dialog again.
        if (this.getIntent() != null && this.getIntent().getData() != null) {
            imageUri = this.getIntent().getData();
            showTransparentBg = this.getIntent().getBooleanExtra("showTbg", false);

            imageView.setImage(ImageSource.uri(imageUri));
            showAboutDialog();
        }

        if (showTransparentBg) {
            //Show transparent background
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    ImageView overlayImage = findViewById(R.id.overlayImageId);
                    int width = imageView.getWidth();
                    int height = imageView.getHeight();
                    // A view that still measures zero is skipped, so no tiled bitmap of size zero
                    // is requested.
                    if (width > 0 && height > 0) {
                        // Tiles the pattern drawable to exactly the image view's size and places
                        // it in the overlay behind or over the image.
                        overlayImage.setImageBitmap(
                                ImageUtils.createTiledBitmap(
                                        ShareActivity.this,
                                        R.drawable.transparentBgPattern,
                                        imageView.getWidth(),
                                        imageView.getHeight(),
                                        new ErrorAnalyticsLogger()));
                    }
                }
            });
        }

        // Close Button
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Home Button
        findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity,
                // finishing every activity above it and handing the intent to that instance
                // instead of making a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Interstitial Ad Button
        findViewById(R.id.interstitialButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an app object, the ad manager receives this activity as listener and
                // continues with onGoPro or onClosed. Without one, sharing starts at once.
                if (app != null) {
                    // Passing this activity as the listener lets the ad manager call back into
                    // onGoPro or onClosed. The placement falls back to 0 when no config entry
                    // exists.
                    int interstitialPlacement = app.adConfig.getInt(AdPlacement.SHARE_ACTIVITY_INTERSTITIAL, 0);
                    app.adsManager.showInterstitial(ShareActivity.this, interstitialPlacement, ShareActivity.this);
                } else {
                    onClosed();
                }
            }
        });

        // Developer Button
        findViewById(R.id.developerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the store developer-page address from the developer id string resource.
                String url = "https://play.google.com/store/apps/developer?id=" +
                        getResources().getString(R.string.developerId);
                Messenger.openUrl(ShareActivity.this, url);
            }
        });
    }

    /**
     * Tells the user where the image was saved. The text is the prefix string, the standard
     * Pictures directory name, and then the fixed folder name, joined by the ":->" separator.
     */
    private void showAboutDialog() {
        final Dialog aboutDialog = new Dialog(ShareActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        aboutDialog.setContentView(R.layout.about_layout);
        aboutDialog.setCancelable(true);

        TextView appTitle = aboutDialog.findViewById(R.id.aboutTitleView);
        TextView pathInfo = aboutDialog.findViewById(R.id.aboutPathView);
        TextView hiddenInfo = aboutDialog.findViewById(R.id.aboutHiddenView);
        TextView dialogCloseButton = aboutDialog.findViewById(R.id.aboutCloseView);

        appTitle.setText(getResources().getString(R.string.aboutTitle));
        String parentFolder = "Ultimate Background Eraser";
        pathInfo.setText(String.format("%s %s :-> %s",
                getResources().getString(R.string.aboutPathPrefix),
                Environment.DIRECTORY_PICTURES,
                parentFolder));
        dialogCloseButton.setText(getResources().getString(R.string.closeLabel));

        hiddenInfo.setVisibility(View.GONE);

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutDialog.dismiss();
            }
        });
        // A window animation is set only when the dialog has a window, which keeps it clear of a
        // null window.
        if(aboutDialog.getWindow() != null)
            aboutDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_Window_Animations;
        aboutDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both flags are written before super, so they go into the same bundle that onCreate reads
        // back.
        outState.putBoolean(ANALYTICS_RATING_CARD_SHOWN, ratingCardShown);
        outState.putBoolean(ANALYTICS_RATING_COMMITTED, ratingCommitted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logs the rating card once, when it is actually visible on screen
        if (hasFocus && !ratingCardShown
                && feedbackLayout != null
                && feedbackLayout.getVisibility() == View.VISIBLE
                && feedbackLayout.isShown()) {
            ratingCardShown = true;
            AnalyticsHelper.logEvent(ShareActivity.this, "rating_card_shown", new Bundle());
        }
    }

    /**
     * Returns true only for the first rating choice on this screen. Callers use that result so
     * that follow-up events are logged only alongside the first selection.
     */
    private boolean markRatingSelected() {
        if (ratingCommitted) {
            return false;
        }
        ratingCommitted = true;
        AnalyticsHelper.logEvent(ShareActivity.this, "rating_selected", new Bundle());
        return true;
    }

    /**
     * Returns whatever Messenger.sendEmail reports. The request code makes the chooser's return
     * reach onActivityResult.
     */
    private boolean sendFeedbackEmail() {
        return Messenger.sendEmail(
                ShareActivity.this,
                getString(R.string.feedbackEmail),
                getString(R.string.appName) + " V2.9.2 26",
                getString(R.string.feedbackChooserTitle),
                FEEDBACK_CHOOSER_REQUEST_CODE);
    }

    /**
     * Shows the panel whose view id equals panelId and hides the other two. An id that matches no
     * panel hides all three.
     */
    public void showPanel(int panelId) {
        for (RelativeLayout panel : optionPanels) {
            if (panel.getId() == panelId) {
                panel.setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the matching tab label the highlight color and resets the others to the dark color.
     */
    public void highlightTab(int highlightId) {
        for (TextView tab : optionLabels) {
            if (tab.getId() == highlightId) {
                tab.setTextColor(ContextCompat.getColor(ShareActivity.this, R.color.colorHighlight));
            } else {
                tab.setTextColor(ContextCompat.getColor(ShareActivity.this, R.color.colorDark));
            }
        }
    }

    // Opens the premium screen; sharing continues when it returns RESULT_OK
    @Override
    public void onGoPro() {
        Intent intent = new Intent(this, PremiumActivity.class);
        // Passes false for the reward-video dialog extra to the premium screen.
        intent.putExtra("showRewardVideoDialog", false);
        activityLauncher.launch(intent);
    }

    @Override
    public void onClosed() {
        String prefix = getResources().getString(R.string.shareMessagePrefix);
        String appName = getResources().getString(R.string.appName);
        String suffix = getResources().getString(R.string.shareMessageSuffix);
        // For example, the result is "<prefix> <appName> <suffix>" followed by a newline. The
        // store link is appended unless the user is premium, in which case the url is empty.
        String shareTxt = prefix + " " + appName + " " + suffix + "\n";
        boolean isPremiumUser = app != null && app.isPremiumUser();
        String url = isPremiumUser ? "" : "https://play.google.com/store/apps/details?id=" + getPackageName();
        // imageUri comes from the intent data read in onCreate.
        Messenger.shareImage(this, imageUri, getString(R.string.appName), shareTxt + url);
    }

    @Override
    protected void onActivityResult(int activityRequest, int activityResult, Intent activityIntent) {
        super.onActivityResult(activityRequest, activityResult, activityIntent);
        // Only the request code is checked, so even a cancelled chooser hides the card and shows
        // the thanks layout.
        if (activityRequest == FEEDBACK_CHOOSER_REQUEST_CODE) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.thanksLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both feedback options follow the same steps. The flag is committed before the email
        // starts, so the card stays hidden on later launches even if no email app opens.
        if (id == R.id.feedbackOptionA) {
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            boolean ratingSelectedLogged = markRatingSelected();
            // "feedback_started" is logged only when the email was launched and this tap was the
            // first rating choice.
            if (sendFeedbackEmail() && ratingSelectedLogged) {
                AnalyticsHelper.logEvent(ShareActivity.this, "feedback_started", new Bundle());
            }
        } else if (id == R.id.feedbackOptionB) {
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            boolean ratingSelectedLogged = markRatingSelected();
            if (sendFeedbackEmail() && ratingSelectedLogged) {
                AnalyticsHelper.logEvent(ShareActivity.this, "feedback_started", new Bundle());
            }
        } else if (id == R.id.rateOption) {
            // The flag is set whether or not the store opens, but the card is swapped for the
            // thanks layout only if openUrl reports success.
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            boolean ratingSelectedLogged = markRatingSelected();
            String appPackageName = this.getPackageName();
            if (Messenger.openUrl(this, "https://play.google.com/store/apps/details?id=" + appPackageName)) {
                if (ratingSelectedLogged) {
                    AnalyticsHelper.logEvent(ShareActivity.this, "rating_store_opened", new Bundle());
                }
                feedbackLayout.setVisibility(View.GONE);
                findViewById(R.id.thanksLayout).setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.optionTab1Card || id == R.id.optionTab1Text) {
            // Every tab hides optionsLayout, marks only its own icon as selected, and then updates
            // the labels and panels through the shared helpers. Here the tab at index 1 is
            // selected.
            optionsLayout.setVisibility(View.GONE);
            optionBackgrounds[0].setBackgroundResource(R.drawable.optionIcon0Normal);
            optionBackgrounds[1].setBackgroundResource(R.drawable.optionIcon1Selected);
            optionBackgrounds[2].setBackgroundResource(R.drawable.optionIcon2Normal);
            highlightTab(R.id.optionLabel1);
            showPanel(R.id.optionPanel1);
        } else if (id == R.id.optionTab0Card || id == R.id.optionTab0Text) {
            // Same steps as above, for the tab at index 0.
            optionsLayout.setVisibility(View.GONE);
            optionBackgrounds[0].setBackgroundResource(R.drawable.optionIcon0Selected);
            optionBackgrounds[1].setBackgroundResource(R.drawable.optionIcon1Normal);
            optionBackgrounds[2].setBackgroundResource(R.drawable.optionIcon2Normal);
            highlightTab(R.id.optionLabel0);
            showPanel(R.id.optionPanel0);
        } else if (id == R.id.optionTab2Card || id == R.id.optionTab2Text) {
            // Same steps as above, for the tab at index 2.
            optionsLayout.setVisibility(View.GONE);
            optionBackgrounds[0].setBackgroundResource(R.drawable.optionIcon0Normal);
            optionBackgrounds[1].setBackgroundResource(R.drawable.optionIcon1Normal);
            optionBackgrounds[2].setBackgroundResource(R.drawable.optionIcon2Selected);
            highlightTab(R.id.optionLabel2);
            showPanel(R.id.optionPanel2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused only if one was created in onCreate.
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after returning from the premium screen. A user who is now premium has the
        // banner removed, and the field is set to null so that pause and destroy skip it.
        if (app != null && app.isPremiumUser()) {
            if (bannerAd != null) {
                bannerAd.removeBanner();
                bannerAd = null;
            }
        } else if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            // Releases the banner before super.onDestroy.
            bannerAd.destroy();
        }
        if (imageUri != null) {
            imageUri = null;
        }
        super.onDestroy();
    }
}
