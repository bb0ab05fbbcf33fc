/*
 * Makes strings fit for logs. redactAndTruncate turns line breaks into spaces, masks sensitive
 * fields and caps the length. summarizeProducts applies it to a set and lists at most 12 values.
 */
package app.billing

internal object Redactor {
    // Masks the values of token, id, signature and key fields.
    private val redactionPattern = Regex(
        """(?i)(purchase[_ -]?token|offer[_ -]?token|order[_ -]?id|account[_ -]?id|signature|public[_ -]?key)\s*[:=]\s*[^|,;\s]+""",
    )

    fun summarizeProducts(values: Set<String>): String {
        return summarizeProductIds(values)
    }

    private fun summarizeProductIds(values: Set<String>): String {
        // Sorting happens after redaction, so the order follows the redacted text. With 15 values,
        // 12 are shown and the suffix reads "(+3 omitted)".
        val safeValues = values.asSequence().map { redactAndTruncate(it) }.sorted().take(12).toList()
        val omitted = values.size - safeValues.size
        return safeValues.joinToString(prefix = "[", postfix = "]") +
            if (omitted > 0) " (+$omitted omitted)" else ""
    }

    fun redactAndTruncate(raw: String, maxLength: Int = 500): String =
        raw.replace('\r', ' ').replace('\n', ' ')
            .replace(redactionPattern, "[sensitive field redacted]")
            .take(maxLength)
}
