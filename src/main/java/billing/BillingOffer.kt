/*
 * Pairs an offer's trial and discount flags with its pricing phases; offerId may be null.
 */
package billing

data class BillingOffer(
    val offerId: String?,
    val hasFreeTrial: Boolean,
    val hasDiscount: Boolean,
    val pricingPhases: List<BillingPricingPhase>
)
