package billing2

/**
 * Local copy of a purchase, keyed by its purchase token.
 */
public data class BillingPurchaseEntity(
  public val purchaseToken: String,
  public val productId: String,
  public val productType: String,
  public val orderId: String?,
  public val purchaseTime: Long,
  public val purchaseState: String,
  public val acknowledged: Boolean,
  public val autoRenewing: Boolean,
  public val originalJson: String,
  public val signature: String,
  public val lastSeenAt: Long,
)
