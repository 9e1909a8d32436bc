package app.tour

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.play.PlayPresenter
import com.belmelor.android.crossword.view.GridWordView
import com.elvevex.games.crosswords.spanish.R

/**
 * PlayPresenter implementation that shows lists in left/right drawers.
 */
class DrawerController
    /**
     * The init block hands out lambdas that capture this while the constructor is still running.
     */
    @Suppress("LeakingThis")
    constructor(
        activity: PlayActivity,
        grid: GridWordView,
        dbPath: String
    ) : PlayPresenter(activity, grid, dbPath) {
        private val drawerLayout: DrawerLayout = activity.findViewById(R.id.drawer_layout)

        private val leftWordListener =
            View.OnClickListener { v ->
                onLeftWordClick(grid, v)
            }
        private val rightWordListener =
            View.OnClickListener { v ->
                onRightWordClick(grid, v)
            }

        init {
            // The buttons are only needed to attach listeners, so they are not kept as fields.
            val leftPaneButton = this.activity.findViewById<View>(R.id.btnPaneLeft)
            val rightPaneButton = this.activity.findViewById<View>(R.id.btnPaneRight)

            leftPaneButton.setOnClickListener { v -> onLeftPaneClick(v) }
            rightPaneButton.setOnClickListener { v -> onRightPaneClick(v) }
        }

        private fun onLeftPaneClick(v: View) {
            drawerLayout.openDrawer(Gravity.LEFT)
            analyticsWrapper.trackPaneClick("left")
        }

        private fun onRightPaneClick(v: View) {
            drawerLayout.openDrawer(Gravity.RIGHT)
            analyticsWrapper.trackPaneClick("right")
        }

        private fun onLeftWordClick(
            grid: GridWordView,
            button: View
        ) {
            // Only positions above 0 are handled. Zero and negative results are ignored.
            val position = leftList.getChildAdapterPosition(button)
            if (position > 0) {
                val word = crossAdapter?.getWord(position)
                // closeDrawer runs before the null check, so it runs for every position above 0
                // even when no word is found.
                drawerLayout.closeDrawer(Gravity.LEFT)
                if (word != null) {
                    game?.selectWord(word)
                    grid.invalidate()
                }
            }
        }

        private fun onRightWordClick(
            grid: GridWordView,
            button: View
        ) {
            val position = rightList.getChildAdapterPosition(button)
            if (position > 0) {
                val word = downAdapter?.getWord(position)
                // closeDrawer runs before the null check, so it runs for every position above 0
                // even when no word is found.
                drawerLayout.closeDrawer(Gravity.RIGHT)
                if (word != null) {
                    game?.selectWord(word)
                    grid.invalidate()
                }
            }
        }

        // Listeners are attached after the base class has set up the lists. A null adapter gets no
        // listener.
        override fun setupWordLists(level: Level) {
            super.setupWordLists(level)
            crossAdapter?.setOnWordClickListener(leftWordListener)
            downAdapter?.setOnWordClickListener(rightWordListener)
        }

        // While either side is open, this closes that side, returns true and skips
        // the base saveProgress. Left is checked first, so one call handles at most one side. The
        // base result is returned only when neither side reports true.
        override fun saveProgress(): Boolean {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT)
                return true
            }
            return if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT)
                true
            } else {
                super.saveProgress()
            }
        }
    }
