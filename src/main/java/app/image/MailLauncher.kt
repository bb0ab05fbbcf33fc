/*
 * Opens a mail app with a prepared mailto message, and falls back to showing the message on screen
 * when no app can be started. sendMail builds the intent through createIntent and MailLinks,
 * starts it for a result and returns true. If no activity handles the intent, or starting it
 * throws a SecurityException, sendMail shows a toast and a dialog with the subject and body and
 * returns false.
 */
package app.image

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

internal object MailLauncher {
    @JvmStatic
    fun createIntent(recipient: String, subject: String, body: String): Intent {
        return Intent(Intent.ACTION_SENDTO, Uri.parse(MailLinks.mailtoLink(recipient, subject, body)))
    }

    @JvmStatic
    fun sendMail(activity: Activity, recipient: String, subject: String, body: String, requestCode: Int): Boolean {
        return try {
            // The outcome comes back to the activity's onActivityResult with this requestCode.
            activity.startActivityForResult(createIntent(recipient, subject, body), requestCode)
            true
        } catch (_: ActivityNotFoundException) {
            showFallback(activity, subject, body)
            false
        } catch (_: SecurityException) {
            showFallback(activity, subject, body)
            false
        }
    }

    // Without a mail app, the message is shown in a dialog instead.
    private fun showFallback(activity: Activity, subject: String, body: String) {
        Toast.makeText(activity, StringIds.noEmailApp, Toast.LENGTH_LONG).show()
        AlertDialog.Builder(activity)
            .setTitle(subject)
            .setMessage(body)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
