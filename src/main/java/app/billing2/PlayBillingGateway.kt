/*
 * Adapts the Google Play Billing Library to BillingGateway, turning its callback and result APIs
 * into suspend calls that return PlayBillingResponse values. queryProductDetails caches product
 * details by id. launchPurchaseFlow depends on that cache and reports ProductUnavailable for any
 * product that has not been queried. Purchase results reach onPurchasesUpdated, which maps the
 * response code, uses the product id recorded by the last accepted launch, and emits onto
 * purchaseUpdatesFlow. Service disconnections are passed to the onDisconnected callback given at
 * construction.
 */
package app.billing2

import android.app.Activity
import android.content.Context
import app.billing3.LaunchRequest
import billing.BillingErrorCode
import billing.BillingFailure
import billing.BillingProductConfig
import billing.ProductKind
import app.catalog.ProductDetailsModel
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import entitlement.PurchaseRecord
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class PlayBillingGateway(
    context: Context,
    private val onDisconnected: () -> Unit,
) : BillingGateway, PurchasesUpdatedListener {
    /**
     * The client sends purchase updates to this object's onPurchasesUpdated. Automatic service
     * reconnection is on, and pending purchases are enabled for one-time products.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enableAutoServiceReconnection()
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build(),
        )
        .build()

    /**
     * Only queryProductDetails writes this map, and nothing removes entries. A later query
     * overwrites the entry for the same id.
     */
    private val productDetailsById = mutableMapOf<String, ProductDetails>()
    /**
     * The extra buffer lets tryEmit in onPurchasesUpdated succeed without suspending while collectors lag. Once 16
     * results are waiting, further results are dropped.
     */
    private val purchaseUpdates = MutableSharedFlow<PurchaseResult>(
        extraBufferCapacity = 16,
    )

    /**
     * This is written in launchPurchaseFlow and read and cleared in onPurchasesUpdated, so writes must be visible
     * across threads.
     */
    @Volatile
    private var pendingProductId: String? = null

    /**
     * The buffered flow is exposed read-only, so collectors cannot emit into it.
     */
    override val purchaseUpdatesFlow: SharedFlow<PurchaseResult> = purchaseUpdates

    /**
     * Returns success at once when the client is already ready. Otherwise it starts a connection
     * and suspends until setup finishes, then converts that setup result through toResult.
     */
    override suspend fun awaitConnection(): PlayBillingResponse<Unit> {
        if (billingClient.isReady()) {
            return PlayBillingResponse.success(Unit)
        }
        val deferred = CompletableDeferred<BillingResult>()
        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    // CompletableDeferred takes only its first completion, so a later setup
                    // callback cannot change the awaited result.
                    deferred.complete(result)
                }

                override fun onBillingServiceDisconnected() {
                    // A disconnection does not complete the deferred. It is only forwarded to
                    // onDisconnected.
                    onDisconnected()
                }
            },
        )
        return deferred.await()
            .toResult(Unit)
    }

    override fun isReady(): Boolean = billingClient.isReady()

    override fun endConnection() {
        billingClient.endConnection()
    }

    /**
     * Sends all products in one request, each with its own product type. On a non-OK response it
     * returns the debug message as a failure and leaves the cache as it was. A null details list
     * gives an empty success.
     */
    override suspend fun queryProductDetails(
        products: List<BillingProductConfig>,
    ): PlayBillingResponse<List<ProductDetailsModel>> {
        val queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                products.map { product ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(product.productId)
                        .setProductType(product.type.toProductTypeName())
                        .build()
                },
            )
            .build()
        val result = billingClient.queryProductDetails(queryParams)
        if (!result.billingResult.isResponseOk()) {
            return PlayBillingResponse.failure(result.billingResult.debugMessage)
        }
        val detailsList = result.productDetailsList.orEmpty()
        detailsList.forEach { details -> productDetailsById[details.productId] = details }
        return PlayBillingResponse.success(detailsList.map(ProductDetails::toProductModel))
    }

    override suspend fun queryPurchases(): PlayBillingResponse<List<PurchaseRecord>> {
        val purchases = mutableListOf<PurchaseRecord>()
        // Subscriptions are queried before one-time products. The first non-OK response returns a
        // failure and drops any purchases already gathered, so a caller gets both kinds or
        // neither.
        listOf(ProductKind.SUBS, ProductKind.INAPP).forEach { productType ->
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(productType.toProductTypeName())
                .build()
            val result = billingClient.queryPurchasesAsync(params)
            if (!result.billingResult.isResponseOk()) {
                return PlayBillingResponse.failure(result.billingResult.debugMessage)
            }
            // Each Purchase can expand into several records, all tagged with the kind that was
            // queried.
            result.purchasesList.forEach { purchase ->
                purchases += purchase.toPurchases(productType)
            }
        }
        return PlayBillingResponse.success(purchases)
    }

    /**
     * Only an accepted launch records pendingProductId for onPurchasesUpdated. A rejected launch
     * returns the client's debug message and leaves any earlier value in place.
     */
    override fun launchPurchaseFlow(
        activity: Activity,
        request: LaunchRequest,
    ): PlayBillingLaunchResponse {
        val details = productDetailsById[request.productId]
            ?: return PlayBillingLaunchResponse(LaunchStatus.ProductUnavailable)
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .apply {
                // A null or blank offer token is not passed on.
                request.offerToken?.takeIf(String::isNotBlank)?.let { setOfferToken(it) }
            }
            .build()
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .build()
        val result = billingClient.launchBillingFlow(activity, billingFlowParams)
        return if (result.isResponseOk()) {
            pendingProductId = request.productId
            PlayBillingLaunchResponse(LaunchStatus.Accepted)
        } else {
            PlayBillingLaunchResponse(LaunchStatus.Rejected, debugMessage = result.debugMessage)
        }
    }

    override fun onPurchasesUpdated(
        result: BillingResult,
        purchases: List<Purchase>?,
    ) {
        // The value is read and cleared before the code is mapped, so a launch id is attached to
        // at most one update, whatever its response code.
        val launchPendingProductId = pendingProductId
        pendingProductId = null
        val purchaseResult = when (result.responseCode) {
            // OK
            0 -> PurchaseResult.Purchases(
                purchases.orEmpty().flatMap { purchase ->
                    val product = productDetailsById[purchase.products.first()]
                    // The kind comes from the cached details of the purchase's first product id.
                    // An uncached product falls back to INAPP.
                    purchase.toPurchases(product?.productType?.toProductType() ?: ProductKind.INAPP)
                },
            )
            // USER_CANCELED
            1 -> PurchaseResult.Canceled
            // ITEM_ALREADY_OWNED
            7 -> PurchaseResult.AlreadyOwned(launchPendingProductId)
            else -> PurchaseResult.Failed(
                BillingFailure(
                    BillingErrorCode.LAUNCH_REJECTED,
                    "PURCHASE_UPDATE_FAILED",
                    "Play Billing purchase update failed.",
                    result.debugMessage,
                ),
            )
        }
        // The flow has no replay, so a result emitted while no collector is subscribed is
        // discarded.
        purchaseUpdates.tryEmit(purchaseResult)
    }

    /**
     * Acknowledges the purchase by its token and converts the client's response through toResult.
     */
    override suspend fun acknowledgePurchase(token: String): PlayBillingResponse<Unit> {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token)
            .build()
        return billingClient.acknowledgePurchase(params).toResult(Unit)
    }
}
