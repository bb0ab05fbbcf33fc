/*
 * Plain data classes for one queried product, nested three deep: a product holds items and an item
 * holds offers. Items and offers each keep their own pricing phases. An item's price and period
 * fields are nullable, so readers must handle their absence.
 */
package app.catalog

import billing.BillingPricingPhase
import billing.ProductKind

/**
 * One store product as queried, before it is flattened into the catalog tables.
 */
data class ProductDetailsModel(
    val productId: String,
    val productType: ProductKind,
    val title: String,
    val description: String,
    val name: String?,
    val productItems: List<ProductItem>,
)

/**
 * One base plan (or one-time offer) of a product, with its own pricing phases.
 */
data class ProductItem(
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val offers: List<SubscriptionOffer> = emptyList(),
    val pricingPhases: List<BillingPricingPhase>,
)

/**
 * offerToken can never be null, unlike offerId; pricingPhasesJson travels beside the parsed
 * pricingPhases list.
 */
data class SubscriptionOffer(
    val offerId: String?,
    val offerToken: String,
    val pricingPhasesJson: String,
    val hasFreeTrial: Boolean,
    val hasDiscount: Boolean,
    val pricingPhases: List<BillingPricingPhase>,
)
