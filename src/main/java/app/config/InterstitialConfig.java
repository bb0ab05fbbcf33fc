package app.config;

/** Look of the full-screen ad overlay (InterstitialOverlay). */
public class InterstitialConfig {
    /** Shown while the ad loads. */
    public String loadingText = null;
}
