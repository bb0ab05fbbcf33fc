/*
 * Starts a store purchase for an in-app product or a subscription base plan, one launch at a time.
 * launchPurchase builds a LaunchRequest from the local billing data, refreshes the catalog and
 * tries once more if that fails, then passes the request to the gateway. Each outcome is both
 * emitted as a time-stamped BillingEvent and returned as a PurchaseResult, and
 * checkProductAndBasePlan decides which failure to report when no request can be built.
 */
package app.billing3

import android.app.Activity
import app.catalog.CatalogRepository
import app.time.Clock
import billing.BillingErrorCode
import billing.BillingEvent
import billing.BillingFailure
import billing.ProductKind
import billing.ProductSource
import billing.PurchaseResult
import billing2.BillingDataSource
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BillingPurchaseLauncher(
    private val catalogDao: BillingDataSource,
    private val productCatalogRepository: CatalogRepository,
    private val launchGateway: LaunchGateway,
    private val clock: Clock,
    private val emitEvent: suspend (BillingEvent) -> Unit
) {
    /**
     * Held for all of launchPurchase, so a second call waits until the first has finished. Mutex
     * is not reentrant, so emitEvent must not start a launch on this instance.
     */
    private val mutex = Mutex()

    private fun createLaunchEvent(
        failure: BillingFailure,
        source: String?
    ): BillingEvent.PurchaseLaunchFailed {
        return BillingEvent.PurchaseLaunchFailed(failure, source, clock.now())
    }

    /**
     * Runs only after both lookups failed, so InApp always reports PRODUCT_NOT_FOUND. If a
     * subscription's product and base plan exist, the offer is what is missing, and that case
     * keeps the BASE_PLAN_NOT_FOUND code and changes only the strings.
     */
    private suspend fun checkProductAndBasePlan(request: ProductSource): BillingFailure {
        val product = catalogDao.fetchProduct(request.productId)
        return when (request) {
            is ProductSource.InApp -> BillingFailure(
                BillingErrorCode.PRODUCT_NOT_FOUND,
                "PRODUCT_NOT_FOUND",
                "Billing product is unavailable.",
                productId = request.productId
            )
            is ProductSource.SubscriptionBasePlan -> {
                // A missing product or base plan both report BASE_PLAN_NOT_FOUND.
                if (product == null || catalogDao.fetchBasePlan(request.productId, request.basePlanId) == null) {
                    BillingFailure(
                        BillingErrorCode.BASE_PLAN_NOT_FOUND,
                        "BASE_PLAN_NOT_FOUND",
                        "Billing base plan is unavailable.",
                        productId = request.productId,
                        basePlanId = request.basePlanId
                    )
                } else {
                    BillingFailure(
                        BillingErrorCode.BASE_PLAN_NOT_FOUND,
                        "BASE_PLAN_TOKEN_NOT_FOUND",
                        "Billing base plan token is unavailable.",
                        productId = request.productId,
                        basePlanId = request.basePlanId
                    )
                }
            }
        }
    }

    /**
     * For InApp the kind comes from the stored product type through valueOf, which throws if no
     * ProductKind constant has that name. A subscription needs a stored base plan and offer, and
     * the offer's token goes into the request.
     */
    private suspend fun resolveOffer(request: ProductSource): LaunchRequest? {
        // A missing product gives null for both kinds, which sends the caller into the refresh
        // path.
        val product = catalogDao.fetchProduct(request.productId) ?: return null
        return when (request) {
            is ProductSource.InApp -> LaunchRequest(
                request.productId,
                ProductKind.valueOf(product.productType),
                null,
                null,
                null
            )
            is ProductSource.SubscriptionBasePlan -> {
                // Existence check only; the base plan row is not used.
                catalogDao.fetchBasePlan(request.productId, request.basePlanId) ?: return null
                val offer =
                    catalogDao.fetchOffer(request.productId, request.basePlanId) ?: return null
                LaunchRequest(
                    request.productId,
                    ProductKind.SUBS,
                    request.basePlanId,
                    null,
                    offer.offerToken
                )
            }
        }
    }

    /**
     * Launches a purchase for the given product or subscription offer.
     * If the product or offer is not found, it refreshes the catalog and retries.
     * If still no offer is found, it determines the specific failure type and emits a failure event.
     */
    suspend fun launchPurchase(activity: Activity, request: ProductSource): PurchaseResult =
        mutex.withLock {
            emitEvent(
                BillingEvent.PurchaseFlowRequested(
                    request,
                    request.source,
                    clock.now()
                )
            )
            var selection = resolveOffer(request)
            // The catalog is refreshed at most once per call, with no further retry.
            if (selection == null) {
                productCatalogRepository.fetchCatalog()
                selection = resolveOffer(request)
            }
            // This return leaves launchPurchase, and withLock still unlocks the mutex. For
            // example, a subscription whose offer is still missing emits BASE_PLAN_TOKEN_NOT_FOUND
            // and returns Failed.
            val offer = selection
                ?: return createLaunchEvent(
                    checkProductAndBasePlan(request),
                    request.source
                )
                    .also { emitEvent(it) }
                    .let { PurchaseResult.Failed(it.failure) }
            // Success means only that the gateway accepted the launch, because nothing here sees
            // how the purchase ends.
            return when (val result = launchGateway.launchBillingFlow(activity, offer)) {
                LaunchResult.Accepted -> {
                    emitEvent(
                        BillingEvent.PurchaseFlowStarted(
                            offer.productId,
                            offer.basePlanId,
                            offer.offerId,
                            request.source,
                            clock.now()
                        )
                    )
                    PurchaseResult.Success
                }
                is LaunchResult.Failure -> {
                    emitEvent(createLaunchEvent(result.failure, request.source))
                    PurchaseResult.Failed(result.failure)
                }
            }
        }
}
