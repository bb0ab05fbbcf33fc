/*
 * Holds one purchase, keyed by its token, with its state, acknowledgement, renewal flag and
 * last-seen time; orderId may be null.
 */
package billing

data class BillingPurchaseRecord(
    val purchaseToken: String,
    val productId: String,
    val productType: ProductKind,
    val orderId: String?,
    val purchaseTime: Long,
    val purchaseState: PurchaseState,
    val acknowledged: Boolean,
    val autoRenewing: Boolean,
    val lastSeenAt: Long
)
