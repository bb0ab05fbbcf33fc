/*
 * Combines both overlay outcomes in one screen object, so a single listener serves placement 2
 * interstitials.
 */
package app.callbacks;

/**
 * A screen that shows interstitials: onGoPro opens the premium screen when the user taps Go Pro
 * on the ad overlay; onClosed continues the screen's own flow.
 */
public interface GoProListener extends InterstitialCallback {
    void onGoPro();
}
