/*
 * Sends Firebase Analytics events and user properties only when they pass fixed whitelists. Events
 * go out only if their name is in the allowed set, and user properties only for two keys with two
 * accepted values each. trackAppOpen runs once per cycle: it reads a SharedPreferences flag, sets
 * the lifecycle property, logs app_opened, then records the first open. logFirstMeaningfulScreen
 * logs its event at most once per cycle, and only after trackAppOpen has run, so a call made
 * earlier is dropped rather than deferred. The two AtomicBoolean flags are process-wide static
 * state, and reset clears both so the next trackAppOpen starts a fresh cycle.
 */
package app.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AnalyticsHelper {

    /**
     * Event names logEvent will forward. Any other name is dropped without error, and wrapping the
     * set as unmodifiable keeps it fixed at run time.
     */
    private static final Set ALLOWED_EVENTS;
    /**
     * Set once the first-screen event has been logged in the current cycle. Cleared by
     * trackAppOpen and by reset.
     */
    private static final AtomicBoolean firstScreenTracked;
    /**
     * Set by trackAppOpen. While false, logFirstMeaningfulScreen returns without logging.
     */
    private static final AtomicBoolean initialized;

    static {
        ALLOWED_EVENTS = Collections.unmodifiableSet(new HashSet(Arrays.asList("app_opened", "first_meaningful_screen_viewed", "background_removal_opened", "background_removal_started", "background_export_started", "background_export_success", "background_export_failed", "rating_card_shown", "rating_selected", "feedback_started", "rating_store_opened", "paywall_viewed", "purchase_started", "purchase_success", "purchase_canceled", "purchase_failed")));
        initialized = new AtomicBoolean(false);
        firstScreenTracked = new AtomicBoolean(false);
    }

    /**
     * Accepts only user_lifecycle_stage with new or returning, and premium_status with premium or
     * non_premium. Any other key, or a null key or value, yields false.
     */
    private static boolean isValidUserProperty(String key, String value) {
        if ("user_lifecycle_stage".equals(key)) {
            return "new".equals(value) || "returning".equals(value);
        } else if ("premium_status".equals(key)) {
            return "premium".equals(value) || "non_premium".equals(value);
        } else {
            return false;
        }
    }

    public static void logEvent(Context context, String name, Bundle params) {
        if (context != null && ALLOWED_EVENTS.contains(name)) {
            // Copies the caller's mappings, so later edits to params do not change what was
            // logged. A null params is logged as an empty bundle.
            Bundle bundle = params == null ? new Bundle() : new Bundle(params);
            FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent(name, bundle);
        }
    }

    public static void logFirstMeaningfulScreen(Context context) {
        if (!initialized.get()) {
            return;
        }
        // compareAndSet lets exactly one caller through even when several threads race; every
        // later caller sees true and returns.
        if (!firstScreenTracked.compareAndSet(false, true)) {
            return;
        }
        logEvent(context, "first_meaningful_screen_viewed", new Bundle());
    }

    /**
     * Clears both flags, so the next trackAppOpen runs fully and the first-screen event can be
     * logged again.
     */
    public static void reset() {
        initialized.set(false);
        firstScreenTracked.set(false);
    }

    public static void setUserProperty(Context context, String key, String value) {
        if (context == null || !isValidUserProperty(key, value)) {
            return;
        }
        FirebaseAnalytics.getInstance(context.getApplicationContext()).setUserProperty(key, value);
    }

    public static void trackAppOpen(Context context) {
        if (context == null) {
            return;
        }
        // Only the first call after process start or reset gets past this point; repeated calls
        // return here.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        // Re-arms the first-screen event for the new cycle.
        firstScreenTracked.set(false);
        SharedPreferences preferences = context.getSharedPreferences("analytics_state", 0);
        boolean hasOpenedBefore = preferences.getBoolean("has_opened_before", false);
        setUserProperty(context, "user_lifecycle_stage", hasOpenedBefore ? "returning" : "new");
        logEvent(context, "app_opened", new Bundle());
        // The flag is written only on a first open. For example, the first launch reads false,
        // sets the property to new, logs the event and stores true; a later cycle reads true and
        // sets returning.
        if (!hasOpenedBefore) {
            preferences.edit().putBoolean("has_opened_before", true).apply();
        }
    }
}
