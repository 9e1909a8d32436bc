package app.tour

import android.view.View
import ads.LoadLevelResult
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.play.PlayPresenter
import com.belmelor.android.crossword.view.GridWordView
import com.elvevex.games.crosswords.spanish.R

/**
 * PlayPresenter implementation showing across/down lists in side panes.
 */
class SidePaneController
    /**
     * The init block hands out lambdas that capture this while the constructor is still running.
     */
    @Suppress("LeakingThis")
    constructor(
        activity: PlayActivity,
        grid: GridWordView,
        dbPath: String
    ) : PlayPresenter(activity, grid, dbPath) {
        private val leftPaneButton: View = this.activity.findViewById(R.id.btnPaneLeft)
        private val rightPaneButton: View = this.activity.findViewById(R.id.btnPaneRight)

        private val leftWordListener =
            View.OnClickListener { v ->
                onLeftWordClick(grid, v)
            }
        private val rightWordListener =
            View.OnClickListener { v ->
                onRightWordClick(grid, v)
            }

        init {
            leftPaneButton.setOnClickListener { v -> onLeftPaneClick(v) }
            rightPaneButton.setOnClickListener { v -> onRightPaneClick(v) }
        }

        // animateSidePanel gets the selection state from before the flip. A selected button means its
        // pane is open, as resetPanes relies on.
        private fun onLeftPaneClick(v: View) {
            activity.animateSidePanel(v.isSelected, leftList)
            v.isSelected = !v.isSelected
            v.requestLayout()
            analyticsWrapper.trackPaneClick("left")
        }

        private fun onRightPaneClick(v: View) {
            activity.animateSidePanel(v.isSelected, rightList)
            v.isSelected = !v.isSelected
            v.requestLayout()
            analyticsWrapper.trackPaneClick("right")
        }

        // Closes whichever pane is open with the same animateSidePanel(true, list) call a click would
        // make, then clears the selection. This runs after a level loads and at game over, so each
        // level starts with both panes closed.
        private fun resetPanes() {
            // left pane was opened, close it
            if (leftPaneButton.isSelected) {
                activity.animateSidePanel(leftPaneButton.isSelected, leftList)
                leftPaneButton.isSelected = false
            }
            if (rightPaneButton.isSelected) {
                activity.animateSidePanel(rightPaneButton.isSelected, rightList)
                rightPaneButton.isSelected = false
            }
        }

        private fun onLeftWordClick(
            grid: GridWordView,
            button: View
        ) {
            // Only positions above 0 select a word. Zero and negative results are ignored.
            val position = leftList.getChildAdapterPosition(button)
            if (position > 0) {
                // A null adapter or word leaves the selection unchanged, and the grid is redrawn
                // only after a word is selected.
                crossAdapter?.getWord(position)?.let { word ->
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
                downAdapter?.getWord(position)?.let { word ->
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

        // The base handling runs first, then any open pane is closed.
        override fun onLevelLoaded(data: LoadLevelResult) {
            super.onLevelLoaded(data)
            resetPanes()
        }

        override fun gameOver(level: Level) {
            super.gameOver(level)
            resetPanes()
        }
    }
