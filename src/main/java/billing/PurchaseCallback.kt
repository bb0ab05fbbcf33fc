/*
 * Declares one suspending verification hook, so callers must invoke it from a coroutine.
 */
package billing

interface PurchaseCallback {
    /**
     * A Kotlin suspend callback; it checks the verification data and returns the verdict.
     */
    suspend fun onResult(billingPurchaseVerificationData: BillingPurchaseVerificationData): VerificationResult
}
