/*
 * Translates the catalog between three shapes: nested catalog models, the flat entity rows that
 * BillingDataSource stores, and nested billing models for readers. On write, the to...Entity
 * functions flatten each product into rows and give each row a string id built by the make...Key
 * functions. On read, groupProducts rebuilds the nesting by grouping rows under those same keys.
 * The id format used when writing must therefore match the lookup keys used when reading.
 */
package billing2

import billing.BillingBasePlan
import billing.BillingOffer
import billing.BillingPricingPhase
import billing.BillingProduct
import billing.ProductKind
import billing.RecurrenceMode
import app.catalog.ProductDetailsModel
import app.catalog.ProductItem
import app.catalog.SubscriptionOffer

/**
 * For product "p1" and base plan "monthly" this gives "p1:monthly".
 */
fun makeBasePlanKey(productId: String, basePlanId: String): String {
    return "$productId:$basePlanId"
}

// A null offer id stands for the pricing of the base plan itself.
fun makeOfferKey(
    productId: String,
    basePlanId: String,
    offerId: String?,
): String {
    // Offer "intro" gives "p1:monthly:intro", and a null offer id gives "p1:monthly:base-plan".
    return "$productId:$basePlanId:${offerId ?: "base-plan"}"
}

private fun makePricingPhaseKey(
    productId: String,
    basePlanId: String,
    offerId: String?,
    phaseIndex: Int,
): String {
    // Appends the phase position, giving for example "p1:monthly:intro:0" for an offer's first
    // phase.
    return "${makeOfferKey(productId, basePlanId, offerId)}:$phaseIndex"
}

/**
 * Products come out in input order, and rows keep their input order within each group. A product,
 * base plan or offer with no matching rows gets an empty list rather than being dropped.
 */
fun groupProducts(
    products: List<BillingProductEntity>,
    basePlans: List<BillingBasePlanEntity>,
    offers: List<BillingOfferEntity>,
    pricingPhases: List<BillingPricingPhaseEntity>,
): List<BillingProduct> {
    val basePlansByProduct = basePlans.groupBy { it.productId }
    // Offers are keyed the same way base plan ids are built, so the lookup by basePlan.id below
    // finds them.
    val offersByBasePlan = offers.groupBy { it.basePlanId.let { basePlanId -> makeBasePlanKey(it.productId, basePlanId) } }
    val pricingPhasesByOffer = pricingPhases.groupBy {
        makeOfferKey(it.productId, it.basePlanId, it.offerId)
    }

    // ProductKind.valueOf throws if a stored productType is not a constant name, which fails the
    // whole call. An offer row with a null offerId has the key "p1:monthly:base-plan", so it
    // receives the same phases as its base plan.
    return products.map { product ->
        BillingProduct(
            productId = product.productId,
            type = ProductKind.valueOf(product.productType),
            title = product.title,
            description = product.description,
            name = product.name,
            basePlans = basePlansByProduct[product.productId].orEmpty().map { basePlan ->
                BillingBasePlan(
                    basePlanId = basePlan.basePlanId,
                    billingPeriod = basePlan.billingPeriod,
                    priceFormatted = basePlan.priceFormatted,
                    priceAmountMicros = basePlan.priceAmountMicros,
                    priceCurrencyCode = basePlan.priceCurrencyCode,
                    offers = offersByBasePlan[basePlan.id].orEmpty().map { offer ->
                        BillingOffer(
                            offerId = offer.offerId,
                            hasFreeTrial = offer.hasFreeTrial,
                            hasDiscount = offer.hasDiscount,
                            pricingPhases = pricingPhasesByOffer[offer.id]
                                .orEmpty().map { phase -> phase.toPricingPhaseModel() },
                        )
                    },
                    pricingPhases = pricingPhasesByOffer[
                        makeOfferKey(basePlan.productId, basePlan.basePlanId, null)
                    ].orEmpty().map { phase -> phase.toPricingPhaseModel() },
                )
            },
        )
    }
}

fun ProductItem.toBasePlanEntity(
    productId: String,
): BillingBasePlanEntity {
    return BillingBasePlanEntity(
        id = makeBasePlanKey(productId = productId, basePlanId = basePlanId),
        productId = productId,
        basePlanId = basePlanId,
        billingPeriod = billingPeriod,
        priceFormatted = priceFormatted,
        priceAmountMicros = priceAmountMicros,
        priceCurrencyCode = priceCurrencyCode,
    )
}

/**
 * pricingPhasesJson is copied as is, while the separate phase rows come from
 * toPricingPhaseEntities.
 */
fun SubscriptionOffer.toOfferEntity(
    productId: String,
    basePlanId: String,
): BillingOfferEntity {
    return BillingOfferEntity(
        id = makeOfferKey(
            productId = productId,
            basePlanId = basePlanId,
            offerId = offerId,
        ),
        productId = productId,
        basePlanId = basePlanId,
        offerId = offerId,
        offerToken = offerToken,
        pricingPhasesJson = pricingPhasesJson,
        hasFreeTrial = hasFreeTrial,
        hasDiscount = hasDiscount,
    )
}

/**
 * Stores recurrenceMode by enum name, and toPricingPhaseModel reads it back by that name.
 */
private fun BillingPricingPhase.toPricingPhaseEntity(
    productId: String,
    basePlanId: String,
    offerId: String?,
    phaseIndex: Int,
): BillingPricingPhaseEntity {
    return BillingPricingPhaseEntity(
        id = makePricingPhaseKey(
            productId = productId,
            basePlanId = basePlanId,
            offerId = offerId,
            phaseIndex = phaseIndex,
        ),
        productId = productId,
        basePlanId = basePlanId,
        offerId = offerId,
        phaseIndex = phaseIndex,
        formattedPrice = formattedPrice,
        priceAmountMicros = priceAmountMicros,
        priceCurrencyCode = priceCurrencyCode,
        billingPeriod = billingPeriod,
        billingCycleCount = billingCycleCount,
        recurrenceMode = recurrenceMode.name,
    )
}

/**
 * groupProducts parses productType back with ProductKind.valueOf, so this name must match a
 * ProductKind constant.
 */
fun ProductDetailsModel.toProductEntity(
    lastFetchedAt: Long,
): BillingProductEntity {
    return BillingProductEntity(
        productId = productId,
        productType = productType.name,
        title = title,
        description = description,
        name = name,
        lastFetchedAt = lastFetchedAt,
    )
}

/**
 * The base plan's phases come first with offerId null, then each offer's, and the index restarts
 * at 0 for each list. A base plan with one phase plus offer "intro" with two phases gives
 * "p1:m:base-plan:0", "p1:m:intro:0" and "p1:m:intro:1".
 */
fun ProductItem.toPricingPhaseEntities(
    productId: String,
): List<BillingPricingPhaseEntity> {
    return pricingPhases.mapIndexed { phaseIndex, phase ->
        phase.toPricingPhaseEntity(
            productId = productId,
            basePlanId = basePlanId,
            offerId = null,
            phaseIndex = phaseIndex,
        )
    } + offers.flatMap { offer ->
        offer.pricingPhases.mapIndexed { phaseIndex, phase ->
            phase.toPricingPhaseEntity(
                productId = productId,
                basePlanId = basePlanId,
                offerId = offer.offerId,
                phaseIndex = phaseIndex,
            )
        }
    }
}

/**
 * An unrecognised stored name becomes RecurrenceMode.Unknown instead of throwing.
 */
private fun BillingPricingPhaseEntity.toPricingPhaseModel(): BillingPricingPhase {
    return BillingPricingPhase(
        formattedPrice = formattedPrice,
        priceAmountMicros = priceAmountMicros,
        priceCurrencyCode = priceCurrencyCode,
        billingPeriod = billingPeriod,
        billingCycleCount = billingCycleCount,
        recurrenceMode = runCatching { RecurrenceMode.valueOf(recurrenceMode) }
            .getOrElse { RecurrenceMode.Unknown },
    )
}
