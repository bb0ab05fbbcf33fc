package app.image;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.image2.ErrorListener;
import app.reporting.ErrorReporter;

public class ErrorAnalyticsLogger implements ErrorListener, ErrorReporter {

    @Override
    public void onError(Throwable th, String str) {
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        // The message is logged before the exception is recorded, so it goes with that report.
        instance.log(str);
        instance.recordException(th);
    }

    @Override
    public void report(Throwable th, String str) {
        onError(th, str);
    }

    @Override
    public void reportError(Throwable th, String str) {
        onError(th, str);
    }

    @Override
    public void logEvent(Context context, String logString) {
        // These two names are dropped here. Every other name still has to pass AnalyticsHelper's
        // allow-list.
        if (!"dismissed_clicked".equals(logString) && !"go_pro_clicked".equals(logString)) {
            AnalyticsHelper.logEvent(context, logString, new Bundle());
        }
    }
}
