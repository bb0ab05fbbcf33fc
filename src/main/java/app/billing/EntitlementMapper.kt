/*
 * Reduces an entitlement state to active product ids, then those ids to three purchase flags, each
 * true when one fixed id is present.
 */
package app.billing

import billing.EntitlementState

object EntitlementMapper {
    fun activeProductsFor(state: EntitlementState): Set<String> = when (state) {
        EntitlementState.Loading -> emptySet()
        is EntitlementState.Failure -> state.cached?.activeProductIds ?: emptySet()
        is EntitlementState.ReadyState -> state.activeProductIds
    }

    fun subscriptionFlags(activeProductIds: Set<String>): EraserPurchaseStatus =
        EraserPurchaseStatus(
            "dorvinia.backgrounderaser.monthlysubs" in activeProductIds,
            "dorvinia.backgrounderaser.yearlysubs" in activeProductIds,
            "com.dorvinia.backgrounderaser.premium" in activeProductIds,
        )
}
