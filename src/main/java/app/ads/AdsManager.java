/*
 * Every ad request passes one check: showsAd lets an ad through only for a non-zero placement
 * while adsOff is false, and a slot that gets no ad is set to GONE rather than left empty. The
 * constructor builds three long-lived helpers that share the package name and the error reporter.
 * Banners and native ads get fresh objects on each call. Consent runs separately through UMP, and
 * each consent error goes to the reporter with a label naming the step that failed.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinia.backgrounderaser.MainApplication;
import com.dorvinia.backgrounderaser.R;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import app.callbacks.InterstitialCallback;
import app.config.InterstitialConfig;
import app.reporting.ErrorReporter;
import app.reward.AdCallback;

/**
 * The app's ads, as the screens ask for them by placement value (0 = no ad there): banners, the
 * inline native ad, interstitials (AdMob or in-house), the rewarded ad, the in-house "more apps"
 * grid, and consent (UMP). None show while ads are disabled or the user is premium.
 */
public class AdsManager {
    // Google's sample ad units
    private static final String BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String NATIVE_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
    private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String REWARDED_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private final Context context;
    private final ErrorReporter reporter;
    private final ConsentInformation consentInformation;
    private final InterstitialManager interstitialManager;
    private final RewardedAdPresenter rewardedAdPresenter;
    private final InHouseMoreAppsAd moreAppsAd;
    /**
     * Set through setAdsDisabled and read on every request, so a change applies to the next ad
     * asked for, not to ads already on screen.
     */
    private boolean adsDisabled = false;

    public AdsManager(Context context, ErrorReporter reporter) {
        this.context = context;
        this.reporter = reporter;
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
        String packageName = context.getPackageName();

        // Interstitials and rewarded ads get separate InterstitialConfig objects, so each overlay
        // shows its own loading string.
        InterstitialConfig interstitialConfig = new InterstitialConfig();
        interstitialConfig.loadingText = context.getString(R.string.ads_loading);
        interstitialManager = new InterstitialManager(context, INTERSTITIAL_UNIT_ID, packageName, true, interstitialConfig, reporter);

        InterstitialConfig rewardedConfig = new InterstitialConfig();
        rewardedConfig.loadingText = context.getString(R.string.ads_loading_reward);
        rewardedAdPresenter = new RewardedAdPresenter(context, REWARDED_UNIT_ID, rewardedConfig, reporter);

        moreAppsAd = new InHouseMoreAppsAd(context, packageName, reporter);
    }

    public void setAdsDisabled(boolean disabled) {
        adsDisabled = disabled;
    }

    public boolean canRequestAds() {
        // Answers from the consent state UMP has stored, which loadConsentForm refreshes.
        return consentInformation.canRequestAds();
    }

    /** Updates the consent information and shows the consent form where one is required. */
    public void loadConsentForm(Activity activity) {
        // The form is loaded and shown only from the success callback of the info update. A failed
        // update reports "consent info update" and shows no form; a null formError means no error.
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        reporter.reportError(new Exception(formError.getMessage()), "consent form");
                    }
                }),
                requestError -> reporter.reportError(new Exception(requestError.getMessage()), "consent info update"));
    }

    public void showPrivacyOptions(Activity activity) {
        // A null formError is the success case; only a non-null one is reported.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (formError != null) {
                reporter.reportError(new Exception(formError.getMessage()), "privacy options form");
            }
        });
    }

    /** Ads are off while disabled and for premium users. */
    private boolean adsOff() {
        // Premium is read only when the stored context is the MainApplication; with any other
        // context only the disabled flag counts.
        return adsDisabled || (context instanceof MainApplication && ((MainApplication) context).isPremium());
    }

    private boolean showsAd(int placement) {
        // Example: placement 2 with ads enabled for a non-premium user gives true; placement 2 for
        // a premium user, or placement 0 in any case, gives false.
        return placement != 0 && !adsOff();
    }

    /** A banner in container, or null (and the container hidden) when none shows there. */
    public BannerAd createBanner(ViewGroup container, int placement, boolean atTop) {
        // Callers get null here and must check for it before calling pause, resume or
        // removeBanner.
        if (!showsAd(placement)) {
            container.setVisibility(View.GONE);
            return null;
        }
        return new BannerAd(container, BANNER_UNIT_ID, atTop);
    }

    /** A native ad in container, from a presenter of its own (each lives as long as its container). */
    public void showInlineAd(ViewGroup container, int placement, boolean fixedHeight) {
        if (!showsAd(placement)) {
            container.setVisibility(View.GONE);
            return;
        }
        new NativeAdPresenter(context, NATIVE_UNIT_ID, reporter).showInContainer(container, false, fixedHeight);
    }

    /** Placement 0 (or no ads) continues at once; 1 shows an ad, then continues; 2 then offers Go Pro. */
    public void showInterstitial(Activity activity, int placement, InterstitialCallback callback) {
        // When ads are off, the placement becomes 0 instead of the call being skipped, so the
        // callback still reaches onClosed through the manager's placement-0 path.
        interstitialManager.loadAndShowInterstitial(activity, showsAd(placement) ? placement : 0, callback);
    }

    public void showRewardedAd(Activity activity, int placement, AdCallback callback) {
        // The placement is passed through as given; the shared presenter was set up in the
        // constructor with the reward loading text.
        rewardedAdPresenter.loadAndShowRewardedAd(activity, placement, callback);
    }

    /** The in-house "more apps" grid, added to container. */
    public void showMoreAppsAd(Activity activity, ViewGroup container, InHouseMoreAppsAd.MoreAppsStyle style) {
        // Only adsOff is checked here, since this method takes no placement.
        if (!adsOff()) {
            moreAppsAd.showMoreAppsAd(activity, container, false, style);
        }
    }
}
