/*
 * Reports the outcome of a restore: Success carries the active entitlement and product IDs and
 * their counts, and Failure wraps a BillingFailure.
 */
package billing

sealed interface EntitlementRestoreResult {
    /**
     * Active purchases are counted overall and also split into subscription and in-app totals.
     */
    data class Success(
        val restoredEntitlementIds: Set<String>,
        val activePurchaseCount: Int,
        val hasActiveEntitlements: Boolean,
        val activeProductIds: Set<String>,
        val activeSubscriptionPurchaseCount: Int,
        val activeInAppPurchaseCount: Int
    ) : EntitlementRestoreResult

    data class Failure(
        val failure: BillingFailure
    ) : EntitlementRestoreResult
}
