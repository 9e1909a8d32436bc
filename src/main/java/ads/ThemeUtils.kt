/*
 * Maps a theme id to a style and a display name through two parallel arrays, clamping out-of-range
 * ids to the nearest end; the two arrays must keep the same length and order.
 */
package ads

import android.app.Activity
import android.content.Context
import com.elvevex.games.crosswords.spanish.R

/**
 * The six themes, by id 0..5: the style an activity takes and the name the theme lists show.
 */
object ThemeUtils {
    val styles = intArrayOf(
        R.style.AppTheme, R.style.AppTheme_T1, R.style.AppTheme_T2,
        R.style.AppTheme_T3, R.style.AppTheme_T4, R.style.AppTheme_T5
    )
    private val names = intArrayOf(
        R.string.theme_light, R.string.theme_dark, R.string.theme_blue,
        R.string.theme_green, R.string.theme_sepia, R.string.theme_purple
    )

    @JvmStatic
    fun applyTheme(activity: Activity, themeId: Int) {
        // Example: id 9 clamps to 5 and -1 to 0. setTheme affects only views inflated afterwards.
        activity.setTheme(styles[themeId.coerceIn(0, styles.size - 1)])
    }

    @JvmStatic
    fun apply(activity: Activity, themeId: Int) = applyTheme(activity, themeId)

    @JvmStatic
    fun getThemeNameById(context: Context, themeId: Int): String =
        context.getString(names[themeId.coerceIn(0, names.size - 1)])
}
