package entitlement

import billing.ProductKind
import billing.PurchaseState
import billing2.BillingPurchaseEntity

/**
 * One store purchase of one product, with the signed data that verification checks.
 */
data class PurchaseRecord(
    val purchaseToken: String,
    val productId: String,
    val type: ProductKind,
    val orderId: String?,
    val purchaseTimeMillis: Long,
    val purchaseState: PurchaseState,
    val isAcknowledged: Boolean,
    val isAutoRenewing: Boolean,
    val originalJson: String,
    val signature: String,
)

/**
 * The billing_purchases row of a purchase, seen at [now].
 */
fun purchaseStatusOf(purchase: PurchaseRecord, acknowledged: Boolean, now: Long): BillingPurchaseEntity =
    BillingPurchaseEntity(
        purchaseToken = purchase.purchaseToken,
        productId = purchase.productId,
        productType = purchase.type.name,
        orderId = purchase.orderId,
        purchaseTime = purchase.purchaseTimeMillis,
        purchaseState = purchase.purchaseState.name,
        acknowledged = acknowledged,
        autoRenewing = purchase.isAutoRenewing,
        originalJson = purchase.originalJson,
        signature = purchase.signature,
        lastSeenAt = now,
    )
