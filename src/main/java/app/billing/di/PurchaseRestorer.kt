/*
 * Runs a full purchase restore against Play and reports each stage as a BillingEvent through
 * eventEmitter. restore queries the active purchases and hands them to PurchaseSync as a forced
 * sync. Only when that sync commits does it build the result and emit completion. Every failure
 * goes through fail, which emits RestoreFailed and returns the matching Failure.
 * emitSuccessForSource uses the same query and sync without the force flag and emits nothing
 * itself.
 */
package app.billing.di

import app.sync.VersionedLock
import app.time.Clock
import billing.BillingConfig
import billing.BillingErrorCode
import billing.BillingEvent
import billing.BillingFailure
import billing.EntitlementRestoreResult
import billing.ProductKind
import billing.PurchaseState
import entitlement.PurchaseSync
import gateway.ActivePurchaseGateway

/**
 * The restore engine: asks Play for the active purchases, syncs them as the complete picture
 * (verified, acknowledged, written), and reports what was found.
 */
internal class PurchaseRestorer(
    private val config: BillingConfig,
    private val gateway: ActivePurchaseGateway,
    private val purchaseSync: PurchaseSync,
    private val clock: Clock,
    private val lock: VersionedLock,
    private val eventEmitter: suspend (BillingEvent) -> Unit,
) {
    /**
     * The restore check: RestoreStarted, then RestoreCompleted with the counts, or RestoreFailed
     * when Play can't be asked or the sync was refused or overtaken.
     */
    suspend fun restore(source: String): EntitlementRestoreResult {
        eventEmitter(BillingEvent.RestoreStarted(source, clock.now()))
        // A failed query returns from restore right here, with the error's message as the debug
        // message.
        val purchases = gateway.queryPurchases().getOrElse { error ->
            return fail(BillingErrorCode.QUERY_PURCHASES_FAILED, "Unable to query active purchases.", error.message, source)
        }
        val sync = purchaseSync.syncPurchases(purchases, source, force = true, timeoutMs = lock.nextVersion())
        // An uncommitted sync fails with no debug message, and nothing the query found is
        // reported.
        if (!sync.committed) {
            return fail(BillingErrorCode.RESTORE_FAILED, "Purchases could not be restored.", null, source)
        }
        // The purchases the sync counted: purchased, configured, of the configured type.
        val active = purchases.filter { purchase ->
            purchase.purchaseState == PurchaseState.Purchased &&
                config.products.any { it.productId == purchase.productId && it.type == purchase.type }
        }
        // Entitlements and the active purchase count come from the sync, while product ids and
        // per-type counts come from the local filter. Example: a purchased, configured SUBS item
        // A, a pending item B and a purchased but unconfigured C give activeProductIds {A}, one
        // subscription and zero in-app purchases.
        val result = EntitlementRestoreResult.Success(
            restoredEntitlementIds = sync.unlockedEntitlementIds,
            activePurchaseCount = sync.purchaseCount,
            hasActiveEntitlements = sync.unlockedEntitlementIds.isNotEmpty(),
            activeProductIds = active.map { it.productId }.toSet(),
            activeSubscriptionPurchaseCount = active.count { it.type == ProductKind.SUBS },
            activeInAppPurchaseCount = active.count { it.type == ProductKind.INAPP },
        )
        eventEmitter(
            BillingEvent.RestoreCompleted(
                result.restoredEntitlementIds,
                result.activePurchaseCount,
                result.hasActiveEntitlements,
                source,
                clock.now(),
            ),
        )
        return result
    }

    /**
     * After ITEM_ALREADY_OWNED: the owned purchases are synced from Play, so the launch ends as a
     * completed purchase for its source.
     */
    suspend fun emitSuccessForSource(source: String?) {
        // A failed query ends the call quietly: nothing is synced and no event or error is raised
        // here.
        val purchases = gateway.queryPurchases().getOrNull() ?: return
        purchaseSync.syncPurchases(purchases, source)
    }

    private suspend fun fail(
        stage: BillingErrorCode,
        message: String,
        debugMessage: String?,
        source: String,
    ): EntitlementRestoreResult.Failure {
        // The code's enum name is also the failure's second field, so each stage is identified by
        // name as well as by value.
        val failure = BillingFailure(stage, stage.name, message, debugMessage)
        eventEmitter(BillingEvent.RestoreFailed(failure, source, clock.now()))
        return EntitlementRestoreResult.Failure(failure)
    }
}
