/*
 * Declares the seams between app code and Play Billing. BillingGateway covers the whole client and
 * is built by BillingGatewayFactory, which supplies the callback for a dropped connection.
 * CatalogGateway is the narrow, Result-returning view that CatalogRepository uses.
 */
package app.billing2

import android.app.Activity
import app.billing3.LaunchRequest
import app.catalog.ProductDetailsModel
import billing.BillingProductConfig
import entitlement.PurchaseRecord
import kotlinx.coroutines.flow.SharedFlow

/**
 * Thin interface over the Play Billing client: connection, queries, launch and acknowledgement.
 */
interface BillingGateway {
    /**
     * Purchase outcomes arrive here rather than from launchPurchaseFlow's return value; as a
     * SharedFlow, each update reaches the collectors active when it is emitted.
     */
    val purchaseUpdatesFlow: SharedFlow<PurchaseResult>

    suspend fun awaitConnection(): PlayBillingResponse<Unit>

    fun isReady(): Boolean

    fun endConnection()

    suspend fun queryProductDetails(products: List<BillingProductConfig>): PlayBillingResponse<List<ProductDetailsModel>>

    suspend fun queryPurchases(): PlayBillingResponse<List<PurchaseRecord>>

    fun launchPurchaseFlow(activity: Activity, request: LaunchRequest): PlayBillingLaunchResponse

    suspend fun acknowledgePurchase(token: String): PlayBillingResponse<Unit>
}

/**
 * Builds the gateway; onDisconnected is called when the Play service connection drops.
 */
fun interface BillingGatewayFactory {
    fun create(onDisconnected: () -> Unit): BillingGateway
}

enum class LaunchStatus {
    Accepted,
    ProductUnavailable,
    Rejected,
}

/**
 * Product details from Play for the configured products.
 */
interface CatalogGateway {
    suspend fun queryProductDetails(products: List<BillingProductConfig>): Result<List<ProductDetailsModel>>
}
