package app.billing2

import android.app.Activity
import android.content.Context
import app.billing3.LaunchRequest
import billing.BillingErrorCode
import billing.BillingFailure
import billing.BillingProductConfig
import billing.ProductKind
import com.android.billingclient.api.f_2
import g.a
import g.c
import g.e
import g.h_2
import g.m_2
import g.p_2
import g.q_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class PlayBillingGateway(
    context: Context,
    private val onDisconnected: () -> Unit,
) : BillingGateway, p_2 {
    private val billingClient = com.android.billingclient.api.a_2.e(context)
        .d(this)
        .b()
        .c(
            com.android.billingclient.api.e.c()
                .b()
                .a(),
        )
        .a()

    private val productDetailsById = mutableMapOf<String, f_2>()
    /**
     * The extra buffer lets tryEmit in e succeed without suspending while collectors lag. Once 16
     * results are waiting, further results are dropped.
     */
    private val purchaseUpdates = MutableSharedFlow<PurchaseResult>(
        extraBufferCapacity = 16,
    )

    /**
     * This is written in launchPurchaseFlow and read and cleared in e, so writes must be visible
     * across threads.
     */
    @Volatile
    private var pendingProductId: String? = null

    override val purchaseUpdatesFlow: SharedFlow<PurchaseResult> = purchaseUpdates

    override suspend fun awaitConnection(): BillingResponse<Unit> {
        // This is the same check isReady uses. When it passes, no new connection is attempted.
        if (billingClient.c()) {
            return BillingResponse.success(Unit)
        }
        val deferred = CompletableDeferred<com.android.billingclient.api.d_2>()
        billingClient.h(
            object : h_2 {
                override fun a(result: com.android.billingclient.api.d_2) {
                    deferred.complete(result)
                }

                override fun b() {
                    onDisconnected()
                }
            },
        )
        return deferred.await()
            .toResult(Unit)
    }

    override fun isReady(): Boolean = billingClient.c()

    override fun endConnection() {
        billingClient.b()
    }

    override suspend fun queryProductDetails(
        products: List<BillingProductConfig>,
    ): BillingResponse<List<ProductModel>> {
        val queryParams = com.android.billingclient.api.g_2.a()
            .b(
                products.map { product ->
                    com.android.billingclient.api.g_2.b_2.b()
                        .b(product.productId)
                        .c(product.type.toProductTypeName())
                        .a()
                },
            )
            .a()
        val result = billingClient.c(queryParams)
        if (!result.a().isResponseOk()) {
            return BillingResponse.error(result.a().a())
        }
        val detailsList = result.b().orEmpty()
        // Details are cached by id. launchPurchaseFlow answers ProductUnavailable for any id not
        // cached here, so this query must run first.
        detailsList.forEach { details -> productDetailsById[details.e()] = details }
        return BillingResponse.success(detailsList.map(f_2::toProductModel))
    }

    override suspend fun queryPurchases(): BillingResponse<List<PurchaseModel>> {
        val purchases = mutableListOf<PurchaseModel>()
        // SUBS is queried, then INAPP. The first failed query returns its error, and purchases
        // already gathered are discarded.
        listOf(ProductKind.SUBS, ProductKind.INAPP).forEach { productType ->
            val params = q_2.b()
                .b(productType.toProductTypeName())
                .a()
            val result = billingClient.e(params)
            if (!result.a().isResponseOk()) {
                return BillingResponse.error(result.a().a())
            }
            result.b().forEach { purchase ->
                purchases += purchase.toPurchases(productType)
            }
        }
        return BillingResponse.success(purchases)
    }

    override fun launchPurchaseFlow(
        activity: Activity,
        request: LaunchRequest,
    ): LaunchResponse {
        val details = productDetailsById[request.productId]
            ?: return LaunchResponse(LaunchStatus.ProductUnavailable)
        val productParams = com.android.billingclient.api.c_2.b_2.b()
            .c(details)
            .apply {
                // A null or blank offerId is not passed on.
                request.offerId?.takeIf(String::isNotBlank)?.let { b(it) }
            }
            .a()
        val billingFlowParams = com.android.billingclient.api.c_2.b()
            .b(listOf(productParams))
            .a()
        val result = billingClient.d(activity, billingFlowParams)
        return if (result.isResponseOk()) {
            // The id is set only when the launch is accepted, so a rejected launch leaves no
            // pending id.
            pendingProductId = request.productId
            LaunchResponse(LaunchStatus.Accepted)
        } else {
            LaunchResponse(LaunchStatus.Rejected, message = result.a())
        }
    }

    override fun e(
        result: com.android.billingclient.api.d_2,
        purchases: List<m_2>?,
    ) {
        // The id is read and cleared before the result is built, so it is reported at most once.
        // AlreadyOwned carries null when no launch was pending.
        val launchPendingProductId = pendingProductId
        pendingProductId = null
        val purchaseResult = when (result.c()) {
            // OK
            0 -> PurchaseResult.Purchases(
                purchases.orEmpty().flatMap { purchase ->
                    val product = productDetailsById[purchase.c().first()]
                    // The type comes from the cached details of the first listed product. It falls
                    // back to INAPP when that product was never queried.
                    purchase.toPurchases(product?.f()?.toProductType() ?: ProductKind.INAPP)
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
                    result.a(),
                ),
            )
        }
        purchaseUpdates.tryEmit(purchaseResult)
    }

    override suspend fun acknowledgePurchase(token: String): BillingResponse<Unit> {
        val params = g.a_2.b()
            .b(token)
            .a()
        return billingClient.a(params).toResult(Unit)
    }
}
