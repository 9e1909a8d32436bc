/*
 * Implements AdsController with no effect: every method does nothing, isAdLoaded always reports
 * false, and isEnabled defers to the interface's default. Calls made through this controller never
 * load or show an ad.
 */
package ads

import android.app.Activity
import android.content.Context

class NoOpAdsController : AdsController {
    override fun release() {}

    override fun init(activity: Context, listener: AdManager.AdCloseListener, dismissListener: AdManager.AdDismissListener, prefs: ProgressPrefs) {}

    override fun isAdLoaded(): Boolean  = false

    override fun setRandom(random: Boolean) {}

    override fun showAd(ignoreFrequency: Boolean, context: Context) {}

    override fun onResume(activity: Activity) {}

    override fun onPause(activity: Activity) {}

    override fun onDestroy(activity: Activity) {}

    override fun isEnabled(): Boolean  = super.isEnabled()

    override fun setShowChance(chance: Float) {}

    override fun loadAd() {}
}
