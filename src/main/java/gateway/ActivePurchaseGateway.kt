/*
 * Makes one suspending call; on success it holds a list, which may be empty, and on failure the
 * error.
 */
package gateway

import entitlement.PurchaseRecord

/**
 * Queries the purchases the store currently reports as owned.
 */
interface ActivePurchaseGateway {
    suspend fun queryPurchases(): Result<List<PurchaseRecord>>
}
