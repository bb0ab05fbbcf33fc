/*
 * Casts a value to this class; null or any non-instance throws ClassCastException.
 */
package app.reflect

import kotlin.reflect.KClass

internal fun <T : Any> KClass<T>.castTo(value: Any?): T {
    if (!this.isInstance(value)) {
        throw ClassCastException("Value cannot be cast to ${this.qualifiedName}")
    }

    @Suppress("UNCHECKED_CAST")
    return value as T
}
