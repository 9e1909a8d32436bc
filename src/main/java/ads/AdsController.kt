/*
 * The interface every ad engine implements. AdManager calls init with its dispatchers, then drives
 * loading, showing and the lifecycle through the other methods.
 */
package ads

import android.app.Activity
import android.content.Context

/**
 * An ad engine as AdManager drives it; ToolsModule.createEngine picks the one in use.
 */
interface AdsController {
    fun release()

    /**
     * AdManager passes its PreferenceSettings here, so that type has to be a ProgressPrefs.
     */
    fun init(activity: Context, listener: AdManager.AdCloseListener, dismissListener: AdManager.AdDismissListener, prefs: ProgressPrefs)

    fun isAdLoaded(): Boolean

    fun setRandom(random: Boolean)

    fun showAd(ignoreFrequency: Boolean, context: Context)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun onDestroy(activity: Activity)

    /**
     * Defaults to false. AdManager treats an engine that does not override this as having no ads,
     * so it loads and shows nothing.
     */
    fun isEnabled(): Boolean = false

    fun setShowChance(chance: Float)

    fun loadAd()
}
