/*
 * Identifies a product offer either as an in-app product or as a subscription narrowed to one base
 * plan.
 */
package billing

sealed interface ProductSource {
    val productId: String
    /**
     * source is nullable in both variants, so callers must handle its absence.
     */
    val source: String?

    data class InApp(
        override val productId: String,
        override val source: String?
    ) : ProductSource

    /**
     * Adds basePlanId because a subscription ID alone does not pick out a single plan.
     */
    data class SubscriptionBasePlan(
        override val productId: String,
        val basePlanId: String,
        override val source: String?
    ) : ProductSource
}
