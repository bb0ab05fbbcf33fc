/*
 * Holds only string constants, one remote-config key per screen and ad slot;
 * PlacementConfig.getInt turns a key into the int placement that the AdsManager methods take.
 */
package app.common;

/**
 * Remote-config keys of the ad placements. Each value is read with MainApplication.adConfig
 * getInt(key, 0): 0 shows no ad there; for interstitials 1 shows the ad, 2 shows it and then offers
 * Go Pro.
 */
public final class AdPlacement {
    public static final String MAIN_ACTIVITY_TOP_BANNER = "main_activity_top_banner";
    public static final String MAIN_ACTIVITY_NATIVE = "main_activity_native";
    public static final String PREMIUM_ACTIVITY_REWARDED = "premium_activity_rewarded";
    public static final String FEATHER_ACTIVITY_INTERSTITIAL = "feather_activity_interstitial";
    public static final String ADD_BACKGROUND_ACTIVITY_INTERSTITIAL = "add_background_activity_interstitial";
    public static final String SHARE_ACTIVITY_BOTTOM_BANNER = "share_activity_bottom_banner";
    public static final String SHARE_ACTIVITY_INTERSTITIAL = "share_activity_interstitial";

    /**
     * Private, so the class is never instantiated.
     */
    private AdPlacement() {
    }
}
