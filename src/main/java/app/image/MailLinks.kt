/*
 * Formats issue report text, builds mailto links with an encoder passed in, and produces random
 * hex strings.
 */
package app.image

import android.net.Uri
import java.security.SecureRandom

internal object MailLinks {
    private val random = SecureRandom()

    @JvmStatic
    fun formatReport(
        doNotEditText: String,
        issueId: String,
        formattedBillingReport: String,
    ): String = "Id: $doNotEditText\n\n$issueId\n\nProcess Log: $formattedBillingReport"

    @JvmStatic
    fun mailtoLink(recipient: String, subject: String, body: String): String {
        return buildLink(recipient, subject, body, Uri::encode)
    }

    /**
     * Each of 16 SecureRandom bytes becomes two lowercase hex digits, giving 32 characters.
     * Masking with 0xff keeps a byte such as -128 from printing as "ffffff80" instead of "80".
     */
    @JvmStatic
    fun randomHex(): String =
        ByteArray(16).also(random::nextBytes).joinToString(separator = "") { byte ->
            "%02x".format(byte.toInt() and 0xff)
        }

    fun buildLink(
        recipient: String,
        subject: String,
        body: String,
        encode: (String) -> String,
    ): String {
        val cc = ""
        val encodedSubject = encode(subject)
        val encodedBody = encode(body)
        // Only the subject and body go through encode; the recipient is inserted as given, and cc
        // is always empty.
        return "mailto:$recipient?cc=$cc&subject=$encodedSubject&body=$encodedBody"
    }
}
