/*
 * Gives a view a translation that rises 12 pixels over 500 ms and comes back the same way,
 * repeating without end.
 */
package spotlight

import android.view.animation.Animation
import android.view.animation.TranslateAnimation

object TipAnimations {
    /** A small endless nudge, for hand images pointing at a target. */
    @JvmStatic
    fun defaultAnimation(): Animation = TranslateAnimation(0f, 0f, 0f, -12f).apply {
        duration = 500
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
    }
}
