/*
 * Callers pass the PlayActivity to start and showHintStep, may register a finish action or clear
 * it with null, and ask dismiss whether a tour was closed.
 */
package app.tour

import actions.TourFinishAction
import com.belmelor.android.crossword.play.PlayActivity

/** The first-play tour of the play screen (GuideTour, GuideTour2). */
interface TourController {
    fun start(activity: PlayActivity)

    /** Points at the hint button. */
    fun showHintStep(activity: PlayActivity)

    fun setOnCompleteListener(action: TourFinishAction?)

    /** Closes a showing tour; true when there was one. */
    fun dismiss(): Boolean
}
