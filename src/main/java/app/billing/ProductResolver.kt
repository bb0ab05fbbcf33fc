/*
 * Turns a billing product into a displayable selection only when its pricing is unambiguous and
 * self-consistent, and later confirms a newer catalogue still yields that exact selection before
 * returning a purchase source. buildSelection takes one of two paths. One-time products need a
 * single base plan with a single non-recurring phase. Subscriptions need a single base plan whose
 * id-less offer has one infinite-recurring phase. matchCurrentProduct reruns buildSelection on a
 * newer generation and compares all fields except the generation, so any price or plan drift
 * blocks the purchase.
 */
package app.billing

import android.util.Log
import billing.BillingPricingPhase
import billing.BillingProduct
import billing.ProductKind
import billing.ProductSource
import billing.RecurrenceMode

object ProductResolver {
    // Joins every phase's price data so a later price change can be detected.
    private fun fingerprintPhases(phases: List<BillingPricingPhase>): String =
        phases.joinToString("|") { phase ->
            listOf(
                phase.formattedPrice,
                phase.priceAmountMicros,
                phase.priceCurrencyCode,
                phase.billingPeriod,
                phase.billingCycleCount,
                phase.recurrenceMode,
            ).joinToString(":")
        }

    fun buildSelection(product: BillingProduct, generation: Long): BackgroundEraserDisplayedSelection? =
        if (product.type == ProductKind.INAPP) {
            // singleOrNull yields null for zero or for two or more plans or phases, so either case
            // falls through to null below.
            val basePlan = product.basePlans.singleOrNull()
            val phase = basePlan?.pricingPhases?.singleOrNull()
            val phaseValid =
                phase != null &&
                    phase.recurrenceMode == RecurrenceMode.NonRecurring &&
                    phase.formattedPrice.isNotBlank() &&
                    phase.priceAmountMicros > 0 &&
                    phase.priceCurrencyCode.isNotBlank()
            // The base plan's own summary price must equal the phase's. A formatted price
            // differing only by text still rejects the product.
            if (
                basePlan == null ||
                phase == null ||
                !phaseValid ||
                basePlan.priceFormatted != phase.formattedPrice ||
                basePlan.priceAmountMicros != phase.priceAmountMicros ||
                basePlan.priceCurrencyCode != phase.priceCurrencyCode
            ) {
                null
            } else {
                BackgroundEraserDisplayedSelection(
                    productId = product.productId,
                    type = product.type,
                    basePlanId = basePlan.basePlanId,
                    offerId = null,
                    formattedPrice = phase.formattedPrice,
                    priceAmountMicros = phase.priceAmountMicros,
                    priceCurrencyCode = phase.priceCurrencyCode,
                    billingPeriod = null,
                    pricingPhases = listOf(phase),
                    pricingFingerprint = fingerprintPhases(listOf(phase)),
                    generation = generation,
                )
            }
        } else {
            // Each base plan with exactly one offer lacking an offer id, and consistent pricing,
            // becomes a candidate triple. The others are dropped.
            val launchableOffers =
                product.basePlans.mapNotNull { basePlan ->
                    val tokenlessOffer =
                        basePlan.offers.singleOrNull { it.offerId == null }
                            ?: return@mapNotNull null
                    val phases = tokenlessOffer.pricingPhases.takeIf { it.isNotEmpty() }
                        ?: return@mapNotNull null
                    // Introductory phases may sit beside it, but exactly one phase must be the
                    // infinite-recurring, fully priced one. Two such phases reject the plan.
                    val baseAuthority = phases.singleOrNull { phase ->
                        phase.recurrenceMode == RecurrenceMode.InfiniteRecurring &&
                            phase.priceAmountMicros > 0 &&
                            phase.formattedPrice.isNotBlank() &&
                            phase.priceCurrencyCode.isNotBlank() &&
                            phase.billingPeriod.isNotBlank()
                    } ?: return@mapNotNull null
                    // The base plan's phase list and summary fields must mirror the tokenless
                    // offer exactly.
                    val basePlanProjectionMatches =
                        basePlan.pricingPhases == phases &&
                            basePlan.billingPeriod == baseAuthority.billingPeriod &&
                            basePlan.priceFormatted == baseAuthority.formattedPrice &&
                            basePlan.priceAmountMicros == baseAuthority.priceAmountMicros &&
                            basePlan.priceCurrencyCode == baseAuthority.priceCurrencyCode
                    if (!basePlanProjectionMatches) {
                        null
                    } else {
                        Triple(basePlan, phases, baseAuthority)
                    }
                }
            // Both counts must be one. With two base plans of which only one is launchable, the
            // sizes are 2 and 1, so the product is rejected and logged.
            if (product.basePlans.size != 1 || launchableOffers.size != 1) {
                Log.w(
                    "BEIRIS-Billing",
                    "Unavailable ambiguous subscription product=${product.productId} basePlans=${product.basePlans.size} launchable=${launchableOffers.size}",
                )
                null
            } else {
                // The third element is the recurring authority phase, so the shown price and
                // period are the recurring ones, not an introductory price.
                val (basePlan, phases, phase) = launchableOffers.single()
                BackgroundEraserDisplayedSelection(
                    productId = product.productId,
                    type = product.type,
                    basePlanId = basePlan.basePlanId,
                    offerId = null,
                    formattedPrice = phase.formattedPrice,
                    priceAmountMicros = phase.priceAmountMicros,
                    priceCurrencyCode = phase.priceCurrencyCode,
                    billingPeriod = phase.billingPeriod,
                    pricingPhases = phases.toList(),
                    pricingFingerprint = fingerprintPhases(phases),
                    generation = generation,
                )
            }
        }

    fun matchCurrentProduct(
        displayed: BackgroundEraserDisplayedSelection,
        currentProducts: List<BillingProduct>,
        currentGeneration: Long,
    ): ProductSource? {
        // The catalogue must be strictly newer. A displayed generation of 5 with a current
        // generation of 5 returns null, while 6 proceeds.
        if (currentGeneration <= displayed.generation) return null
        // A missing product id or a duplicated one both give null.
        val product = currentProducts.singleOrNull { it.productId == displayed.productId } ?: return null
        val current = buildSelection(product, currentGeneration) ?: return null
        // Everything except the generation must still match what was shown.
        val comparable = current.copy(generation = displayed.generation)
        // Data-class equality covers the phase list and fingerprint too, so any changed phase
        // detail fails here.
        if (comparable != displayed) return null
        return if (displayed.type == ProductKind.INAPP) {
            // In-app and subscription purchases are both tagged with the same premium-screen
            // source string.
            ProductSource.InApp(displayed.productId, "premium-screen")
        } else {
            ProductSource.SubscriptionBasePlan(
                productId = displayed.productId,
                basePlanId = displayed.basePlanId ?: return null,
                source = "premium-screen",
            )
        }
    }
}
