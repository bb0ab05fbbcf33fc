/*
 * Defines the launch step of a purchase. A LaunchRequest names the product and, for a
 * subscription, its base plan and offer. launchBillingFlow answers only whether the sheet opened.
 */
package app.billing3

import android.app.Activity
import billing.BillingFailure
import billing.ProductKind

/**
 * Opens the Play purchase sheet for one selection.
 */
interface LaunchGateway {
    /**
     * For a one-time product, basePlanId, offerId and offerToken in the request may all be null.
     */
    suspend fun launchBillingFlow(activity: Activity, request: LaunchRequest): LaunchResult
}

/**
 * What to buy: a one-time product, or a subscription base plan with the token of its offer.
 */
data class LaunchRequest(
    val productId: String,
    val type: ProductKind,
    val basePlanId: String?,
    val offerId: String?,
    val offerToken: String?,
)

/**
 * Accepted means the purchase sheet opened; the outcome arrives later as a purchase update.
 */
sealed interface LaunchResult {
    data object Accepted : LaunchResult

    data class Failure(val failure: BillingFailure) : LaunchResult
}
