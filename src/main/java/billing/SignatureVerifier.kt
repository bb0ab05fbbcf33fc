/*
 * Checks a signature over a string against an RSA public key and always returns a
 * VerificationResult instead of throwing.
 */
package billing

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object SignatureVerifier {
    /** Checks an RSA (SHA1withRSA) signature of [signedData] against a Base64-encoded X.509 public key. */
    fun verify(
        base64PublicKey: String,
        signedData: String,
        signature: String
    ): VerificationResult {
        return try {
            // Malformed Base64 throws IllegalArgumentException here, which the first catch turns
            // into Invalid.
            val keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT)
            val key: PublicKey = KeyFactory.getInstance("RSA").generatePublic(
                X509EncodedKeySpec(keyBytes)
            )
            // The hash algorithm is fixed, so a signature made with any other algorithm reads as
            // Invalid.
            val sig = Signature.getInstance("SHA1withRSA")
            sig.initVerify(key)
            // The UTF-8 bytes of signedData are verified, so the text must match the signed text
            // exactly.
            sig.update(signedData.toByteArray(Charsets.UTF_8))
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                VerificationResult.Valid
            } else {
                VerificationResult.Invalid("Signature did not match")
            }
        } catch (e: IllegalArgumentException) {
            VerificationResult.Invalid(e.message)
        } catch (e: Exception) {
            VerificationResult.Invalid(e.message)
        }
    }
}
