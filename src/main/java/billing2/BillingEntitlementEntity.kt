/*
 * Holds one entitlement's product, optional purchase token, active flag and update time.
 */
package billing2

data class BillingEntitlementEntity(
    val entitlementId: String,
    val productId: String,
    val purchaseToken: String?,
    val active: Boolean,
    val source: String?,
    val updatedAt: Long,
)
