package billing2

/**
 * Flattened pricing-phase row of an offer.
 */
public data class BillingPricingPhaseEntity(
  public val id: String,
  public val productId: String,
  public val basePlanId: String,
  public val offerId: String?,
  public val phaseIndex: Int,
  public val formattedPrice: String,
  public val priceAmountMicros: Long,
  public val priceCurrencyCode: String,
  public val billingPeriod: String,
  public val billingCycleCount: Int,
  public val recurrenceMode: String,
)
