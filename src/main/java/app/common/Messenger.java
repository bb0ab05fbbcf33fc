/*
 * Static helpers that start other apps or show toasts for a screen; each takes the calling
 * Activity and acts at once.
 */
package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.image.MailLauncher;

/**
 * Short messages, links, sharing and mail for the screens. Mail goes through MailLauncher.sendMail.
 */
public final class Messenger {

    private Messenger() {
    }

    public static void show(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the url in a browser or the store app. False when no app can open it.
     */
    public static boolean openUrl(Activity activity, String url) {
        try {
            // Only a missing handler is caught and turned into false; Uri.parse does not check the
            // url, so a malformed one reaches the intent as it is.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void shareImage(Activity activity, Uri uri, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The read grant lets the app picked in the chooser open the content Uri passed in
        // EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static boolean sendEmail(Activity activity, String recipient, String subject, String body, int requestCode) {
        // The result is MailLauncher's own, passed back unchanged.
        return MailLauncher.sendMail(activity, recipient, subject, body, requestCode);
    }
}
