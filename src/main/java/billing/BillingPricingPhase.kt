/*
 * Keeps one phase's price both as display text and as a micros amount, with its currency code.
 */
package billing

data class BillingPricingPhase(
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val billingPeriod: String,
    val billingCycleCount: Int,
    val recurrenceMode: RecurrenceMode
)
