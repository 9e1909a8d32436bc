/*
 * Bottom sheet that shows the items of menu_nav_drawer in a NavigationView built in code. A
 * selected item's id is passed to the host activity only when that activity implements Listener;
 * otherwise the tap is dropped. The sheet then dismisses itself, and returning true marks the item
 * as selected.
 */
package navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvevex.games.crosswords.spanish.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.navigation.NavigationView

/**
 * The home screen's "more" sheet: the items of menu_nav_drawer. A tap is handed to the activity
 * (a Listener) and closes the sheet.
 */
class NavigationDrawer : BottomSheetDialogFragment() {

    interface Listener {
        fun onNavigationItem(itemId: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val navigationView = NavigationView(inflater.context)
        navigationView.inflateMenu(R.menu.menu_nav_drawer)
        navigationView.setNavigationItemSelectedListener { item ->
            (activity as? Listener)?.onNavigationItem(item.itemId)
            dismiss()
            true
        }
        return navigationView
    }

    companion object {
        fun newInstance(): NavigationDrawer = NavigationDrawer()
    }
}
