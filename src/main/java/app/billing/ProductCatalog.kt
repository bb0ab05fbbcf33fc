/*
 * Builds the billing configuration for one in-app product and two subscriptions, all granting the
 * same background_eraser_premium entitlement, which premiumTier checks for. The given public key
 * is handed to a PlayPurchaseVerifier unchanged; nothing here checks the key itself.
 */
package app.billing

import billing.BillingConfig
import billing.BillingProductConfig
import billing.PlayPurchaseVerifier
import billing.ProductKind

internal object ProductCatalog {
    fun createBillingConfig(publicKey: String): BillingConfig = BillingConfig(
        products = listOf(
            BillingProductConfig(
                productId = "com.dorvinia.backgrounderaser.premium",
                type = ProductKind.INAPP,
                entitlementId = "background_eraser_premium",
            ),
            BillingProductConfig(
                productId = "dorvinia.backgrounderaser.monthlysubs",
                type = ProductKind.SUBS,
                entitlementId = "background_eraser_premium",
            ),
            BillingProductConfig(
                productId = "dorvinia.backgrounderaser.yearlysubs",
                type = ProductKind.SUBS,
                entitlementId = "background_eraser_premium",
            ),
        ),
        verifier = PlayPurchaseVerifier(publicKey),
    )
}
