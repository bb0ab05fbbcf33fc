/*
 * Builds the shared services once per process in onCreate: it connects a billing manager, wraps
 * Firebase Remote Config in a placement config, creates the ads manager, then records an app open.
 * Screens reach these through public fields on the Application, which stay null until onCreate has
 * run. isPremium answers false while billingBridge is null.
 */
package com.dorvinia.backgrounderaser;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ads.AdsManager;
import app.billing.BillingManager;
import app.config.PlacementConfig;
import app.image.AnalyticsHelper;
import app.image.ErrorAnalyticsLogger;

/**
 * The manifest's Application: it builds the parts that the screens share.
 */
public class MainApplication extends Application {

    /** The premium screen's billing bridge; isPremium() and isPremiumUser() ask it. */
    public BillingManager billingBridge;

    public boolean isPremium() {
        return billingBridge != null && billingBridge.isPremium();
    }

    /**
     * Gives the same answer as isPremium.
     */
    public boolean isPremiumUser() {
        return isPremium();
    }

    /** The ad placement values (app.common.AdPlacement keys). */
    public PlacementConfig adConfig;
    public AdsManager adsManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // The Play public key that purchases are verified with is the one setting play_public_key.
        billingBridge = new BillingManager(this, getString(R.string.play_public_key));
        billingBridge.connect();

        adConfig = new PlacementConfig(FirebaseRemoteConfig.getInstance());
        adsManager = new AdsManager(this, new ErrorAnalyticsLogger());

        AnalyticsHelper.trackAppOpen(this);
    }
}
