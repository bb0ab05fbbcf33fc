package app.billing2

/**
 * Response to launching a Play Billing purchase flow.
 */
data class PlayBillingLaunchResponse(
    val status: LaunchStatus,
    val debugMessage: String? = null
)
