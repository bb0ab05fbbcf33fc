/*
 * Paywall screen that attaches a PaywallView over the application's billing bridge and returns a
 * result to its caller. It logs "paywall_viewed" at most once per activity instance, keeping that
 * flag across recreation through the saved state. Back presses, paywall errors and terms clicks
 * all go through onCloseRequested. That method either finishes with a result or, for a non-premium
 * user who arrived with "showRewardVideoDialog" set and a nonzero rewarded placement, shows a
 * dialog offering a rewarded ad. The ad callbacks record whether a reward was earned and then
 * finish, and the result intent carries that flag and the reward type back to the caller.
 */
package com.dorvinia.backgrounderaser;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.billing.PaywallView;
import app.common.AdPlacement;
import app.image.AnalyticsHelper;
import app.image.ColorIds2;
import app.image.LayoutIds;
import app.image.MailLauncher;
import app.image.MailLinks;
import app.image.ResourceIds;
import app.image.StringIds;
import app.image2.DeviceInfo;
import app.image2.WindowInsetsHelper;

import app.res.Layouts;
import app.res.PremiumViewIds;

import app.reward.AdCallback;

public class PremiumActivity extends AppCompatActivity implements AdCallback, PaywallView.PaywallCallbacks {

    private PaywallView paywall;
    private MainApplication app;
    /**
     * Kept so a previous offer can be dismissed before a new one is shown and so onDestroy can
     * dismiss it.
     */
    private Dialog rewardDialog;
    private boolean openedFromReward;
    /**
     * Set only by onRewardEarned and returned to the caller as "isGetRewarded".
     */
    private boolean rewardGranted;
    /**
     * WATERMARK by default, replaced by the intent's "rewardVideoDialogType" extra only when it
     * holds this enum.
     */
    private RewardVideoDialogType rewardType = RewardVideoDialogType.WATERMARK;
    /**
     * Stays 1 only when the billing bridge or application is missing; otherwise it is read from
     * the ad configuration with a default of 0, and 0 turns the reward offer off.
     */
    private int rewardRequestType = 1;
    /**
     * Once set by finishWithResult, later close requests return immediately.
     */
    private boolean finished;
    /**
     * Guards the single "paywall_viewed" event and is saved in the instance state.
     */
    private boolean paywallViewed;

    public enum RewardVideoDialogType {
        WATERMARK
    }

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
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        setContentView(LayoutIds.premiumLayout);
        // Restoring the flag keeps a recreated activity from logging a second paywall view.
        if (savedInstanceState != null) {
            paywallViewed = savedInstanceState.getBoolean("analytics_paywall_viewed", false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsHelper.applySystemBarPadding(findViewById(ResourceIds.rootLayout),15);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Back goes through onCloseRequested, so a reward offer can appear instead of an immediate
        // finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCloseRequested();
            }
        });

        openedFromReward = getIntent().getBooleanExtra("showRewardVideoDialog", false);
        Object rawType = getIntent().getSerializableExtra("rewardVideoDialogType");
        // A missing extra is null and fails instanceof, leaving the WATERMARK default.
        if (rawType instanceof RewardVideoDialogType) {
            rewardType = (RewardVideoDialogType) rawType;
        }

        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        if (app != null && app.billingBridge != null) {
            rewardRequestType = app.adConfig.getInt(
                    AdPlacement.PREMIUM_ACTIVITY_REWARDED,
                    0
            );

            paywall = new PaywallView(this, app.billingBridge, this);
            paywall.attach((RelativeLayout) findViewById(ResourceIds.premiumContainer));
            // Fires on every layout pass of the container; trackPaywallView returns early once it
            // has logged, or while no plan button is ready.
            findViewById(ResourceIds.premiumContainer).getViewTreeObserver().addOnGlobalLayoutListener(this::trackPaywallView);
        } else {
            // Without a billing bridge no paywall is attached, and the mail path in onPurchased
            // runs with this message in place of a product id.
            onPurchased("Billing bridge is unavailable.");
        }
    }

    /**
     * Detaches the paywall and dismisses an open reward dialog before super, so the dialog's
     * window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (paywall != null) {
            paywall.detach();
        }
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("analytics_paywall_viewed", paywallViewed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            trackPaywallView();
        }
    }

    /**
     * Logs only when all of these hold: no event logged yet, at least one plan button enabled,
     * window focus, and a visible container whose ancestors are shown too (isShown). For example,
     * while all three plan buttons are still disabled, plansReady is false and the call returns; a
     * later layout pass or focus change retries.
     */
    private void trackPaywallView() {
        View paywallRoot = findViewById(ResourceIds.premiumContainer);
        View annualPlan = findViewById(PremiumViewIds.yearlyPlanButton);
        View monthlyPlan = findViewById(PremiumViewIds.monthlyPlanButton);
        View oneTimePlan = findViewById(PremiumViewIds.lifetimePlanButton);
        boolean plansReady = (annualPlan != null && annualPlan.isEnabled())
                || (monthlyPlan != null && monthlyPlan.isEnabled())
                || (oneTimePlan != null && oneTimePlan.isEnabled());

        if (paywallViewed || !plansReady || !hasWindowFocus()) {
            return;
        }
        if (paywallRoot == null || paywallRoot.getVisibility() != View.VISIBLE || !paywallRoot.isShown()) {
            return;
        }
        paywallViewed = true;
        AnalyticsHelper.logEvent(this, "paywall_viewed", new Bundle());
    }

    /**
     * Hides the paywall, replaces any open offer and builds a styled dialog that cannot be
     * cancelled or closed by touching outside, so only its two buttons leave it.
     */
    private void showRewardOffer() {
        findViewById(ResourceIds.premiumContainer).setVisibility(View.GONE);
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }

        View content = LayoutInflater.from(this).inflate(Layouts.rewardDialog, null, false);
        TextView title = content.findViewById(PremiumViewIds.rewardTitle);
        TextView message = content.findViewById(PremiumViewIds.rewardMessage);
        TextView watchButton = content.findViewById(PremiumViewIds.rewardWatchButton);
        TextView closeButton = content.findViewById(PremiumViewIds.rewardCloseButton);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "cinzel-decorative-bold.ttf");
        title.setText(StringIds.premiumRewardTitle);
        title.setTextColor(ContextCompat.getColor(this, ColorIds2.textPrimary));
        title.setTextSize(20);
        title.setTypeface(typeface);
        message.setText(StringIds.premiumRewardMessage);
        message.setTextColor(ContextCompat.getColor(this, ColorIds2.textPrimary));
        message.setTextSize(18);
        message.setTypeface(typeface);
        watchButton.setText(StringIds.premiumRewardWatch);
        closeButton.setText(StringIds.premiumRewardClose);

        TextView[] buttons = new TextView[]{watchButton, closeButton};
        for (TextView button : buttons) {
            button.setTextColor(ContextCompat.getColor(this, ColorIds2.textPrimary));
            button.setTextSize(16);
            button.setTypeface(typeface);
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(this, ColorIds2.backgroundLight));
            background.setStroke(DeviceInfo.dpToPx(this, 1.5f), Color.GRAY);
            background.setCornerRadius(DeviceInfo.dpToPx(this, 5));
            button.setBackground(background);
            // The cast requires each button's parent in the inflated layout to supply margin
            // layout parameters.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            params.height = DeviceInfo.dpToPx(this, 30);
            params.setMargins(
                    DeviceInfo.dpToPx(this, 10),
                    DeviceInfo.dpToPx(this, 5),
                    DeviceInfo.dpToPx(this, 10),
                    DeviceInfo.dpToPx(this, 5)
            );
            button.setLayoutParams(params);
        }

        content.findViewById(PremiumViewIds.rewardHeader).setBackgroundColor(ContextCompat.getColor(this, ColorIds2.backgroundLight));
        content.findViewById(PremiumViewIds.rewardHeaderSpacer).setBackgroundColor(Color.TRANSPARENT);
        content.findViewById(PremiumViewIds.rewardFooter).setBackgroundColor(ContextCompat.getColor(this, ColorIds2.premiumDialogFooter));

        rewardDialog = new Dialog(this);
        rewardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rewardDialog.setCancelable(false);
        rewardDialog.setCanceledOnTouchOutside(false);
        rewardDialog.setContentView(content);
        // Closing the offer finishes with rewardGranted still false.
        closeButton.setOnClickListener(view -> {
            rewardDialog.dismiss();
            finishWithResult();
        });
        // The rewarded ad reports back through this activity's AdCallback methods; without an ads
        // manager the activity finishes directly.
        watchButton.setOnClickListener(view -> {
            rewardDialog.dismiss();
            if (app != null && app.adsManager != null) {
                app.adsManager.showRewardedAd(PremiumActivity.this, rewardRequestType, PremiumActivity.this);
            } else {
                finishWithResult();
            }
        });
        rewardDialog.show();
        if (rewardDialog.getWindow() != null) {
            rewardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Layout is set after show so it applies to the created window; the width is 81.5% of
            // the screen, for example 1080 px gives 880 px.
            rewardDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.815F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Only records the reward; finishing waits for onAdClosed or onAdFailed, and both return
     * rewardGranted.
     */
    @Override
    public void onRewardEarned() {
        rewardGranted = true;
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClosed() {
        finishWithResult();
    }

    @Override
    public void onAdFailed(String message) {
        finishWithResult();
    }

    /**
     * Also reached from onCreate when the billing bridge is missing, with a message string as
     * productId. The body joins a fixed string, a random hex value and the product id, and
     * everything goes to MailLauncher.sendMail with 4444.
     */
    @Override
    public void onPurchased(String productId) {
        // Subject carries app name, version name and version code
        String subject = getString(StringIds.premiumMailAppName) + " V2.9.2 26";
        String body = MailLinks.formatReport(
                getString(StringIds.premiumMailDoNotEdit),
                MailLinks.randomHex(),
                productId
        );
        MailLauncher.sendMail(this, getString(StringIds.premiumMailRecipient), subject, body, 4444);
    }

    @Override
    public void onError() {
        onCloseRequested();
    }

    @Override
    public void onTerms() {
        onCloseRequested();
    }

    @Override
    public void onBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Syncs the ads-disabled flag with premium state before deciding. A user arriving from
     * MainActivity's upgrade button has openedFromReward false, so the activity finishes at once;
     * only a non-premium user opened for a reward, with a nonzero placement, sees the offer.
     */
    private void onCloseRequested() {
        if (finished) {
            return;
        }
        if (app != null && app.adsManager != null) {
            app.adsManager.setAdsDisabled(app.isPremium());
        }
        if (app == null || app.isPremium() || !openedFromReward || rewardRequestType == 0) {
            finishWithResult();
            return;
        }
        showRewardOffer();
    }

    /**
     * Always reports RESULT_OK, even without a reward, so callers must read "isGetRewarded" to
     * learn the outcome.
     */
    private void finishWithResult() {
        finished = true;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isGetRewarded", rewardGranted);
        returnIntent.putExtra("rewardVideoDialogType", rewardType);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
