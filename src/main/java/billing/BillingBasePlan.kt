/*
 * Holds one base plan's id, optional billing period and price fields, and its offers and pricing
 * phases.
 */
package billing

data class BillingBasePlan(
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val offers: List<BillingOffer>,
    val pricingPhases: List<BillingPricingPhase>,
)
