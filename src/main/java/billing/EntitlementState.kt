/*
 * Models entitlement status as loading, a verified ready state, or a failure that may keep the
 * last ready state. Both ready variants expose ids, origin and verification time; the inactive one
 * fixes both id sets empty.
 */
package billing

sealed interface EntitlementState {
    data object Loading : EntitlementState

    sealed interface ReadyState : EntitlementState {
        val entitlementIds: Set<String>
        val activeProductIds: Set<String>
        val origin: PlayMode
        val verifiedAtMillis: Long
    }

    data class ReadyActive(
        override val entitlementIds: Set<String>,
        override val activeProductIds: Set<String>,
        override val origin: PlayMode,
        override val verifiedAtMillis: Long,
    ) : ReadyState {
        /**
         * Either empty set throws IllegalArgumentException, so a result with nothing active must
         * be built as ReadyInactive.
         */
        init {
            require(entitlementIds.isNotEmpty()) { "ReadyActive requires an entitlement." }
            require(activeProductIds.isNotEmpty()) { "ReadyActive requires an active product." }
        }
    }

    data class ReadyInactive(
        override val origin: PlayMode,
        override val verifiedAtMillis: Long,
    ) : ReadyState {
        override val entitlementIds: Set<String> = emptySet()
        override val activeProductIds: Set<String> = emptySet()
    }

    data class Failure(
        val failure: BillingFailure,
        val cached: ReadyState?,
    ) : EntitlementState
}
