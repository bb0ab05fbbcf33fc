/*
 * These helpers turn billing results into short labels. errorCategory folds each error code into a
 * coarse category string. matchesPremiumProduct tells whether a product and base plan pair is one
 * of the three premium offerings. premiumTier reads a tier from entitlement state, and tierChange
 * uses it to report only a tier that differs from the previous one.
 */
package app.billing

import billing.BillingErrorCode
import billing.EntitlementState
import billing.PlayMode

/**
 * The when has no else branch, so each BillingErrorCode value must be listed here for it to
 * compile; cancellation, restore and cache errors all map to purchase_failed.
 */
internal fun errorCategory(stage: BillingErrorCode): String = when (stage) {
    BillingErrorCode.CLIENT_NOT_READY,
    BillingErrorCode.MANAGER_STOPPED -> "billing_unavailable"
    BillingErrorCode.PRODUCT_NOT_FOUND,
    BillingErrorCode.BASE_PLAN_NOT_FOUND,
    BillingErrorCode.OFFER_NOT_FOUND,
    BillingErrorCode.QUERY_PRODUCTS_FAILED -> "product_unavailable"
    BillingErrorCode.LAUNCH_REJECTED -> "selection_changed"
    BillingErrorCode.PURCHASE_SIGNATURE_INVALID -> "verification_failed"
    BillingErrorCode.ACKNOWLEDGE_FAILED -> "acknowledgement_failed"
    BillingErrorCode.PURCHASE_CANCELED,
    BillingErrorCode.QUERY_PURCHASES_FAILED,
    BillingErrorCode.RESTORE_FAILED,
    BillingErrorCode.ENTITLEMENT_CACHE_READ_FAILED,
    BillingErrorCode.ENTITLEMENT_CACHE_WRITE_FAILED,
    BillingErrorCode.ENTITLEMENT_REFRESH_TIMEOUT -> "purchase_failed"
}

/**
 * The in-app product matches only when there is no base plan, and each subscription only with its
 * own plan, so the yearly product with "premium-monthlysubs" gives false.
 */
internal fun matchesPremiumProduct(productId: String, basePlanId: String?): Boolean = when (productId) {
    "com.dorvinia.backgrounderaser.premium" -> basePlanId == null
    "dorvinia.backgrounderaser.yearlysubs" -> basePlanId == "premium-yearlysubs"
    "dorvinia.backgrounderaser.monthlysubs" -> basePlanId == "premium-monthlysubs"
    else -> false
}

internal fun premiumTier(state: EntitlementState): String? {
    val ready = state as? EntitlementState.ReadyState ?: return null
    // States that aren't ReadyState, or that didn't come from PlayMode.PLAY, yield null, which
    // means no known tier.
    return if (ready.origin != PlayMode.PLAY) {
        null
    } else if ("background_eraser_premium" in ready.entitlementIds) {
        "premium"
    } else {
        "non_premium"
    }
}

internal fun tierChange(previousTier: String?, state: EntitlementState): String? {
    val nextTier = premiumTier(state)
    // Null means there is nothing to report. For example, "premium" followed by "premium" gives
    // null, while null followed by "non_premium" gives "non_premium". An unknown next tier also
    // gives null, so a tier is never reported as lost.
    return if (nextTier != null && nextTier != previousTier) nextTier else null
}
