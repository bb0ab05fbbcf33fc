/*
 * Implements the billing client API by wiring a catalog repository, purchase sync, purchase
 * launcher and restorer around one billing gateway and one database, and sends all their events
 * into one shared flow. Gateway purchase updates go to an observer that is started the first time
 * a purchase is launched. It routes each result to sync, restore or event emission, and uses the
 * last successful launch to fill in a missing product id and source. queryPurchases starts a
 * collector that builds an EntitlementState from the cached refresh state and entitlement rows,
 * then merges it into the shared mutable state so that older cached data never overrides newer
 * Play-verified data. A lock guards job creation and stop; once stopped, public calls either
 * return a MANAGER_STOPPED failure or do nothing.
 */
package app.billing.di

import android.app.Activity
import app.billing2.PlayBillingClient
import app.billing2.PurchaseResult
import app.billing3.BillingPurchaseLauncher
import app.catalog.CatalogRepository
import app.sync.VersionedLock
import app.time.Clock
import billing.BillingClientApi
import billing.BillingErrorCode
import billing.BillingEvent
import billing.BillingFailure
import billing.BillingProduct
import billing.BillingConfig
import billing.ConnectionState
import billing.EntitlementRestoreResult
import billing.EntitlementState
import billing.PlayMode
import billing.ProductSource
import billing.PurchaseResult as LaunchResult
import com.dornelia.sharedkit.core.billing.internal.data.local.CoreBillingDatabase
import entitlement.PurchaseSync
import entitlement.toBillingProduct
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Coordinates the billing connection, purchase launches, purchase events and the entitlement state.
 */
internal class EntitlementManager(
    config: BillingConfig,
    private val database: CoreBillingDatabase,
    private val gateway: PlayBillingClient,
    private val clock: Clock,
    private val scope: CoroutineScope,
    private val managerJob: Job,
    private val entitlementRefreshCoordinator: app.sync.EntitlementManager,
    private val operationSerializer: VersionedLock,
    private val mutableEntitlementState: MutableStateFlow<EntitlementState>,
) : BillingClientApi {
    /**
     * Configured product ids; duplicates collapse in the set, and purchaseStatusFlow uses the list
     * form to limit which entitlement rows it observes.
     */
    private val productIds = config.products.map { product -> product.productId }.toSet()

    /**
     * With no replay, events emitted while nobody collects are not kept; with collectors, up to 64
     * undelivered events buffer before emit suspends.
     */
    private val purchaseEvents = MutableSharedFlow<BillingEvent>(extraBufferCapacity = 64)
    /**
     * Uses the same catalog DAO as the purchase launcher below.
     */
    private val catalogRepository: CatalogRepository =
        CatalogRepository(config, gateway, database.getCatalogDao(), clock)
    /**
     * The sync, the launcher and the restorer all emit into purchaseEvents, so billingEventFlow
     * carries events from all three.
     */
    private val purchaseManager: PurchaseSync =
        PurchaseSync(
            config,
            database.getEntitlementDao(),
            gateway,
            clock,
            operationSerializer,
            emitEvent = { event -> purchaseEvents.emit(event) },
        )
    private val purchaseLauncher: BillingPurchaseLauncher =
        BillingPurchaseLauncher(
            database.getCatalogDao(),
            catalogRepository,
            gateway,
            clock,
            emitEvent = { event -> purchaseEvents.emit(event) },
        )
    /**
     * Shares operationSerializer with purchaseManager.
     */
    private val purchaseRestorer: PurchaseRestorer =
        PurchaseRestorer(
            config,
            gateway,
            purchaseManager,
            clock,
            operationSerializer,
            eventEmitter = { event -> purchaseEvents.emit(event) },
        )

    private val gatewayStatus: StateFlow<ConnectionState> = gateway.connectionState
    /**
     * Eagerly starts collecting in scope at construction and exposes an empty list until the
     * repository first emits.
     */
    private val catalogState =
        catalogRepository.catalogFlow.stateIn(
            scope,
            SharingStarted.Eagerly,
            emptyList(),
        )
    private val cachedEntitlements: StateFlow<Set<String>> =
        database.getEntitlementDao().entitlementFlow
            .map { ids -> ids.toSet() }
            .stateIn(
                scope,
                SharingStarted.Eagerly,
                emptySet(),
            )
    private val cachedProductDetails =
        database.getCatalogDao().productsFlow()
            .map { entities -> entities.map { entity -> entity.toBillingProduct() } }
            .stateIn(
                scope,
                SharingStarted.Eagerly,
                emptyList(),
            )
    /**
     * Read-only view of purchaseEvents, so callers cannot emit.
     */
    private val events: SharedFlow<BillingEvent> = purchaseEvents.asSharedFlow()

    /**
     * Each job is created at most once under lock; a non-null value means it was started, and stop
     * cancels it and sets it back to null.
     */
    private var refreshJob: Job? = null
    private var cacheJob: Job? = null

    /**
     * Written by the launchPurchaseFlow caller and read or cleared in the observer coroutine,
     * hence volatile.
     */
    @Volatile private var activeLaunch: ActiveLaunch? = null

    /**
     * Volatile so the unsynchronized checks in connect, runRestoreCheck, launchPurchaseFlow and
     * restorePurchases see a stop made on another thread.
     */
    @Volatile private var stopped = false

    private val lock = Any()

    /**
     * Idempotent: the first call after construction launches the collector, and later calls or
     * calls after stop return without action.
     */
    private fun startCacheObserver() {
        synchronized(lock) {
            if (
                stopped ||
                cacheJob != null
            ) {
                return@synchronized
            }
            cacheJob =
                scope.launch {
                    // Each result is handled in turn, and activeLaunch is captured before handling
                    // so the finally block can tell whether a newer launch arrived meanwhile.
                    gateway.purchaseUpdates.collect { result ->
                        val currentLaunch = activeLaunch
                        try {
                            when (result) {
                                is PurchaseResult.Purchases -> purchaseManager.syncPurchases(result.purchases, null)
                                PurchaseResult.Canceled -> purchaseManager.emitStarted(productId = null, source = null)
                                is PurchaseResult.AlreadyOwned -> {
                                    // The product id from the result wins; if it is null, the
                                    // active launch's product is used, e.g. null with an active
                                    // launch for "pro" gives "pro".
                                    val productId = result.productId ?: currentLaunch?.productId
                                    // The source is kept only when the launch matches the product,
                                    // e.g. a result for "lite" during a launch of "pro" gets a
                                    // null source.
                                    val source = currentLaunch?.takeIf { it.productId == productId }?.source
                                    // Without any product id no AlreadyOwned event is emitted, but
                                    // the restorer is still told below.
                                    if (productId != null) {
                                        purchaseEvents.emit(
                                            BillingEvent.PurchaseAlreadyOwned(
                                                productId = productId,
                                                source = source,
                                                timestampMs = clock.now(),
                                            ),
                                        )
                                    }
                                    purchaseRestorer.emitSuccessForSource(source)
                                }
                                is PurchaseResult.Failed ->
                                    purchaseEvents.emit(
                                        BillingEvent.PurchaseFailed(
                                            failure = result.failure,
                                            source = null,
                                            timestampMs = clock.now(),
                                        ),
                                    )
                            }
                        } finally {
                            // Clears the launch only if no newer launch replaced it meanwhile.
                            if (activeLaunch === currentLaunch) {
                                activeLaunch = null
                            }
                        }
                    }
                }
        }
    }

    /**
     * Gives the last ready state: the state itself, the one cached inside a Failure, or null while
     * Loading.
     */
    private fun readCurrentEntitlement(): EntitlementState.ReadyState? =
        when (val state = mutableEntitlementState.value) {
            is EntitlementState.ReadyState -> state
            is EntitlementState.Failure -> state.cached
            EntitlementState.Loading -> null
        }

    /**
     * combine re-evaluates whenever either the refresh state or the entitlement rows emit.
     */
    private fun purchaseStatusFlow(): Flow<EntitlementState> =
        combine(
            database.getRefreshStateDao().observeRefreshState(),
            database.getEntitlementDao().observeEntitlements(productIds.toList()),
        ) { refresh, statuses ->
            // The cache only counts when it was written for the coordinator's current scope.
            if (refresh == null || refresh.catalogFingerprint != entitlementRefreshCoordinator.cacheKey) {
                return@combine EntitlementState.Loading
            }
            // Only rows marked active count; inactive rows are ignored.
            val active = statuses.filter { status -> status.active }
            if (active.isEmpty()) {
                // An empty active set means "inactive" only for a complete snapshot; a partial one
                // cannot prove absence, so the state stays Loading.
                return@combine if (refresh.completeSnapshot) {
                    EntitlementState.ReadyInactive(PlayMode.CACHE, refresh.refreshedAtMillis)
                } else {
                    EntitlementState.Loading
                }
            }
            // LinkedHashSet drops duplicate ids and keeps row order.
            EntitlementState.ReadyActive(
                active.mapTo(LinkedHashSet()) { status -> status.entitlementId },
                active.mapTo(LinkedHashSet()) { status -> status.productId },
                PlayMode.CACHE,
                refresh.refreshedAtMillis,
            )
        }.catch { error ->
            if (error is CancellationException) throw error
            // After catch emits, the flow completes, so this Failure, which carries the last ready
            // state, is the collector's final value.
            emit(
                EntitlementState.Failure(
                    BillingFailure(
                        stage = BillingErrorCode.ENTITLEMENT_CACHE_READ_FAILED,
                        code = "ENTITLEMENT_CACHE_READ_FAILED",
                        message = "Unable to read the entitlement cache.",
                    ),
                    readCurrentEntitlement(),
                ),
            )
        }

    /**
     * Keeps the last ready state as cached so callers still see the known entitlements after stop.
     */
    private fun stoppedState(): EntitlementState.Failure =
        EntitlementState.Failure(
            BillingFailure(
                stage = BillingErrorCode.MANAGER_STOPPED,
                code = "MANAGER_STOPPED",
                message = "The billing manager has been stopped.",
            ),
            readCurrentEntitlement(),
        )

    /**
     * Only fetches the catalog; it does not start the purchase observer or the cache collector.
     */
    override suspend fun connect() {
        if (stopped) return
        catalogRepository.fetchCatalog()
    }

    override val billingStateFlow: StateFlow<ConnectionState> = gatewayStatus

    override suspend fun runRestoreCheck(source: String): EntitlementRestoreResult {
        if (stopped) return EntitlementRestoreResult.Failure(stoppedState().failure)
        return purchaseRestorer.restore(source)
    }

    override val entitlementStateFlow: StateFlow<EntitlementState> = mutableEntitlementState

    override suspend fun launchPurchaseFlow(
        activity: Activity,
        source: ProductSource,
    ): LaunchResult {
        // The stopped check comes first so a stopped manager does not start a new observer.
        if (stopped) return LaunchResult.Failed(stoppedState().failure)
        // The observer is started before the launch, so it already exists when this launch's
        // result is delivered.
        startCacheObserver()
        val result = purchaseLauncher.launchPurchase(activity, source)
        // Only a successful launch is recorded; any other result clears the previous record, so
        // AlreadyOwned results cannot borrow a stale source.
        activeLaunch = if (result is LaunchResult.Success) ActiveLaunch(source.productId, source.source) else null
        return result
    }

    /**
     * Starts one long-lived collector; repeated calls and calls after stop return at once without
     * suspending.
     */
    override suspend fun queryPurchases() {
        synchronized(lock) {
            if (
                stopped ||
                refreshJob != null
            ) {
                return@synchronized
            }
            refreshJob =
                scope.launch {
                    purchaseStatusFlow().collect { incoming ->
                        val current = mutableEntitlementState.value
                        // A cached state does not replace a known state that is newer or carries the same data.
                        val next =
                            when {
                                // Loading never replaces a state that has already been resolved.
                                incoming is EntitlementState.Loading && current !is EntitlementState.Loading -> current
                                // A Play-verified state is kept when it is newer, or equally new
                                // with the same ids, e.g. current at 2000 and cached at 1500 keeps
                                // current.
                                current is EntitlementState.ReadyState &&
                                    current.origin == PlayMode.PLAY &&
                                    incoming is EntitlementState.ReadyState &&
                                    (
                                        current.verifiedAtMillis > incoming.verifiedAtMillis ||
                                            current.verifiedAtMillis == incoming.verifiedAtMillis &&
                                            current.activeProductIds == incoming.activeProductIds &&
                                            current.entitlementIds == incoming.entitlementIds
                                    ) -> current
                                // A Failure is judged by its cached state: cached at 1000 and
                                // incoming at 1200 lets the incoming state replace the failure,
                                // while an equal timestamp and equal ids keep the Failure.
                                current is EntitlementState.Failure && incoming is EntitlementState.ReadyState -> {
                                    val lastResolved = current.cached
                                    if (
                                        lastResolved != null &&
                                        (
                                            lastResolved.verifiedAtMillis > incoming.verifiedAtMillis ||
                                                lastResolved.verifiedAtMillis == incoming.verifiedAtMillis &&
                                                lastResolved.activeProductIds == incoming.activeProductIds &&
                                                lastResolved.entitlementIds == incoming.entitlementIds
                                        )
                                    ) {
                                        current
                                    } else {
                                        incoming
                                    }
                                }
                                else -> incoming
                            }
                        // Assigning an equal value does not re-emit from the StateFlow, so keeping
                        // current causes no extra emission.
                        mutableEntitlementState.value = next
                    }
                }
        }
    }

    override val productDetailsFlow: StateFlow<List<BillingProduct>> = catalogState

    /**
     * Refresh runs in the manager scope, so its lifetime follows managerJob.
     */
    override suspend fun restorePurchases(): EntitlementState {
        if (stopped) return stoppedState()
        val deferred =
            scope.async {
                entitlementRefreshCoordinator.refreshEntitlements()
            }
        return try {
            deferred.await()
        } catch (cancellation: CancellationException) {
            deferred.cancel()
            throw cancellation
        }
    }

    override val billingEventFlow: SharedFlow<BillingEvent> = events

    /**
     * Idempotent under lock; jobs are cancelled before managerJob, then the gateway is
     * disconnected and the database is closed last.
     */
    override fun stop() {
        synchronized(lock) {
            if (stopped) return
            stopped = true
            refreshJob?.cancel()
            cacheJob?.cancel()
            refreshJob = null
            cacheJob = null
            managerJob.cancel()
            gateway.disconnect()
            database.close()
        }
    }
}

/**
 * Product and source of the last successful launch, matched by the observer against later
 * AlreadyOwned results.
 */
private data class ActiveLaunch(
    val productId: String,
    val source: String?,
)
