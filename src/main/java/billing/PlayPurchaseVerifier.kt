/*
 * Acts as a purchase callback that checks a purchase's original JSON and signature against a
 * configured public key.
 */
package billing

/** Verifies signed purchase data against the Play Billing public key. */
class PlayPurchaseVerifier(
    private val base64PublicKey: String,
) : PurchaseCallback {
    override suspend fun onResult(data: BillingPurchaseVerificationData): VerificationResult {
        // A blank key returns Invalid without running the signature check.
        if (base64PublicKey.isBlank()) return VerificationResult.Invalid("Missing Play Billing public key")
        return SignatureVerifier.verify(
            base64PublicKey = base64PublicKey,
            signedData = data.originalJson,
            signature = data.signature,
        )
    }
}
