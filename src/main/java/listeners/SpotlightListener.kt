/*
 * Callback for each step index shown and for the Spotlight's close.
 */
package listeners

/** Told when each step of a Spotlight shows (from 0) and when the Spotlight closes. */
interface SpotlightListener {
    fun onShow(i: Int)
    fun onDismiss()
}
