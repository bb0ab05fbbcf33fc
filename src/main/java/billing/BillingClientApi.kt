/*
 * Describes the billing client as suspend operations for connecting, purchasing, restore checks
 * and purchase queries, plus flows that publish events, connection state, entitlements and product
 * details. The StateFlows always hold a current value for new collectors, while billingEventFlow
 * is a SharedFlow of one-off events. stop is the only plain, non-suspending call.
 */
package billing

import android.app.Activity
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The suspend functions run in the caller's coroutine; the flows are read as properties.
 */
interface BillingClientApi {
    suspend fun connect()

    suspend fun launchPurchaseFlow(activity: Activity, productSource: ProductSource): PurchaseResult

    suspend fun runRestoreCheck(source: String): EntitlementRestoreResult

    suspend fun queryPurchases()

    suspend fun restorePurchases(): EntitlementState

    fun stop()

    val billingEventFlow: SharedFlow<BillingEvent>

    val billingStateFlow: StateFlow<ConnectionState>

    val entitlementStateFlow: StateFlow<EntitlementState>

    val productDetailsFlow: StateFlow<List<BillingProduct>>
}
