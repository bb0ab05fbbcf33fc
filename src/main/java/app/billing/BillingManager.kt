/*
 * Connects the app to a billing client, copies its product list, entitlement state and billing
 * events into fields that callers read synchronously, and turns purchase events into analytics.
 * Three coroutines started by collectClient store each flow emission and then call every
 * registered PurchaseListener. connect must run before purchases are queried. disconnect stops the
 * client and cancels the scope, and the next connect builds a fresh scope, client and collectors.
 * A purchase start records an ActiveAnalyticsPurchase, and the matching terminal event clears it
 * while logging one analytics event.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import app.image.AnalyticsHelper
import billing.BillingClientApi
import billing.BillingClientFactory
import billing.BillingErrorCode
import billing.BillingEvent
import billing.BillingFailure
import billing.BillingProduct
import billing.ConnectionState
import billing.EntitlementRestoreResult
import billing.EntitlementState
import billing.PurchaseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Thin lifecycle/query/logging orchestrator around [billing.BillingClientApi].
 *
 * Analytics emission is observe-only: it never recomputes entitlements
 * or overrides a terminal billing result.
 */
class BillingManager(private val application: Application, private val publicKey: String) {

    /**
     * Takes no arguments, so listeners re-read state through the getters. It fires after each
     * product, entitlement or billing-event emission and after each product refresh.
     */
    fun interface PurchaseListener {
        fun onPurchaseChanged()
    }

    /**
     * Product and base plan of the purchase flow being tracked for analytics; a terminal event
     * must agree with these before it is logged.
     */
    private data class ActiveAnalyticsPurchase(
        val productId: String,
        val basePlanId: String?
    )

    /**
     * Both scope and billingClient are var because connect replaces them after a disconnect.
     * Main.immediate runs collectors and launches on the main thread, without redispatching when
     * the caller is already there.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var billingClient: BillingClientApi = BillingClientFactory.create(
        applicationContext = application,
        config = ProductCatalog.createBillingConfig(publicKey),
        lifetimeScope = scope
    )
    /**
     * Makes repeated connect or disconnect calls no-ops until the opposite call flips the flag.
     */
    private val started = AtomicBoolean(false)
    private val listeners = CopyOnWriteArrayList<PurchaseListener>()
    private val purchaseTracker = DiagnosticLog()

    @Volatile private var premium = false
    private var premiumStatus: String? = null
    @Volatile private var premiumProductIds: Set<String> = emptySet()
    @Volatile private var products: List<BillingProduct> = emptyList()
    @Volatile private var productSnapshotVersion = 0L
    /**
     * sequence starts at 0 and grows by one per billing event, so a reader can tell a new event
     * from a repeat of the one it already saw by comparing sequences.
     */
    @Volatile private var billingEventSnapshot = BackgroundEraserBillingEventSnapshot(0L, null)
    /**
     * Touched only from the billing-event collector on the main dispatcher; null means no purchase
     * is being tracked.
     */
    private var activePurchase: ActiveAnalyticsPurchase? = null

    init {
        collectClient()
    }

    private fun collectClient() {
        scope.launch {
            billingClient.productDetailsFlow.collectLatest { updatedProducts ->
                products = updatedProducts
                notifyListeners()
            }
        }
        scope.launch {
            billingClient.entitlementStateFlow.collectLatest { state ->
                val readyState = when (state) {
                    is EntitlementState.ReadyState -> state
                    is EntitlementState.Failure -> state.cached
                    else -> null
                }
                // A Failure still counts its cached ready state, so a failed refresh after a
                // premium state keeps premium true. Any other state, or a missing id, yields
                // false.
                premium = readyState?.entitlementIds?.contains(
                    "background_eraser_premium"
                ) == true
                premiumProductIds = EntitlementMapper.activeProductsFor(state)
                // A null result leaves both premiumStatus and the user property unchanged.
                val newStatus = tierChange(premiumStatus, state)
                if (newStatus != null) {
                    premiumStatus = newStatus
                    AnalyticsHelper.setUserProperty(
                        application,
                        "premium_status",
                        newStatus
                    )
                }
                notifyListeners()
            }
        }

        scope.launch {
            billingClient.billingEventFlow.collectLatest { event ->
                applyPurchaseUpdate(application, event)
                // The snapshot is replaced after applyPurchaseUpdate, so an event's analytics are
                // already logged when a listener first sees it. Example: the first event moves
                // sequence from 0 to 1.
                billingEventSnapshot = BackgroundEraserBillingEventSnapshot(
                    sequence = billingEventSnapshot.sequence + 1,
                    event = event
                )
                notifyListeners()
            }
        }
    }

    fun connect() {
        // Only the first caller after construction or a disconnect proceeds; concurrent or
        // repeated calls return here.
        if (!started.compareAndSet(false, true)) return
        // A scope is inactive only after it has been cancelled. A fresh instance still has its
        // scope, so it reuses the client built at construction.
        if (!scope.isActive) {
            // disconnect() stopped the client and cancelled its scope: both are built anew.
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            billingClient = BillingClientFactory.create(
                applicationContext = application,
                config = ProductCatalog.createBillingConfig(publicKey),
                lifetimeScope = scope
            )
            collectClient()
        }
        // The order is fixed: owned purchases are queried first, then the connection is made and
        // products are read, and restore runs last.
        scope.launch {
            billingClient.queryPurchases()
            refreshProducts()
            billingClient.restorePurchases()
        }
    }

    fun disconnect() {
        // stop runs only if connect had started the client. The scope is cancelled either way, so
        // a disconnect before any connect still makes the next connect rebuild.
        if (started.compareAndSet(true, false)) {
            billingClient.stop()
        }
        // Cancelling the scope ends the three collectors and any pending launches; the next
        // connect() builds a new scope and client.
        scope.cancel()
    }

    fun launchPurchase(
        activity: Activity,
        displayed: BackgroundEraserDisplayedSelection,
        onResult: (PurchaseResult) -> Unit
    ): Job = scope.launch {
        // Refreshing first bumps productSnapshotVersion. The match then sees the version that goes
        // with the product list just read, not the one from when the selection was displayed.
        refreshProducts()
        val freshSelection = ProductResolver.matchCurrentProduct(
            displayed,
            billingClient.productDetailsFlow.value,
            productSnapshotVersion
        )
        // The caller gets a Failed result instead of an exception, and no purchase flow is
        // launched.
        if (freshSelection == null) {
            Log.w("BgEraser-Billing", "Rejected stale or ambiguous displayed tuple ${displayed.productId}")
            onResult.invoke(
                PurchaseResult.Failed(
                    BillingFailure(
                        stage = BillingErrorCode.LAUNCH_REJECTED,
                        code = "STALE_OR_AMBIGUOUS_SELECTION",
                        message = "Product selection changed; refresh and try again.",
                        productId = displayed.productId,
                        basePlanId = displayed.basePlanId
                    )
                )
            )
            return@launch
        }
        // The client's result is handed to the caller unchanged; analytics for it come separately
        // through billingEventFlow.
        onResult.invoke(billingClient.launchPurchaseFlow(activity, freshSelection))
    }

    fun restorePurchases(): Job = scope.launch {
        refreshProducts()
        billingClient.restorePurchases()
    }

    fun findSelection(productId: String): BackgroundEraserDisplayedSelection? {
        val matches = products.filter { product -> product.productId == productId }
        // singleOrNull gives null for zero matches and also for two or more. Two products sharing
        // one productId therefore yield no selection.
        val product = matches.singleOrNull() ?: return null
        return ProductResolver.buildSelection(product, productSnapshotVersion)
    }

    fun isPremium(): Boolean = premium

    /**
     * toSet returns a new set, so callers cannot see later replacements of the field through it.
     */
    fun getPremiumProductIds(): Set<String> = premiumProductIds.toSet()

    fun getBillingState(): ConnectionState {
        return billingClient.billingStateFlow.value
    }

    fun getBillingEventSnapshot(): BackgroundEraserBillingEventSnapshot = billingEventSnapshot

    fun getDiagnosticReport(): String {
        return purchaseTracker.buildReport()
    }

    fun runRestoreCheck(
        onResult: (EntitlementRestoreResult) -> Unit
    ): Job = scope.launch {
        val currentState = billingClient.billingStateFlow.value
        purchaseTracker.logRestoreStarted(currentState)
        val result = billingClient.runRestoreCheck("premium-screen")
        // Used only for the log entry: premium already known counts as entitled even if the check
        // failed. The result passed on is not altered.
        val hasEntitlements = premium || (result as? EntitlementRestoreResult.Success)?.hasActiveEntitlements == true
        purchaseTracker.logRestoreResult(result, hasEntitlements)
        onResult.invoke(result)
    }

    fun addListener(listener: PurchaseListener) {
        // Adding a listener that is already registered does nothing, so it is never notified twice
        // per change.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: PurchaseListener) {
        listeners.remove(listener)
    }

    private suspend fun refreshProducts() {
        // The state is captured before connect, so the log shows the connection state at the
        // moment the query began.
        val state = billingClient.billingStateFlow.value
        purchaseTracker.logQueryStarted(state)
        billingClient.connect()
        products = billingClient.productDetailsFlow.value
        // Bumped on every refresh, including refreshes from connect and restorePurchases, so any
        // earlier selection's version falls behind.
        productSnapshotVersion += 1
        // Only the catalog's own products are reported to the tracker
        val catalogProductIds = setOf(
            "dorvinia.backgrounderaser.monthlysubs",
            "dorvinia.backgrounderaser.yearlysubs",
            "com.dorvinia.backgrounderaser.premium"
        )
        // Logged with the state read after connect, so the tracker sees both before and after
        // states.
        purchaseTracker.logProductQuery(
            billingClient.billingStateFlow.value,
            products.filter { catalogProductIds.contains(it.productId) }
        )
        notifyListeners()
    }

    private fun notifyListeners() {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener that adds or removes
        // listeners during its callback does not change the current pass.
        listeners.forEach { it.onPurchaseChanged() }
    }

    private fun applyPurchaseUpdate(application: Application, event: BillingEvent) {
        when (event) {
            is BillingEvent.PurchaseFlowStarted -> {
                // Replaces any purchase still being tracked. For a product that is not premium
                // this stores null, so its later terminal events log nothing.
                activePurchase = createActivePurchase(event.productId, event.basePlanId)
                activePurchase?.let { purchase ->
                    AnalyticsHelper.logEvent(
                        application,
                        "purchase_started",
                        buildAnalyticsBundle(purchase)
                    )
                }
            }
            is BillingEvent.PurchaseCompleted -> {
                // A null basePlanId matches any plan, so completion and cancel are matched on
                // product id alone.
                finishPurchaseTracking(
                    application = application,
                    productId = event.productId,
                    basePlanId = null,
                    analyticsEventName = "purchase_success",
                    failureReason = null
                )
            }
            is BillingEvent.PurchaseCanceled -> {
                finishPurchaseTracking(
                    application = application,
                    productId = event.productId,
                    basePlanId = null,
                    analyticsEventName = "purchase_canceled",
                    failureReason = null
                )
            }
            is BillingEvent.PurchaseLaunchFailed -> {
                finishPurchaseTracking(
                    application = application,
                    productId = event.failure.productId,
                    basePlanId = event.failure.basePlanId,
                    analyticsEventName = "purchase_failed",
                    failureReason = errorCategory(event.failure.stage)
                )
            }
            is BillingEvent.PurchaseFailed -> {
                finishPurchaseTracking(
                    application = application,
                    productId = event.failure.productId,
                    basePlanId = event.failure.basePlanId,
                    analyticsEventName = "purchase_failed",
                    failureReason = errorCategory(event.failure.stage)
                )
            }
            is BillingEvent.PurchaseAlreadyOwned -> {
                // Clears tracking with no analytics event, so an already-owned attempt produces
                // purchase_started and nothing after it.
                if (activePurchase?.productId == event.productId) {
                    activePurchase = null
                }
            }
            else -> Unit
        }
    }

    private fun finishPurchaseTracking(
        application: Application,
        productId: String?,
        basePlanId: String?,
        analyticsEventName: String,
        failureReason: String?
    ) {
        // Without a tracked purchase, terminal events are dropped rather than logged without a
        // matching start.
        val purchase = activePurchase ?: return
        // A null id acts as a wildcard. Example: if monthly with plan p1 is tracked, a failure
        // naming plan p2 returns here and tracking stays active.
        if (productId != null && productId != purchase.productId) return
        if (basePlanId != null && basePlanId != purchase.basePlanId) return

        activePurchase = null
        val analyticsBundle = buildAnalyticsBundle(purchase).apply {
            failureReason?.let { putString("failure_reason", it) }
        }
        AnalyticsHelper.logEvent(application, analyticsEventName, analyticsBundle)
    }

    private fun createActivePurchase(
        productId: String,
        basePlanId: String?
    ): ActiveAnalyticsPurchase? {
        // Only products that match the premium catalog are tracked, which keeps other purchases
        // out of the analytics events.
        if (!matchesPremiumProduct(productId, basePlanId)) return null
        return ActiveAnalyticsPurchase(productId, basePlanId)
    }

    private fun buildAnalyticsBundle(purchase: ActiveAnalyticsPurchase): Bundle {
        val bundle = Bundle()
        bundle.putString("product_id", purchase.productId)
        // base_plan_id is left out rather than stored as null when the purchase has no base plan.
        purchase.basePlanId?.let { bundle.putString("base_plan_id", it) }
        return bundle
    }
}
