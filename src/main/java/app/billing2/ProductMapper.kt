/*
 * Converts Play Billing client objects into the app's catalog and entitlement models.
 * toProductModel reads the product type string and picks a builder: in-app products become one
 * ProductItem per one-time offer, each with a single non-recurring phase, and subscriptions become
 * one ProductItem per base plan that carries all of that plan's offers. Subscription pricing
 * phases pass through toPricingPhase, and each offer is flagged for a free trial or a discount.
 * Purchases expand to one record per product id, and BillingResult wraps a payload as a success or
 * failure response.
 */
package app.billing2

import app.catalog.ProductDetailsModel
import app.catalog.ProductItem
import app.catalog.SubscriptionOffer
import billing.BillingPricingPhase
import billing.ProductKind
import billing.PurchaseState
import billing.RecurrenceMode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import entitlement.PurchaseRecord

/**
 * Code 0 is the Play Billing OK response; every other code counts as failure.
 */
internal fun BillingResult.isResponseOk(): Boolean =
    responseCode == 0

/**
 * True when some paid phase is neither the base phase nor the base price. For example, with trial
 * 0, intro 1.99 finite and 4.99 infinite, the base is 4.99 and 1.99 differs, so the result is
 * true. With only a trial and 4.99, the result is false.
 */
private fun hasDistinctPaidPricing(phases: List<BillingPricingPhase>): Boolean {
    // Determine base price: prefer the last infinitely recurring phase,
    // otherwise use the last phase.
    val base = phases
        .lastOrNull { it.recurrenceMode == RecurrenceMode.InfiniteRecurring }
        ?: phases.lastOrNull()
    // Zero-priced phases are excluded, so a free trial alone never counts as a discount.
    val paid = phases.filter { it.priceAmountMicros > 0L }
    if (paid.isEmpty()) return false
    return paid.any { p -> p != base && (base == null || p.priceAmountMicros != base.priceAmountMicros) }
}

fun ProductDetails.toProductModel(): ProductDetailsModel {
    // Any type string other than "subs" is treated as in-app.
    val kind = productType.toProductType()
    val plans = when (kind) {
        ProductKind.INAPP -> buildInAppProducts()
        ProductKind.SUBS -> buildSubscriptionProducts()
    }

    return ProductDetailsModel(
        productId = productId,
        productType = kind,
        title = title,
        description = description,
        name = name,
        productItems = plans,
    )
}

private fun ProductDetails.buildInAppProducts(): List<ProductItem> {

    val oneTimeOffer = oneTimePurchaseOfferDetailsList ?: emptyList()
    // Fall back to the single one-time offer when no offer list is present.
    val oneTimeOffers = oneTimeOffer.ifEmpty { listOfNotNull(oneTimePurchaseOfferDetails) }

    // A null or empty offer list with no single offer yields no items.
    return oneTimeOffers.mapIndexed { index, offer ->
        val oneTimePrice = offer.formattedPrice
        val oneTimeAmountMicros = offer.priceAmountMicros
        val oneTimeCurrency = offer.priceCurrencyCode
        // The one-time phase gets an empty period and zero cycles because it never recurs.
        val oneTimePhase = BillingPricingPhase(
            formattedPrice = oneTimePrice,
            priceAmountMicros = oneTimeAmountMicros,
            priceCurrencyCode = oneTimeCurrency,
            billingPeriod = "",
            billingCycleCount = 0,
            recurrenceMode = RecurrenceMode.NonRecurring,
        )
        ProductItem(
            basePlanId = offer.purchaseOptionId ?: offer.offerId ?: "one_time_purchase_$index",
            billingPeriod = null,
            priceFormatted = oneTimePrice,
            priceAmountMicros = oneTimeAmountMicros,
            priceCurrencyCode = oneTimeCurrency,
            pricingPhases = listOf(oneTimePhase),
        )
    }
}

private fun ProductDetails.buildSubscriptionProducts(): List<ProductItem> {
    val subscriptionOffers = subscriptionOfferDetails ?: emptyList()
    // groupBy keeps first-seen order, so items follow the order of base plans in the offer list.
    return subscriptionOffers.groupBy { it.basePlanId }.map { (basePlanId, offers) ->
        // Prefer the offer without an offer id (the plain base plan).
        val activeOffer = offers.firstOrNull { it.offerId == null } ?: offers.firstOrNull()
        val activePhases = activeOffer?.pricingPhases?.pricingPhaseList.orEmpty()
        // The last phase of the chosen offer is the price after any intro phases. Trial then 4.99
        // monthly gives an item showing 4.99. All final values are null when the offer has no
        // phases.
        val activeFinal = activePhases.lastOrNull() ?: activePhases.firstOrNull()
        val finalBillingPeriod = activeFinal?.billingPeriod
        val finalPrice = activeFinal?.formattedPrice
        val finalAmountMicros = activeFinal?.priceAmountMicros
        val finalCurrencyCode = activeFinal?.priceCurrencyCode

        val offersModels = offers.map { offer ->
            val phases =
                offer.pricingPhases.pricingPhaseList.map { phase -> phase.toPricingPhase() }
            val offerId = offer.offerId
            val offerToken = offer.offerToken
            val pricingPhasesText = offer.pricingPhases.pricingPhaseList.toString()
            // Any zero-micros phase marks the offer as having a free trial.
            val hasFreePhase = phases.any { it.priceAmountMicros == 0L }
            val hasPaidPhase = hasDistinctPaidPricing(phases)

            SubscriptionOffer(
                offerId = offerId,
                offerToken = offerToken,
                pricingPhasesJson = pricingPhasesText,
                hasFreeTrial = hasFreePhase,
                hasDiscount = hasPaidPhase,
                pricingPhases = phases,
            )
        }

        ProductItem(
            basePlanId = basePlanId,
            billingPeriod = finalBillingPeriod,
            priceFormatted = finalPrice,
            priceAmountMicros = finalAmountMicros,
            priceCurrencyCode = finalCurrencyCode,
            offers = offersModels,
            pricingPhases = activePhases.map { it.toPricingPhase() },
        )
    }
}

/**
 * Integers follow the Play Billing recurrence constants, and unrecognised values map to Unknown.
 */
private fun ProductDetails.PricingPhase.toPricingPhase(): BillingPricingPhase = BillingPricingPhase(
    formattedPrice = formattedPrice,
    priceAmountMicros = priceAmountMicros,
    priceCurrencyCode = priceCurrencyCode,
    billingPeriod = billingPeriod,
    billingCycleCount = billingCycleCount,
    recurrenceMode = when (recurrenceMode) {
        1 -> RecurrenceMode.InfiniteRecurring
        2 -> RecurrenceMode.FiniteRecurring
        3 -> RecurrenceMode.NonRecurring
        else -> RecurrenceMode.Unknown
    },
)

/**
 * One purchase can cover several products, so each product id gets its own record sharing the
 * token, order and state.
 */
internal fun Purchase.toPurchases(kind: ProductKind): List<PurchaseRecord> =
    products.map { productId ->
        PurchaseRecord(
            purchaseToken = purchaseToken,
            productId = productId,
            type = kind,
            orderId = orderId,
            purchaseTimeMillis = purchaseTime,
            purchaseState = when (purchaseState) {
                // Play Billing uses 1 for purchased and 2 for pending. Other values, including 0,
                // become Unspecified.
                1 -> PurchaseState.Purchased
                2 -> PurchaseState.Pending
                else -> PurchaseState.Unspecified
            },
            isAcknowledged = isAcknowledged,
            isAutoRenewing = isAutoRenewing,
            originalJson = originalJson,
            signature = signature,
        )
    }

internal fun String.toProductType(): ProductKind =
    if (this == "subs") ProductKind.SUBS else ProductKind.INAPP

/**
 * Inverse of toProductType for the two kinds.
 */
internal fun ProductKind.toProductTypeName(): String = if (this == ProductKind.SUBS) "subs" else "inapp"

/**
 * A failure keeps only the result's debug message text.
 */
internal fun <T> BillingResult.toResult(data: T): PlayBillingResponse<T> =
    if (isResponseOk()) PlayBillingResponse.success(data) else PlayBillingResponse.failure(debugMessage)
