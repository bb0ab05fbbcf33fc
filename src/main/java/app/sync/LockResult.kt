package app.sync

internal sealed interface LockResult {
    data object Superseded : LockResult

    /**
     * A null block result is still a Value, distinct from Superseded.
     */
    data class Value(val value: Any?) : LockResult
}
