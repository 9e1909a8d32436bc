/*
 * A strategy that places long words first, each where it reuses the most letters.
 */
package gridgen

import com.belmelor.android.crossword.db.DbGenClue

/**
 * Tries the longest words first and puts each where it crosses the most letters (ties broken at
 * random, so repeated runs differ).
 */
class GreedyStrategy(clues: ArrayList<DbGenClue>, width: Int, height: Int) : Strategy(clues, width, height) {
    /**
     * The shuffle runs first and the sort is stable, so words of equal length stay in random
     * order.
     */
    override fun order(): List<DbGenClue> = clues.shuffled().sortedByDescending { it.word.length }

    override fun choose(options: List<Placement>): Placement? {
        // With no options this returns null, which skips the word.
        val best = options.maxOfOrNull { it.crossings } ?: return null
        return options.filter { it.crossings == best }.random()
    }
}
