package billing2

/** Cached catalog entry for a billing product. */
public data class BillingProductEntity(
  public val productId: String,
  public val productType: String,
  public val title: String,
  public val description: String,
  public val name: String?,
  public val lastFetchedAt: Long,
)
