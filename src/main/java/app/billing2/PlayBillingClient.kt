/*
 * Adapts a billing gateway built by the factory to the catalog, launch, active-purchase and
 * acknowledge interfaces, turning its response objects into Result values or LaunchResult
 * failures. A MutableStateFlow tracks the connection: ensureConnected moves it through Connecting
 * to Ready or Failed, while disconnect() and the callback handed to the factory set Disconnected.
 * Both queries call ensureConnected first; launch and acknowledge call the gateway directly.
 * Purchase updates pass straight through from the gateway's flow.
 */
package app.billing2

import android.app.Activity
import app.billing3.LaunchGateway
import app.billing3.LaunchRequest
import app.billing3.LaunchResult
import billing.BillingErrorCode
import billing.BillingFailure
import billing.BillingProductConfig
import billing.ConnectionState
import app.catalog.ProductDetailsModel
import entitlement.Acknowledger
import entitlement.PurchaseRecord
import gateway.ActivePurchaseGateway
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Wraps [BillingGateway] behind the billing interfaces and tracks the Play Billing
 * connection state.
 */
class PlayBillingClient(
    gatewayFactory: BillingGatewayFactory
) : CatalogGateway, LaunchGateway, ActivePurchaseGateway, Acknowledger {

    /**
     * Starts Idle; only this class's methods and the factory callback write it.
     */
    private val state = MutableStateFlow(ConnectionState.Idle)

    /**
     * The lambda reads state when invoked, so state must be declared above this line for a
     * callback fired during create to find it initialized.
     */
    private val client: BillingGateway = gatewayFactory.create { state.value = ConnectionState.Disconnected }

    val connectionState: StateFlow<ConnectionState> = state

    val purchaseUpdates: SharedFlow<PurchaseResult> = client.purchaseUpdatesFlow

    override suspend fun launchBillingFlow(
        activity: Activity,
        request: LaunchRequest
    ): LaunchResult {
        val response = client.launchPurchaseFlow(activity, request)
        return when (response.status) {
            LaunchStatus.Accepted -> LaunchResult.Accepted
            // ProductUnavailable means the gateway had no cached details; the failure carries the
            // request's product, base plan and offer ids so callers can tell which launch failed.
            LaunchStatus.ProductUnavailable -> LaunchResult.Failure(
                BillingFailure(
                    stage = BillingErrorCode.PRODUCT_NOT_FOUND,
                    code = "PRODUCT_DETAILS_NOT_CACHED",
                    message = "Billing product details are not cached.",
                    productId = request.productId,
                    basePlanId = request.basePlanId,
                    offerId = request.offerId
                )
            )

            // Unlike the unavailable case, this keeps the gateway's debugMessage.
            LaunchStatus.Rejected -> LaunchResult.Failure(
                BillingFailure(
                    stage = BillingErrorCode.LAUNCH_REJECTED,
                    code = "LAUNCH_REJECTED",
                    message = "Play Billing rejected launch.",
                    debugMessage = response.debugMessage,
                    productId = request.productId,
                    basePlanId = request.basePlanId,
                    offerId = request.offerId
                )
            )
        }
    }

    override suspend fun queryPurchases(): Result<List<PurchaseRecord>> {
        // Cancellation is rethrown; any other error becomes a failed Result.
        return try {
            ensureConnected()
            val response = client.queryPurchases()
            if (response.successful) {
                // A successful response with a null value becomes an empty list, not a failure.
                Result.success(response.value ?: emptyList())
            } else {
                // Thrown into the catch below so a failed response and a gateway exception both
                // end as Result.failure.
                throw IllegalStateException(response.debugMessage ?: "Unable to query active purchases.")
            }
        } catch (e: CancellationException) {
            // Without this rethrow, the Throwable catch would swallow coroutine cancellation.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    override suspend fun queryProductDetails(
        products: List<BillingProductConfig>
    ): Result<List<ProductDetailsModel>> {
        return try {
            ensureConnected()
            val results = mutableListOf<ProductDetailsModel>()
            // One query per product type; for example two subscription configs and one in-app
            // config give two calls. The first failing group aborts the whole call and discards
            // groups already fetched; an empty list makes no calls and succeeds empty.
            products.groupBy { it.type }.values.forEach { group ->
                val response = client.queryProductDetails(group)
                if (response.successful) {
                    results += response.value ?: emptyList()
                } else {
                    throw IllegalStateException(
                        response.debugMessage ?: "Unable to query billing products."
                    )
                }
            }
            Result.success(results)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    override suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit> {
        return try {
            // Called without ensureConnected, unlike the queries.
            val response = client.acknowledgePurchase(purchaseToken)
            if (!response.successful) {
                throw IllegalStateException(
                    response.debugMessage ?: "Unable to acknowledge purchase."
                )
            }
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun ensureConnected() {
        // Already ready: only syncs the published state to Ready.
        if (client.isReady()) {
            state.value = ConnectionState.Ready
            return
        }

        // Connecting is published before suspending, so collectors see it while awaitConnection
        // runs. A failed connection is reported only through state; the method returns normally
        // either way.
        state.value = ConnectionState.Connecting
        state.value = if (client.awaitConnection().successful) ConnectionState.Ready else ConnectionState.Failed
    }

    fun disconnect() {
        client.endConnection()
        state.value = ConnectionState.Disconnected
    }
}
