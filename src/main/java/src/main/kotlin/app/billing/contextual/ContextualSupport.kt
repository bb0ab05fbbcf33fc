package app.billing.contextual

import app.reflect.InterstitialView
import contextual.ContextualResult

/**
 * The constructor is private, so only classes nested inside this one can extend it.
 */
abstract class ContextualSupport private constructor() {

    /**
     * Looks up the contextual result for [owner], using [extraPreferred] as additional type arguments.
     */
    abstract fun getContextual(
        owner: InterstitialView,
        extraPreferred: List<Any?> = emptyList(),
    ): ContextualResult
}
