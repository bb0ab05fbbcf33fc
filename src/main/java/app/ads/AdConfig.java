/*
 * Carries one in-house ads setting read from JSON, plus two counters that start at 0 for each
 * instance. Callers keep the tallies through setters, which replace the value rather than add to
 * it.
 */
package app.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-house ads setting of AppConfig.php (one element of its "data"): Show_IHA picks how
 * interstitials mix in-house and AdMob ads (0 none in-house, 2 every other, 4 all, else weighted
 * within Max_Impressions). The impression and click counts are this run's own tally.
 */
public class AdConfig {
    private final int showIha;
    private final int maxImpressions;
    private int impressionCount = 0;
    private int clickCount = 0;

    public AdConfig(JSONObject data) throws JSONException {
        // getInt throws when Show_IHA is missing or not numeric, so construction fails.
        showIha = data.getInt("Show_IHA");
        // optInt falls back to 0 when the key is absent or not numeric.
        maxImpressions = data.optInt("Max_Impressions", 0);
    }

    public int getShowIha() { return showIha; }
    public int getMaxImpressions() { return maxImpressions; }
    public int getImpressionCount() { return impressionCount; }
    public int getClickCount() { return clickCount; }
    public void setImpressionCount(int impressionCount) { this.impressionCount = impressionCount; }
    public void setClickCount(int clickCount) { this.clickCount = clickCount; }
}
