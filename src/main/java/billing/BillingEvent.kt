/*
 * Defines the closed set of billing events as immutable data classes, each with a nullable source
 * and a timestampMs; sealing lets a when over BillingEvent be exhaustive without an else branch.
 */
package billing

sealed interface BillingEvent {
    data class EntitlementsChanged(
        val entitlementIds: Set<String>,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    /**
     * Carries the request as a ProductSource rather than resolved ids, unlike PurchaseFlowStarted,
     * whose base plan and offer ids may be null.
     */
    data class PurchaseFlowRequested(
        val request: ProductSource,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    data class PurchaseFlowStarted(
        val productId: String,
        val basePlanId: String?,
        val offerId: String?,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    data class PurchaseCompleted(
        val productId: String,
        val entitlementIds: Set<String>,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    /**
     * productId is nullable here, unlike the other purchase outcomes, so handlers must allow a
     * cancel with no known product.
     */
    data class PurchaseCanceled(
        val productId: String?,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    data class PurchaseAlreadyOwned(
        val productId: String,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    data class PurchaseFailed(
        val failure: BillingFailure,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    /**
     * Same payload as PurchaseFailed; only the event type tells the two failures apart.
     */
    data class PurchaseLaunchFailed(
        val failure: BillingFailure,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    data class RestoreStarted(
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    data class RestoreCompleted(
        val restoredEntitlementIds: Set<String>,
        val activePurchaseCount: Int,
        val hasActiveEntitlements: Boolean,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent

    data class RestoreFailed(
        val failure: BillingFailure,
        val source: String?,
        val timestampMs: Long
    ) : BillingEvent
}
