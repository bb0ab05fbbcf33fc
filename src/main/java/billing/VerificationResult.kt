/*
 * Gives the result of a check: Valid, or Invalid with an optional debug message.
 */
package billing

sealed interface VerificationResult {
    data object Valid : VerificationResult
    data class Invalid(val debugMessage: String?) : VerificationResult
}
