/*
 * Reconciles a list of store purchase records with the configured products and commits the
 * resulting entitlement state. syncPurchases first verifies each purchased, configured record and
 * acknowledges it when needed. It then builds a status row for every configured product and
 * commits them through entitlementDao inside operationSerializer.runExclusive. Events are emitted
 * under a second runExclusive call, so a sync that is superseded at either stage returns an empty
 * result. The afterAuthoritativeCommit hook runs between the two locked sections.
 */
package entitlement

import app.sync.LockResult
import app.sync.ProductDigest
import app.sync.VersionedLock
import billing.BillingErrorCode
import billing.BillingEvent
import billing.BillingFailure
import billing.BillingPurchaseVerificationData
import billing.BillingConfig
import billing.PurchaseState
import billing.VerificationResult
import billing2.BillingEntitlementProductStatusEntity
import billing2.BillingEntitlementRefreshEntity
import billing2.EntitlementSync
import java.util.concurrent.CancellationException
import app.time.Clock

internal class PurchaseSync(
    private val config: BillingConfig,
    private val entitlementDao: EntitlementSync,
    private val acknowledger: Acknowledger,
    private val clock: Clock,
    private val operationSerializer: VersionedLock,
    private val emitEvent: suspend (BillingEvent) -> Unit,
    private val afterAuthoritativeCommit: suspend () -> Unit = {},
) {
    // Computed once at construction, so every refresh row written by this instance carries the
    // same catalog fingerprint for config.products.
    private val configKey = ProductDigest.digestProducts(config.products)

    // Wraps the failure details in a PurchaseFailed event stamped with the current clock time.
    private suspend fun emitPurchaseFailure(
        stage: BillingErrorCode,
        code: String,
        message: String,
        debugMessage: String?,
        productId: String,
        source: String?,
    ) {
        emitEvent(
            BillingEvent.PurchaseFailed(
                failure = BillingFailure(stage, code, message, debugMessage, productId),
                source = source,
                timestampMs = clock.now(),
            ),
        )
    }

    suspend fun emitStarted(productId: String?, source: String?) {
        emitEvent(BillingEvent.PurchaseCanceled(productId, source, clock.now()))
    }

    // The returned SyncResult carries the unlocked set, the number of completed purchases and a
    // flag that is false only when the lock reports Superseded. timeoutMs is handed unchanged to
    // both runExclusive calls.
    suspend fun syncPurchases(
        purchases: List<PurchaseRecord>,
        source: String?,
        force: Boolean = false,
        timeoutMs: Long = operationSerializer.nextVersion(),
        afterCommit: suspend (Set<String>, Long) -> Unit = { _, _ -> },
    ): SyncResult {
        val configProducts = config.products
        val purchasedProductIds = purchases.map { it.productId }.toSet()
        val configProductIds = configProducts.map { it.productId }.toSet()
        // Contains configured products that appear in the input in any purchase state, so a
        // pending record still gets a status row.
        val configProductIdsForStatusRows = purchasedProductIds.intersect(configProductIds)
        // A record is kept only if it is Purchased and some configured product has both the same
        // productId and the same type.
        val completedPurchases = purchases
            .filter { it.purchaseState == PurchaseState.Purchased }
            .filter { purchase ->
                configProducts.any { it.productId == purchase.productId && it.type == purchase.type }
            }
            .mapNotNull { purchase ->
                // Only the verifier call is guarded; acknowledgement errors propagate.
                val verification = try {
                    config.verifier.onResult(
                        BillingPurchaseVerificationData(
                            purchase.productId,
                            purchase.purchaseToken,
                            purchase.originalJson,
                            purchase.signature,
                        ),
                    )
                } catch (cancellation: CancellationException) {
                    // Cancellation is rethrown so that coroutine cancellation is not reported as a
                    // signature failure.
                    throw cancellation
                } catch (error: Exception) {
                    emitPurchaseFailure(
                        BillingErrorCode.PURCHASE_SIGNATURE_INVALID,
                        "PURCHASE_SIGNATURE_INVALID",
                        "Purchase verification failed.",
                        error.message,
                        purchase.productId,
                        source,
                    )
                    // Returning from inside the lambda ends the whole sync, so one bad purchase
                    // means nothing is committed for any purchase. Acknowledgements already made
                    // for earlier records are not undone.
                    return SyncResult(emptySet(), 0)
                }
                if (verification is VerificationResult.Invalid) {
                    emitPurchaseFailure(
                        BillingErrorCode.PURCHASE_SIGNATURE_INVALID,
                        "PURCHASE_SIGNATURE_INVALID",
                        "Purchase verification failed.",
                        verification.debugMessage,
                        purchase.productId,
                        source,
                    )
                    return SyncResult(emptySet(), 0)
                }
                // The store is asked only when auto-acknowledge is on and the record is not yet
                // acknowledged. Otherwise the record's own flag is kept, which may be false.
                val acknowledged = if (!config.autoAcknowledge || purchase.isAcknowledged) {
                    purchase.isAcknowledged
                } else {
                    val result = acknowledger.acknowledgePurchase(purchase.purchaseToken)
                    if (result.isFailure) {
                        emitPurchaseFailure(
                            BillingErrorCode.ACKNOWLEDGE_FAILED,
                            "ACKNOWLEDGE_FAILED",
                            "Purchase acknowledgement failed.",
                            result.exceptionOrNull()?.message,
                            purchase.productId,
                            source,
                        )
                        return SyncResult(emptySet(), 0)
                    }
                    true
                }
                purchase.copy(isAcknowledged = acknowledged)
            }
        val now = clock.now()
        val purchasedIds = completedPurchases.map { it.productId }.toSet()
        // Every configured product gets a row. For example, with products A and B and only A
        // purchased, the rows are A active and B inactive, all stamped with the same now.
        val statuses = configProducts.map {
            BillingEntitlementProductStatusEntity(
                it.productId,
                it.entitlementId,
                purchasedIds.contains(it.productId),
                now,
            )
        }
        // Continuing the example, if the input also held a pending record for B, both rows would
        // be passed as activeProducts, with B still inactive.
        val purchaseStatuses = statuses.filter { it.productId in configProductIdsForStatusRows }
        val purchaseLifecycleStatuses = completedPurchases.map {
            purchaseStatusOf(it, it.isAcknowledged, now)
        }
        // Without force, an input with no configured products commits nothing and reports success
        // with an empty set.
        if (!force && purchaseStatuses.isEmpty() && purchaseLifecycleStatuses.isEmpty()) {
            return SyncResult(emptySet(), 0, true)
        }
        val committedResult = operationSerializer.runExclusive(timeoutMs) {
            entitlementDao.commitAuthoritativeEntitlementStatus(
                parsedProducts = statuses,
                activeProducts = purchaseStatuses,
                refreshesCatalog = force,
                refreshState = BillingEntitlementRefreshEntity(
                    catalogFingerprint = configKey,
                    refreshedAtMillis = now,
                    completeSnapshot = force,
                ),
                acknowledgedPurchases = purchaseLifecycleStatuses,
                source = source,
            )
        }
        if (committedResult is LockResult.Superseded) return SyncResult(emptySet(), 0, false)
        // The committed value is the set of unlocked identifiers used for the events and the
        // result.
        val unlocked = (committedResult as LockResult.Value).value
        afterAuthoritativeCommit()
        // The commit above has already happened, so a Superseded result here discards only the
        // event phase and still returns an empty set.
        val emitResult = operationSerializer.runExclusive(timeoutMs) {
            completedPurchases.forEach { purchase ->
                val product = configProducts.first { it.productId == purchase.productId }
                emitEvent(
                    BillingEvent.PurchaseCompleted(
                        productId = purchase.productId,
                        entitlementIds = setOf(product.entitlementId),
                        source = source,
                        timestampMs = now,
                    ),
                )
            }
            emitEvent(BillingEvent.EntitlementsChanged(unlocked, source, now))
            // The caller's afterCommit runs inside the lock, after all events have been emitted.
            afterCommit(unlocked, now)
            unlocked
        }
        if (emitResult is LockResult.Superseded) return SyncResult(emptySet(), 0, false)
        return SyncResult(unlocked, completedPurchases.size, true)
    }

}
