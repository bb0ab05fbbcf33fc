/*
 * Describes one product: its kind, the entitlement it grants and its optional base plans.
 */
package billing

data class BillingProductConfig(
    val productId: String,
    val type: ProductKind,
    val entitlementId: String,
    val basePlans: List<BasePlan> = emptyList()
)
