/*
 * Stand-in for Firebase Crashlytics, which Maven Central does not serve. Only the members the app
 * calls. It writes each log line and recorded exception to the log. Nothing is sent anywhere.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }
}
