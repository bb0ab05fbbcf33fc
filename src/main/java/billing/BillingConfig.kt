/*
 * Bundles the product list, the purchase callback and whether purchases are acknowledged
 * automatically, which defaults to on.
 */
package billing

data class BillingConfig(
    val products: List<BillingProductConfig>,
    val verifier: PurchaseCallback,
    val autoAcknowledge: Boolean = true
)
