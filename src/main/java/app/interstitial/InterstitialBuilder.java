package app.interstitial;

import android.content.Context;

import app.config.InterstitialConfig;

/** Builds the ad overlay for one listener. */
public class InterstitialBuilder {
    private final Context context;
    private final InterstitialAd2.InterstitialListener listener;
    private final InterstitialConfig config;

    private InterstitialBuilder(Context context, InterstitialAd2.InterstitialListener listener, InterstitialConfig config) {
        this.context = context;
        this.listener = listener;
        this.config = config;
    }

    public static InterstitialBuilder create(Context context, InterstitialAd2.InterstitialListener listener, InterstitialConfig config) {
        return new InterstitialBuilder(context, listener, config);
    }

    public InterstitialAd2 build() {
        return new InterstitialAd2(context, listener, config);
    }
}
