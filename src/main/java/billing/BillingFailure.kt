package billing

/**
 * Normalized billing failure model.
 */
data class BillingFailure(
    val stage: BillingErrorCode,
    val code: String,
    val message: String?,
    val debugMessage: String? = null,
    val productId: String? = null,
    val basePlanId: String? = null,
    val offerId: String? = null
)
