/*
 * Describes a product by id, kind and display texts, with its base plans.
 */
package billing

data class BillingProduct(
    val productId: String,
    val type: ProductKind,
    val title: String,
    val description: String,
    val name: String?,
    val basePlans: List<BillingBasePlan>
)
