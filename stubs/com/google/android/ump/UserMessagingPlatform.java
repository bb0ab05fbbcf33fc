/* Stand-in for Google User Messaging Platform (not served here): only the members the app calls. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Consent here is obtained as soon as the consent information is updated: no form is shown, and
 * ads may be requested from then on (for the life of the process).
 */
public final class UserMessagingPlatform {
    private static final Info INFO = new Info();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /**
     * Shows nothing and answers at once with no error, whereas the SDK displays the privacy
     * options form.
     */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    private static final class Info implements ConsentInformation {
        private volatile boolean obtained;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            obtained = true;
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean canRequestAds() {
            return obtained;
        }
    }
}
