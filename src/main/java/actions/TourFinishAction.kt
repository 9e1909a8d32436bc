/*
 * A single-method callback, so Kotlin callers can pass a lambda, run once a tour ends.
 */
package actions

/** Runs when a tour ends. */
fun interface TourFinishAction {
    fun run()
}
