/*
 * Carries a purchase's raw JSON and signature so they can be checked together.
 */
package billing

data class BillingPurchaseVerificationData(
    val productId: String,
    val purchaseToken: String,
    val originalJson: String,
    val signature: String
)
