package billing2

/**
 * singletonId defaults to 1, and observeRefreshState emits at most one of these, or null.
 */
data class BillingEntitlementRefreshEntity(
    val singletonId: Int = 1,
    val catalogFingerprint: String,
    val refreshedAtMillis: Long,
    val completeSnapshot: Boolean = true,
)
