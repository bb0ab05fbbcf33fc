/*
 * Reads the wall clock on each call, so changes to the system time show up in its readings.
 */
package dispatch

import app.time.Clock

/**
 * The clock the billing components run on: the system clock, in epoch milliseconds.
 */
internal object BillingClock : Clock {
    override fun now(): Long = System.currentTimeMillis()
}
