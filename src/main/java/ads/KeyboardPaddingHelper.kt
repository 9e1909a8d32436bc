/*
 * Pads the bottom of a content view by the height the window's visible frame loses, such as when
 * the on-screen keyboard opens, on Android versions before R. A global layout listener on the
 * activity's decor view recomputes that padding after each layout pass. addListener and
 * removeListener attach and detach the same listener instance, so they should be called in pairs;
 * on R and later both do nothing.
 */
package ads

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import timber.log.Timber

class KeyboardPaddingHelper(
    activity: Activity,
    private val contentView: View
) {

    private val needsManualPadding = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
    private val decorView = activity.window.decorView
    /**
     * Example: screen height 2000 and visible bottom 1200 give diff 800, so the bottom padding
     * becomes 800 minus keyboardHeight; a diff of 0 resets the padding to 0.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        decorView.getWindowVisibleDisplayFrame(r)
        var bottomPadding = 0
        val height = decorView.context.resources.displayMetrics.heightPixels
        val diff = height - r.bottom
        Timber.d("height - r.bottom = diff - %s - %s = %s", height, r.bottom, diff)
        // A negative diff, where the visible frame reaches past the reported screen height, is
        // kept in keyboardHeight and subtracted later, so a stored -50 turns a diff of 800 into
        // padding 850.
        if (diff < 0) {
            keyboardHeight = diff
        } else if (keyboardHeight < 1) {
            bottomPadding = diff - keyboardHeight
        }
        if (bottomPadding != 0) {
            val currentPadding = contentView.paddingBottom
            if (currentPadding != bottomPadding) {
                // Left, top and right padding are set to 0 as well.
                contentView.setPadding(0, 0, 0, bottomPadding)
            }
        } else if (contentView.paddingBottom != 0) {
            contentView.setPadding(0, 0, 0, 0)
        }
    }
    private var keyboardHeight = 0

    fun addListener() {
        if (needsManualPadding)
            decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun removeListener() {
        if (needsManualPadding)
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
