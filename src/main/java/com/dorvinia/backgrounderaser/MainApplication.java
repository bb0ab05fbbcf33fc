package com.dorvinia.backgrounderaser;

import android.app.Application;

/**
 * The manifest's Application: it builds the parts that the screens share.
 */
public class MainApplication extends Application {

    // billing (issue 5)
    /** The premium screen's billing bridge; isPremium() and isPremiumUser() ask it. */
    public app.billing.BillingManager billingBridge;

    public boolean isPremium() {
        return billingBridge != null && billingBridge.isPremium();
    }

    public boolean isPremiumUser() {
        return isPremium();
    }

    // ads (issue 6)
    /** The ad placement values (app.common.AdPlacement keys); remoteConfig is the same object. */
    public app.config.PlacementConfig adConfig;
    public app.config.PlacementConfig remoteConfig;
    public app.ads.AdsManager adsManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // billing (issue 5)
        // The Play public key that purchases are verified with is the one setting play_public_key.
        billingBridge = new app.billing.BillingManager(this, getString(R.string.play_public_key));
        billingBridge.connect();

        // ads (issue 6)
        adConfig = new app.config.PlacementConfig(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance());
        remoteConfig = adConfig;
        adsManager = new app.ads.AdsManager(this, new app.image.ErrorAnalyticsLogger());

        // screens (issue 8)
        app.image.AnalyticsHelper.trackAppOpen(this);
    }
}
