/*
 * Every call finds the sheet afresh by scanning the activity's fragments for the first
 * NavigationDrawer. The helper therefore holds no sheet reference, and all actions are no-ops when
 * none is added.
 */
package base

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import navigation.NavigationDrawer

/**
 * The older screens' drawer helper. The drawer became the "more" sheet (NavigationDrawer), so it
 * acts on that sheet while it is shown.
 */
class NavigationHelper(private var activity: AppCompatActivity?) {
    private val sheet: NavigationDrawer?
        get() = activity?.supportFragmentManager?.fragments?.filterIsInstance<NavigationDrawer>()?.firstOrNull()

    val isDrawerOpen: Boolean
        get() = sheet?.dialog?.isShowing == true

    fun closeDrawer() {
        sheet?.dismiss()
    }

    /** Checks the sheet's item at this 0-based position. */
    fun setCheckedItem(index: Int) {
        val menu = (sheet?.view as? NavigationView)?.menu ?: return
        // Out-of-range indices are ignored: with five items, 0 to 4 check an item and 5 or -1 do
        // nothing.
        if (index in 0 until menu.size()) menu.getItem(index).isChecked = true
    }

    fun openLevel(index: Int) = setCheckedItem(index)

    fun isReady() = isDrawerOpen

    fun proceed() = closeDrawer()

    fun release() {
        // After release the sheet getter yields null, so every method becomes a no-op and
        // isDrawerOpen returns false.
        activity = null
    }
}
