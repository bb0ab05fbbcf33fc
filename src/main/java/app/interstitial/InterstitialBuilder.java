/*
 * Stores a context, listener and configuration through the static create factory and turns them
 * into an InterstitialOverlay on build. The constructor is private, so create is the only way in;
 * every build call makes a new overlay from the same three values.
 */
package app.interstitial;

import android.content.Context;

import app.config.InterstitialConfig;

/** Builds the ad overlay for one listener. */
public class InterstitialBuilder {
    private final Context context;
    private final InterstitialOverlay.InterstitialListener listener;
    private final InterstitialConfig config;

    private InterstitialBuilder(Context context, InterstitialOverlay.InterstitialListener listener, InterstitialConfig config) {
        this.context = context;
        this.listener = listener;
        this.config = config;
    }

    public static InterstitialBuilder create(Context context, InterstitialOverlay.InterstitialListener listener, InterstitialConfig config) {
        return new InterstitialBuilder(context, listener, config);
    }

    public InterstitialOverlay build() {
        return new InterstitialOverlay(context, listener, config);
    }
}
