package billing2

/**
 * Offer-level metadata plus its pricing phases serialized as JSON.
 */
public data class BillingOfferEntity(
  public val id: String,
  public val productId: String,
  public val basePlanId: String,
  public val offerId: String?,
  public val offerToken: String,
  public val pricingPhasesJson: String,
  public val hasFreeTrial: Boolean,
  public val hasDiscount: Boolean,
)
