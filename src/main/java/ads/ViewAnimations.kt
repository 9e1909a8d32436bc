package ads

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Плавное появление: выставляет alpha=0 и анимирует к 1, с reset в end action. */
fun View.fadeIn(duration: Long) {
    // A view that is already fully shown is skipped, so it does not flash to 0.
    if (visibility == View.VISIBLE && alpha == 1f) return
    // Cancel first so that a running fade cannot overwrite the alpha set below.
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().setListener(null).alpha(1f).setDuration(duration).withEndAction { resetAlpha() }.start()
}

private fun View.resetAlpha() {
    alpha = 1f
}

/** Плавное скрытие: анимация alpha к 0 и установка visibility=GONE после. */
fun View.fadeOut(duration: Long = 300L) {
    clearAnimation()
    // There is no start() call, because ViewPropertyAnimator starts by itself on the next frame.
    // GONE is set only when the animation ends.
    animate()
        .alpha(0f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
}

/** Переключение видимости с VISIBLE/GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Плавное появление и запрос фокуса после анимации. */
fun View.fadeInAndFocus(duration: Long = 300L) {
    alpha = 0f
    visibility = View.VISIBLE
    clearAnimation()
    animate()
        .alpha(1f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                requestFocus()
            }
        })
}
