/*
 * Suspends while one purchase, named by its token, is acknowledged, and returns the outcome as a
 * Result.
 */
package entitlement

interface Acknowledger {
    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit>
}
