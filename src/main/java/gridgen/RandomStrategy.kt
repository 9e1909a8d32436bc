/*
 * A strategy with a random word order and random placement.
 */
package gridgen

import com.belmelor.android.crossword.db.DbGenClue

/**
 * Tries the clues in random order and puts each word at a random one of its valid places.
 */
class RandomStrategy(clues: ArrayList<DbGenClue>, width: Int, height: Int) : Strategy(clues, width, height) {
    override fun order(): List<DbGenClue> = clues.shuffled()

    /**
     * An empty list gives null, so the word is skipped.
     */
    override fun choose(options: List<Placement>): Placement? = options.randomOrNull()
}
