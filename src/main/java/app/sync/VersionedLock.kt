/*
 * Runs work under a mutex and drops any call whose version is no longer the latest one from
 * nextVersion. Callers take a version first and then run with it. A later nextVersion call makes
 * every earlier version stale.
 */
package app.sync

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Each request is tagged with a version; superseded work is discarded.
 */
internal class VersionedLock {
    private val version = AtomicLong(0L)
    private val mutex = Mutex()

    fun nextVersion(): Long = version.incrementAndGet()

    suspend fun <T> runExclusive(version: Long, block: suspend () -> T): LockResult<T> {
        mutex.withLock {
            if (version != this.version.get()) return LockResult.Superseded

            return LockResult.Value(block())
        }
    }

    fun runIfCurrent(version: Long, block: () -> Unit): Boolean {
        // Never suspends; returns false without running the block if the mutex is already held.
        if (!mutex.tryLock()) return false
        try {
            return if (version == this.version.get()) {
                block()
                true
            } else {
                false
            }
        } finally {
            mutex.unlock()
        }
    }
}
