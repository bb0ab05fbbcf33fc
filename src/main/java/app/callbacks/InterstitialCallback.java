/*
 * Has a single method, so a lambda can serve as the callback.
 */
package app.callbacks;

/**
 * Told when an interstitial flow ends and the screen may continue (placement 0 continues at
 * once).
 */
public interface InterstitialCallback {
    void onClosed();
}
