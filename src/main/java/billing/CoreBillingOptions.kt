/*
 * Holds billing settings; construction fails unless the entitlement refresh timeout, ten seconds
 * by default, is positive.
 */
package billing

data class CoreBillingOptions(
    val entitlementRefreshTimeoutMillis: Long = 10_000L,
) {
    init {
        require(entitlementRefreshTimeoutMillis > 0L) {
            "entitlementRefreshTimeoutMillis must be positive."
        }
    }
}
