/*
 * Collects short diagnostic messages about product queries and purchase restores, and renders them
 * inside a fixed report text. Each log method formats one message and passes product ids and
 * failure codes through Redactor. append then stores the message in a bounded deque that all calls
 * share, and buildReport reads that same deque. Both append and buildReport are synchronized on
 * the instance, so a report built while another thread logs never sees the deque mid-change.
 */
package app.billing

import billing.BillingProduct
import billing.ConnectionState
import billing.EntitlementRestoreResult
import java.util.ArrayDeque

internal class DiagnosticLog {
    private val entries = ArrayDeque<String>()

    fun logQueryStarted(state: ConnectionState) {
        append("ProductDetails query started; billingState=${state.name}")
    }

    fun logProductQuery(state: ConnectionState, products: List<BillingProduct>) {
        append(
            buildList {
                add("ProductDetails query completed; billingState=${state.name}; returned=${products.size}")
                // Products are sorted by id, and each product's base plan ids are collected into a
                // set before summarizing, so the listing doesn't depend on the order the query
                // returned them in.
                products.sortedWith(ProductComparator).forEach { product ->
                    add(
                        "  product=${Redactor.redactAndTruncate(product.productId)}; " +
                            "type=${product.type.name}; " +
                            "basePlans=${Redactor.summarizeProducts(product.basePlans.map { it.basePlanId }.toSet())}",
                    )
                }
            }.joinToString(separator = "\n"),
        )
    }

    fun logRestoreStarted(state: ConnectionState) {
        append("Active purchase restore started; billingState=${state.name}")
    }

    fun logRestoreResult(result: EntitlementRestoreResult, premium: Boolean) {
        // The premium flag is written only on success; a failure records just the stage name and a
        // redacted code.
        when (result) {
            is EntitlementRestoreResult.Success -> append(
                "Active purchase restore completed; total=${result.activePurchaseCount}; " +
                    "subscriptions=${result.activeSubscriptionPurchaseCount}; " +
                    "inApp=${result.activeInAppPurchaseCount}\n" +
                    "  activeProductIds=${Redactor.summarizeProducts(result.activeProductIds)}\n" +
                    "  restoredEntitlements=${Redactor.summarizeProducts(result.restoredEntitlementIds)}\n" +
                    "  premium=$premium",
            )
            is EntitlementRestoreResult.Failure -> append(
                "Active purchase restore failed; stage=${result.failure.stage.name}; " +
                    "code=${Redactor.redactAndTruncate(result.failure.code)}",
            )
        }
    }

    /**
     * The configuration lines are fixed text. Logged entries follow them oldest first, one per
     * line; a product listing counts as one entry even though it spans several lines.
     */
    @Synchronized
    fun buildReport(): String {
        return buildString {
            appendLine("================ BILLING DIAGNOSTIC REPORT ================")
            appendLine()
            appendLine("[Google Play Billing]")
            appendLine("Billing configuration")
            appendLine("  live subscription: not configured")
            appendLine("  legacy subscriptions (2): [dorvinia.backgrounderaser.monthlysubs, dorvinia.backgrounderaser.yearlysubs]")
            appendLine("  legacy in-app products (1): [com.dorvinia.backgrounderaser.premium]")
            entries.forEach(::appendLine)
            appendLine()
            appendLine("[Legacy Purchase Store]")
            appendLine("Read-only legacy billing fallback checked local BillingDB purchase records.")
            appendLine()
            append("================ END BILLING REPORT =======================")
        }
    }

    // Keeps only the 20 most recent entries, each cut to 1000 characters.
    @Synchronized
    private fun append(message: String) {
        entries.addLast(message.take(1_000))
        while (entries.size > 20) entries.removeFirst()
    }

    /**
     * Orders by productId alone. Because sortedWith is stable, products that share an id keep the
     * order they arrived in.
     */
    private object ProductComparator : Comparator<BillingProduct> {
        override fun compare(left: BillingProduct, right: BillingProduct): Int =
            compareValues(left.productId, right.productId)
    }
}
