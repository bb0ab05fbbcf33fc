/*
 * Sends errors from both reporting interfaces to Crashlytics, logging the message before recording
 * the throwable, since report and reportError both delegate to onError. Analytics events go on to
 * AnalyticsHelper, apart from two click events that are dropped here.
 */
package app.image;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.image2.ErrorListener;
import app.reporting.ErrorReporter;

public class ErrorAnalyticsLogger implements ErrorListener, ErrorReporter {

    @Override
    public void onError(Throwable error, String message) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(message);
        crashlytics.recordException(error);
    }

    @Override
    public void report(Throwable error, String message) {
        onError(error, message);
    }

    @Override
    public void reportError(Throwable error, String message) {
        onError(error, message);
    }

    @Override
    public void logEvent(Context context, String event) {
        // The remaining names still have to pass AnalyticsHelper's whitelist before anything is
        // sent.
        if (!"dismissed_clicked".equals(event) && !"go_pro_clicked".equals(event)) {
            AnalyticsHelper.logEvent(context, event, new Bundle());
        }
    }
}
