/*
 * Holds one stored base plan row; its id joins the product and base plan ids.
 */
package billing2

data class BillingBasePlanEntity(
    val id: String,
    val productId: String,
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
)
