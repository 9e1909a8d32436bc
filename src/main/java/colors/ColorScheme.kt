/*
 * Maps the grid's colour options onto the clue list: the active-cell colour marks the selected row
 * and the fill colour marks highlighted rows.
 */
package colors

import ads.ColorOptions

/**
 * Colours of the clue list rows, taken from the grid's colour options.
 */
class ColorScheme(options: ColorOptions) {
    val selectedColor: Int = options.activeCellColor
    val highlightColor: Int = options.fillColor
    val rowColor: Int = options.normalCellColor
    val textColor: Int = options.textColor
}
