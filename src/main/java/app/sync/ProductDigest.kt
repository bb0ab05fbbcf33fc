/*
 * Builds an order-independent SHA-256 hex fingerprint of product configurations. Products are
 * sorted by id, then type name, and each is rendered as a pipe-separated signature whose base
 * plans are sorted by their summary string. The signatures are joined by newlines and hashed as
 * UTF-8. Separately, billing error details are wrapped into an EntitlementState.Failure that keeps
 * the cached ready state.
 */
package app.sync

import billing.BasePlan
import billing.BillingErrorCode
import billing.BillingFailure
import billing.BillingProductConfig
import billing.EntitlementState
import java.security.MessageDigest

/**
 * Stable digests of product configurations.
 */
internal object ProductDigest {
    fun describePlan(plan: BasePlan): CharSequence = planSummary(plan)

    fun newSession(
        errorCode: BillingErrorCode,
        errorName: String,
        message: String,
        cached: EntitlementState.ReadyState?,
    ): EntitlementState.Failure = buildRequest(errorCode, errorName, message, cached)

    /**
     * Products tied on both id and type name keep their input order, because sortedWith is a
     * stable sort.
     */
    fun digestProducts(products: List<BillingProductConfig>): String {
        val canonical =
            products
                .sortedWith(compareBy({ productId(it) }, { productState(it) }))
                .joinToString("\n") { productSignature(it) }

        val digest =
            MessageDigest
                .getInstance("SHA-256")
                .digest(canonical.toByteArray(Charsets.UTF_8))

        // Each of the 32 digest bytes becomes two lowercase hex characters, so the result is
        // always 64 characters long.
        return digest.joinToString(separator = "") { hex -> toHex(hex) }
    }

    /** Orders base plans so the signature does not depend on their list order. */
    private class ProductComparator : Comparator<Any?> {
        /**
         * Only the base plans of one product are compared here, so the BasePlan casts hold; equal
         * summaries compare as 0.
         */
        override fun compare(a: Any?, b: Any?): Int =
            compareValues(
                ProductDigest.planSummary(a as BasePlan).toString(),
                ProductDigest.planSummary(b as BasePlan).toString(),
            )
    }

    private fun productId(it: BillingProductConfig): Comparable<*> = it.productId

    private fun productState(it: BillingProductConfig): Comparable<*> = it.type.name

    private fun productSignature(product: BillingProductConfig): CharSequence {
        val planSignature =
            product.basePlans
                .sortedWith(ProductComparator())
                .joinToString(separator = ";") { describePlan(it) }
        // The field order is product id, type name, entitlement id, then the plan list separated
        // by semicolons.
        return "${product.productId}|${product.type.name}|${product.entitlementId}|$planSignature"
    }

    private fun planSummary(plan: BasePlan): CharSequence = plan.run {
        val type = type.name
        val entitlement = entitlementId
        val mode = billingMode.name
        val offer = activeOfferId

        "$type|$entitlement|$mode|$offer"
    }

    /**
     * The error code becomes the failure's stage and the error name becomes its code.
     */
    private fun buildRequest(
        errorCode: BillingErrorCode,
        errorName: String,
        message: String,
        cached: EntitlementState.ReadyState?,
    ): EntitlementState.Failure = EntitlementState.Failure(
        failure =
            BillingFailure(
                stage = errorCode,
                code = errorName,
                message = message,
            ),
        cached = cached,
    )

    /**
     * Masking with 0xFF maps negative bytes to 0 to 255, so -1 formats as "ff" instead of a
     * sign-extended value.
     */
    private fun toHex(it: Byte): CharSequence = "%02x".format(it.toInt() and 0xFF)
}
