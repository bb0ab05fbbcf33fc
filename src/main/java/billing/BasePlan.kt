package billing

/**
 * A configured base plan of a product; ProductDigest signs these fields.
 */
data class BasePlan(
    val basePlanId: String,
    val type: ProductKind,
    val entitlementId: String,
    val billingMode: RecurrenceMode,
    val activeOfferId: String? = null,
)
