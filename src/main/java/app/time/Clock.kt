/*
 * A fun interface: any lambda returning a Long, even a constant, can serve as the clock.
 */
package app.time

/**
 * The time source of the billing layer, in epoch milliseconds.
 */
fun interface Clock {
    fun now(): Long
}
