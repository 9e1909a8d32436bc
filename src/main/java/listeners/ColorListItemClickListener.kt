/*
 * Callback that receives the view of the tapped swatch in the colour list.
 */
package listeners

import android.view.View

/**
 * Told of a tap on a swatch of the colour list.
 */
interface ColorListItemClickListener {
    fun onListOfColorsItemClick(v: View)
}
