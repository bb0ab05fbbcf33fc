/*
 * Declares one event call that needs a Context and two error calls with the same
 * throwable-and-message shape.
 */
package app.reporting;

import android.content.Context;

/**
 * Where the ad classes send their errors and click events. ErrorAnalyticsLogger is the one
 * implementation: errors go to crash reporting, events through the analytics allow-list.
 */
public interface ErrorReporter {
    void logEvent(Context context, String event);

    void report(Throwable error, String message);

    void reportError(Throwable error, String message);
}
