package entitlement

/**
 * committed is false when nothing was committed: a failed check or a superseded run.
 */
data class SyncResult(
    val unlockedEntitlementIds: Set<String>,
    val purchaseCount: Int,
    val committed: Boolean = false,
)
