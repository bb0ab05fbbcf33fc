/*
 * A sealed pair, so a when over it needs no else branch; Failed carries a BillingFailure.
 */
package billing

/**
 * The result of launching the purchase sheet: Success means Play accepted the launch.
 */
sealed interface PurchaseResult {
    data object Success : PurchaseResult

    data class Failed(val failure: BillingFailure) : PurchaseResult
}
