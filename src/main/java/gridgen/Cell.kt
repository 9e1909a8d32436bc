/*
 * One filled grid square, shared by at most two words.
 */
package gridgen

import com.belmelor.android.crossword.db.DbGenClue

/**
 * A letter square of a grid being generated: across is the first word placed through it, down
 * the word that crosses it there (null when none). acrossDir tells the first word's direction.
 */
class Cell(val letter: Char, val across: DbGenClue, val acrossDir: Boolean) {
    /**
     * Set when a second word crosses here; after that, placements and fits skip this square.
     */
    var down: DbGenClue? = null
}
