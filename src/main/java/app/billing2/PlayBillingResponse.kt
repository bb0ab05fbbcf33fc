/*
 * Carries a gateway call's outcome as a success flag plus an optional value and debug message; the
 * companion builders pair success with no message and failure with no value.
 */
package app.billing2

/**
 * Typed response from a [BillingGateway] call.
 */
data class PlayBillingResponse<out T>(
    val successful: Boolean,
    val value: T? = null,
    val debugMessage: String? = null
) {
    companion object {
        fun <T> success(value: T): PlayBillingResponse<T> =
            PlayBillingResponse(successful = true, value = value, debugMessage = null)

        fun failure(debugMessage: String): PlayBillingResponse<Nothing> =
            PlayBillingResponse(successful = false, value = null, debugMessage = debugMessage)
    }
}
