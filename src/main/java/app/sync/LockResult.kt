/*
 * Outcome of a versioned lock run: superseded marker or the block's value.
 */
package app.sync

internal sealed interface LockResult<out T> {
    data object Superseded : LockResult<Nothing>

    data class Value<T>(val value: T) : LockResult<T>
}
