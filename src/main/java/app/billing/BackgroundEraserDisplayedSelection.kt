/*
 * Holds the product, plan and price shown to the user, a fingerprint of its pricing phases and the
 * catalogue generation it came from, so it can be compared later.
 */
package app.billing

import billing.BillingPricingPhase
import billing.ProductKind

data class BackgroundEraserDisplayedSelection(
    val productId: String,
    val type: ProductKind,
    val basePlanId: String?,
    val offerId: String?,
    val formattedPrice: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val billingPeriod: String?,
    val pricingPhases: List<BillingPricingPhase>,
    val pricingFingerprint: String,
    val generation: Long,
)
