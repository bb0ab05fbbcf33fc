/*
 * Pairs a billing event, which may be absent, with a sequence number.
 */
package app.billing

import billing.BillingEvent

data class BackgroundEraserBillingEventSnapshot(
    val sequence: Long,
    val event: BillingEvent?,
)
