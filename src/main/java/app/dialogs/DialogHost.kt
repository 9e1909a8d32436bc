package app.dialogs

import android.view.View
import ads.SoundPlayer

/**
 * Implemented by the activity that shows a reward dialog: it gives the view the reward flies to,
 * plays the landing sound and shows the rewarded ad that doubles the reward.
 */
interface DialogHost {
    /** The hints badge (an action view holding R.id.tv_badge). */
    val targetView: View?
    val soundPlayer: SoundPlayer?

    /** The dialog was dismissed (named apart from AdManager.AdCloseListener.onClosed, which hosts also implement). */
    fun onRewardDismissed()

    /** The player asked to double the reward by watching an ad. */
    fun onDoubleReward(hints: Int)
}
