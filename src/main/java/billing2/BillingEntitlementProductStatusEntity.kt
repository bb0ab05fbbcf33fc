/*
 * Records whether an entitlement is active for one product, and when.
 */
package billing2

data class BillingEntitlementProductStatusEntity(
    val productId: String,
    val entitlementId: String,
    val active: Boolean,
    val updatedAtMillis: Long,
)
