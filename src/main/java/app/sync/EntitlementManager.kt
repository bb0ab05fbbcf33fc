/*
 * Refreshes Play entitlements: it queries active purchases and keeps those that are purchased,
 * configured and verified. It then stores a status row for every configured product and publishes
 * the resulting ready or failure state. refreshEntitlements holds stateLock under a timeout, takes
 * a new version from operationSerializer and runs refreshPurchases. Every publish goes through
 * runExclusive or runIfCurrent with that version. Each failure state carries the last ready state
 * as its cached value, taken from currentState or else from the caller's argument.
 */
package app.sync

import billing.BillingConfig
import billing.BillingErrorCode
import billing.BillingProductConfig
import billing.BillingPurchaseVerificationData
import billing.EntitlementState
import billing.PlayMode
import billing.PurchaseState
import billing.VerificationResult
import billing2.BillingEntitlementProductStatusEntity
import billing2.BillingEntitlementRefreshEntity
import billing2.EntitlementSync
import entitlement.PurchaseRecord
import gateway.ActivePurchaseGateway
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import app.time.Clock
import java.util.concurrent.CancellationException

internal class EntitlementManager(
    private val config: BillingConfig,
    private val activePurchaseGateway: ActivePurchaseGateway,
    private val entitlementDao: EntitlementSync,
    private val clock: Clock,
    private val refreshTimeoutMillis: Long,
    private val operationSerializer: VersionedLock,
    private val currentState: () -> EntitlementState,
    private val publishState: (EntitlementState) -> Unit,
) {
    /**
     * Serializes refreshes on this instance, so a second caller waits here, and that wait counts
     * against its timeout.
     */
    private val stateLock: Mutex = Mutex()

    /**
     * Computed once from the configured products and written as the catalog fingerprint of every
     * committed refresh.
     */
    val cacheKey: String = ProductDigest.digestProducts(config.products)

    /**
     * Gives the last ready state to embed in failures: a failure's own cached value is reused, and
     * Loading yields null so callers fall back to their argument.
     */
    private fun currentEntitlementState(): EntitlementState.ReadyState? = when (val current = currentState()) {
        is EntitlementState.ReadyState -> current
        is EntitlementState.Failure -> current.cached
        EntitlementState.Loading -> null
    }

    private suspend fun queryAndPublish(
        version: Long,
        state: EntitlementState,
    ): EntitlementState {
        // Publishing runs inside the versioned block, so whether this state is shown depends on
        // the version still being current.
        val result = operationSerializer.runExclusive(version) {
            publishState(state)
            state
        }
        // A superseded operation falls back to whatever state is current.
        return when (result) {
            is LockResult.Value -> result.value
            LockResult.Superseded -> currentState()
        }
    }

    suspend fun refreshEntitlements(current: EntitlementState.ReadyState? = null): EntitlementState {
        // Stays null if the timeout expires before the lock is acquired, in which case the timeout
        // failure is returned but never published.
        var originVersion: Long? = null
        val fresh = withTimeoutOrNull(refreshTimeoutMillis) {
            stateLock.withLock {
                val version = operationSerializer.nextVersion().also { originVersion = it }
                refreshPurchases(version, current)
            }
        }
        // refreshPurchases never returns null, so a null here can only mean the timeout expired.
        if (fresh != null) return fresh
        val failure = ProductDigest.newSession(
            errorCode = BillingErrorCode.ENTITLEMENT_REFRESH_TIMEOUT,
            errorName = "ENTITLEMENT_REFRESH_TIMEOUT",
            message = "The Play entitlement refresh timed out.",
            cached = currentEntitlementState() ?: current,
        )
        // Publish the timeout only if no newer operation has started since.
        originVersion?.let { version ->
            operationSerializer.runIfCurrent(version) {
                publishState(failure)
            }
        }
        return failure
    }

    private suspend fun refreshPurchases(
        version: Long,
        current: EntitlementState.ReadyState?,
    ): EntitlementState {
        val queryResult = activePurchaseGateway.queryPurchases()
        // A failed query ends the refresh early, before any status is committed.
        queryResult.exceptionOrNull()?.let {
            val failure = ProductDigest.newSession(
                errorCode = BillingErrorCode.QUERY_PURCHASES_FAILED,
                errorName = "QUERY_PURCHASES_FAILED",
                message = "Unable to query active Play purchases.",
                cached = currentEntitlementState() ?: current,
            )
            return queryAndPublish(version, failure)
        }
        val purchases = queryResult.getOrThrow()

        val configsByProduct = config.products.associateBy { it.productId }
        val verifiedProducts: List<Pair<PurchaseRecord, BillingProductConfig>> = purchases.mapNotNull { purchase ->
            if (purchase.purchaseState != PurchaseState.Purchased) return@mapNotNull null
            // Unknown products and type mismatches are dropped; if the config has duplicate
            // product ids, associateBy keeps the last one.
            val product = configsByProduct[purchase.productId]
                ?.takeIf { it.type == purchase.type }
                ?: return@mapNotNull null
            val verified =
                try {
                    config.verifier.onResult(
                        BillingPurchaseVerificationData(
                            productId = purchase.productId,
                            purchaseToken = purchase.purchaseToken,
                            originalJson = purchase.originalJson,
                            signature = purchase.signature,
                        ),
                    )
                } catch (failure: CancellationException) {
                    // Rethrown so that cancellation, including the refresh timeout, still stops
                    // this coroutine instead of counting as a verification failure.
                    throw failure
                } catch (@Suppress("TooGenericExceptionCaught") _: Exception) {
                    // A verifier that throws is treated the same as an invalid result.
                    null
                }
            if (verified !is VerificationResult.Valid) {
                val failure = ProductDigest.newSession(
                    errorCode = BillingErrorCode.PURCHASE_SIGNATURE_INVALID,
                    errorName = "PURCHASE_SIGNATURE_INVALID",
                    message = "Purchase verification failed.",
                    cached = currentEntitlementState() ?: current,
                )
                // mapNotNull is inline, so this returns from refreshPurchases itself: one invalid
                // purchase fails the whole refresh and nothing is committed.
                return queryAndPublish(version, failure)
            }
            purchase to product
        }

        val checkedAt = clock.now()
        val validProductIds = verifiedProducts.mapTo(mutableSetOf()) { it.second.productId }
        // Example: products A and B map to entitlement premium and C maps to pro; if only A is
        // purchased and valid, A is stored active while B and C are stored inactive, and the state
        // is ReadyActive with entitlements {premium} and products {A}.
        val statuses = config.products.map { product ->
            BillingEntitlementProductStatusEntity(
                productId = product.productId,
                entitlementId = product.entitlementId,
                active = validProductIds.contains(product.productId),
                updatedAtMillis = checkedAt,
            )
        }
        // A set, so several products granting one entitlement count once, and an empty set yields
        // ReadyInactive.
        val verifiedEntitlements = verifiedProducts.mapTo(mutableSetOf()) { it.second.entitlementId }
        val state: EntitlementState.ReadyState =
            if (verifiedEntitlements.isEmpty()) {
                EntitlementState.ReadyInactive(
                    origin = PlayMode.PLAY,
                    verifiedAtMillis = checkedAt,
                )
            } else {
                EntitlementState.ReadyActive(
                    entitlementIds = verifiedEntitlements,
                    activeProductIds = validProductIds,
                    origin = PlayMode.PLAY,
                    verifiedAtMillis = checkedAt,
                )
            }
        return try {
            // The commit and the publish share one versioned block; if the commit throws, the new
            // state is never published and the catch below reports a cache-write failure.
            val result = operationSerializer.runExclusive(version) {
                entitlementDao.commitAuthoritativeEntitlementStatus(
                    parsedProducts = statuses,
                    activeProducts = statuses,
                    refreshesCatalog = true,
                    refreshState = BillingEntitlementRefreshEntity(
                        catalogFingerprint = cacheKey,
                        refreshedAtMillis = checkedAt,
                        completeSnapshot = true,
                    ),
                    source = "play_entitlement_refresh",
                )
                publishState(state)
                state
            }
            when (result) {
                is LockResult.Value -> result.value
                LockResult.Superseded -> currentState()
            }
        } catch (failure: CancellationException) {
            // Cancellation propagates, and any other error from the commit or the publish becomes
            // a cache-write failure published under the same version.
            throw failure
        } catch (@Suppress("TooGenericExceptionCaught") _: Exception) {
            val failure = ProductDigest.newSession(
                errorCode = BillingErrorCode.ENTITLEMENT_CACHE_WRITE_FAILED,
                errorName = "ENTITLEMENT_CACHE_WRITE_FAILED",
                message = "Unable to update the entitlement cache.",
                cached = currentEntitlementState() ?: current,
            )
            queryAndPublish(version, failure)
        }
    }
}
