/*
 * Models each outcome posted on the gateway's purchase update stream: received purchases,
 * cancellation, an already-owned product whose id may be null, or a billing failure.
 */
package app.billing2

import billing.BillingFailure
import entitlement.PurchaseRecord

/**
 * Result delivered on the purchase update stream.
 */
sealed interface PurchaseResult {
    data class Purchases(val purchases: List<PurchaseRecord>) : PurchaseResult

    data object Canceled : PurchaseResult

    data class AlreadyOwned(val productId: String?) : PurchaseResult

    data class Failed(val failure: BillingFailure) : PurchaseResult
}
