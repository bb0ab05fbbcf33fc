// Stand-in for Play Billing's BillingClient (the library is not served). It answers from the
// catalogue in stubs.billing.PlayStore: product details for the queried ids, no owned purchases,
// and a purchase flow that ends unpaid (user cancelled) unless a test set a purchase to deliver.
// Listeners are called on the main thread, as Play does.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import stubs.billing.PlayStore

class BillingClient private constructor(private val purchasesListener: PurchasesUpdatedListener) {

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var ready = false

    /** Tokens of the purchases this client delivered, which may be acknowledged. */
    private val deliveredTokens = mutableSetOf<String>()

    fun isReady(): Boolean = ready

    fun startConnection(listener: BillingClientStateListener) {
        // Ready is set at once and stays so until endConnection, and onBillingServiceDisconnected
        // is never called here. Play Billing connects asynchronously and reports a lost connection
        // through that callback.
        ready = true
        mainHandler.post { listener.onBillingSetupFinished(result(OK, "")) }
    }

    fun endConnection() {
        ready = false
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!ready) return result(SERVICE_DISCONNECTED, "Service connection is disconnected.")
        val product = params.productDetailsParamsList.first()
        val offers = product.productDetails.subscriptionOfferDetails
        if (offers != null && offers.none { it.offerToken == product.offerToken }) {
            return result(DEVELOPER_ERROR, "Invalid offer token.")
        }
        val purchase = PlayStore.takePurchaseToDeliver()
        mainHandler.post {
            if (purchase == null) {
                purchasesListener.onPurchasesUpdated(result(USER_CANCELED, "User canceled the purchase."), null)
            } else {
                synchronized(deliveredTokens) { deliveredTokens += purchase.purchaseToken }
                purchasesListener.onPurchasesUpdated(result(OK, ""), listOf(purchase))
            }
        }
        return result(OK, "")
    }

    internal fun productDetails(params: QueryProductDetailsParams): ProductDetailsResult {
        if (!ready) return ProductDetailsResult(result(SERVICE_DISCONNECTED, "Service connection is disconnected."), null)
        val details = params.products.mapNotNull { product ->
            PlayStore.PRODUCTS.firstOrNull { it.productId == product.productId && it.type == product.productType }
                ?.let(::toDetails)
        }
        return ProductDetailsResult(result(OK, ""), details)
    }

    internal fun purchases(params: QueryPurchasesParams): PurchasesResult =
        if (!ready) {
            PurchasesResult(result(SERVICE_DISCONNECTED, "Service connection is disconnected."), emptyList())
        } else {
            // Nothing was bought in this store: no owned purchases of any type.
            PurchasesResult(result(OK, ""), emptyList())
        }

    internal fun acknowledge(params: AcknowledgePurchaseParams): BillingResult = when {
        !ready -> result(SERVICE_DISCONNECTED, "Service connection is disconnected.")
        synchronized(deliveredTokens) { params.purchaseToken in deliveredTokens } -> result(OK, "")
        else -> result(ITEM_NOT_OWNED, "Item is not owned by the user.")
    }

    private fun toDetails(product: PlayStore.Product): ProductDetails {
        val phase = ProductDetails.PricingPhase(
            product.formattedPrice,
            product.priceAmountMicros,
            product.priceCurrencyCode,
            product.billingPeriod ?: "",
            0,
            if (product.billingPeriod == null) NON_RECURRING else INFINITE_RECURRING,
        )
        return if (product.type == "subs") {
            val offer = ProductDetails.SubscriptionOfferDetails(
                product.basePlanId,
                null,
                "offer-token:${product.productId}:${product.basePlanId}",
                ProductDetails.PricingPhases(listOf(phase)),
            )
            ProductDetails(product.productId, product.type, product.title, product.name, product.description, null, listOf(offer))
        } else {
            val offer = ProductDetails.OneTimePurchaseOfferDetails(
                product.formattedPrice, product.priceAmountMicros, product.priceCurrencyCode, null, null,
            )
            ProductDetails(product.productId, product.type, product.title, product.name, product.description, listOf(offer), null)
        }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        /**
         * Does nothing here; in Play Billing it makes the client reconnect on its own after the
         * service disconnects.
         */
        fun enableAutoServiceReconnection(): Builder = this

        fun enablePendingPurchases(params: PendingPurchasesParams): Builder = this

        /**
         * Only the listener is checked, and the pending-purchases parameters are ignored. Play
         * Billing's build throws IllegalArgumentException when pending purchases for one-time
         * products were not enabled.
         */
        fun build(): BillingClient = BillingClient(
            listener ?: throw IllegalArgumentException("Please provide a valid listener for purchases updates."),
        )
    }

    companion object {
        private const val SERVICE_DISCONNECTED = -1
        private const val OK = 0
        private const val USER_CANCELED = 1
        private const val DEVELOPER_ERROR = 5
        private const val ITEM_NOT_OWNED = 8
        private const val INFINITE_RECURRING = 1
        private const val NON_RECURRING = 3

        /**
         * The context is ignored here; Play Billing's client uses it to bind to the Play Store's
         * billing service.
         */
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        private fun result(code: Int, message: String) = BillingResult(code, message)
    }
}
