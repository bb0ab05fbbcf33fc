package app.billing.contextual

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

/**
 * The constructor is private, so only classes nested inside this one can extend it.
 */
abstract class ContextualSupport private constructor() {

    /**
     * Looks up the contextual result for [owner], using [extraPreferred] as additional type arguments.
     */
    abstract fun getContextual(
        owner: KClass<*>,
        extraPreferred: List<Any?> = emptyList(),
    ): KSerializer<*>?
}
