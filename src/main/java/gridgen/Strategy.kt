/*
 * Builds one crossword attempt per generate call on a width x height grid of Cell objects, rebuilt
 * at the start of each call. generate walks the clues in the subclass's order and gathers every
 * legal position from firstPlacements or placements. It lets the subclass choose one, then writes
 * that choice into grid with place. fits enforces the crossing and spacing rules. toLevelData
 * turns the kept placements into numbered across and down lists.
 */
package gridgen

import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.WordData
import com.belmelor.android.crossword.db.DbGenClue
import com.belmelor.android.crossword.generator.CrosswordGenerator
import java.util.Locale
import kotlin.random.Random

/**
 * Shared placement rules: words are laid across or down on a width x height grid (grid[x][y]),
 * each new word crossing a placed one on a matching letter, never touching another word
 * side by side or end to end. Subclasses choose the word order and the placement.
 */
abstract class Strategy(
    protected val clues: List<DbGenClue>,
    protected val width: Int,
    protected val height: Int
) {
    protected class Placement(val clue: DbGenClue, val x: Int, val y: Int, val across: Boolean, val crossings: Int)

    protected lateinit var grid: Array<Array<Cell?>>

    /** The clues in the order they are tried. */
    protected abstract fun order(): List<DbGenClue>

    /** One of the valid placements of a word, or null to skip it. */
    protected abstract fun choose(options: List<Placement>): Placement?

    /** An independent attempt; the clue list is not changed. */
    fun generate(): GenerationResult {
        grid = Array(width) { arrayOfNulls<Cell>(height) }
        val placed = ArrayList<Placement>()
        /**
         * Upper-cased words already placed; add returns false for a repeat, so a word is never
         * used twice.
         */
        val used = HashSet<String>()
        for (clue in order()) {
            val word = clue.word.uppercase(Locale.ROOT)
            // Words shorter than 2 or longer than the grid's longer side are skipped before the
            // duplicate check, so they are not recorded as used.
            if (word.length < 2 || word.length > maxOf(width, height) || !used.add(word)) continue
            // A word too wide for the grid leaves placed empty, so the next word is tried as the
            // first.
            val options = if (placed.isEmpty()) firstPlacements(clue, word) else placements(clue, word)
            val choice = choose(options) ?: continue
            place(choice, word)
            placed.add(choice)
        }
        val score = CrosswordGenerator.scoreGrid(grid, placed.size)
        return GenerationResult(toLevelData(placed), score, placed.map { it.clue })
    }

    /** The first word goes across the middle row, at a random column. */
    private fun firstPlacements(clue: DbGenClue, word: String): List<Placement> {
        if (word.length > width) return emptyList()
        // Example: width 10, height 9 and a 4-letter word give a column from 0 to 6 in row 4.
        return listOf(Placement(clue, Random.nextInt(width - word.length + 1), height / 2, true, 0))
    }

    private fun placements(clue: DbGenClue, word: String): List<Placement> {
        val result = ArrayList<Placement>()
        for (x in 0 until width) for (y in 0 until height) {
            // A placement crossing several letters is found from each of them, so it can appear in
            // the list more than once.
            val cell = grid[x][y] ?: continue
            for (i in word.indices) {
                if (word[i] != cell.letter) continue
                // The crossing word runs in the other direction than the cell's word.
                if (cell.down != null) continue
                val across = !cell.acrossDir
                val sx = if (across) x - i else x
                // The start square puts word[i] on (x, y): an across cell at (5, 3) with i = 2
                // gives a down word starting at (5, 1).
                val sy = if (across) y else y - i
                val crossings = fits(word, sx, sy, across)
                if (crossings > 0) result.add(Placement(clue, sx, sy, across, crossings))
            }
        }
        return result
    }

    /** Number of crossed letters, or -1 when the word can't go there. */
    private fun fits(word: String, sx: Int, sy: Int, across: Boolean): Int {
        // (dx, dy) is (1, 0) across and (0, 1) down; (ex, ey) is the square of the last letter.
        val dx = if (across) 1 else 0
        val dy = 1 - dx
        val ex = sx + dx * (word.length - 1)
        val ey = sy + dy * (word.length - 1)
        if (sx < 0 || sy < 0 || ex >= width || ey >= height) return -1
        // The squares just before the first letter and just after the last must be empty, or the
        // word would run into another.
        if (at(sx - dx, sy - dy) != null || at(ex + dx, ey + dy) != null) return -1
        var crossings = 0
        for (i in word.indices) {
            val x = sx + dx * i
            val y = sy + dy * i
            val cell = grid[x][y]
            if (cell != null) {
                // A shared square needs the same letter, no second word yet, and a word running
                // the other way.
                if (cell.letter != word[i] || cell.down != null || cell.acrossDir == across) return -1
                crossings++
            } else if (at(x + dy, y + dx) != null || at(x - dy, y - dx) != null) {
                // An empty square may not sit beside another word's letter.
                return -1
            }
        }
        // A word whose every square is already filled adds nothing and is rejected.
        return if (crossings == word.length) -1 else crossings
    }

    /**
     * Squares outside the grid read as empty, so words may reach the border.
     */
    private fun at(x: Int, y: Int): Cell? =
        if (x < 0 || y < 0 || x >= width || y >= height) null else grid[x][y]

    private fun place(p: Placement, word: String) {
        for (i in word.indices) {
            val x = if (p.across) p.x + i else p.x
            val y = if (p.across) p.y else p.y + i
            val cell = grid[x][y]
            // A new square records this word and its direction; an existing square takes this word
            // as its down.
            if (cell == null) grid[x][y] = Cell(word[i], p.clue, p.across) else cell.down = p.clue
        }
    }

    /** Words moved to the top left corner and numbered in reading order, as level files are. */
    private fun toLevelData(placed: List<Placement>): LevelData {
        // Every word runs right or down from its start, so the smallest start coordinates give the
        // used top-left; an empty list gives 0.
        val minX = placed.minOfOrNull { it.x } ?: 0
        val minY = placed.minOfOrNull { it.y } ?: 0
        // Distinct (row, column) pairs, so an across and a down word that start on the same square
        // share a number; for example, starts (0,2), (0,0) and (1,0) get 2, 1 and 3.
        val starts = placed.map { Pair(it.y - minY, it.x - minX) }.distinct()
            .sortedWith(compareBy({ it.first }, { it.second }))
        val across = ArrayList<WordData>()
        val down = ArrayList<WordData>()
        for (p in placed) {
            val wd = WordData()
            wd.x = p.x - minX
            wd.y = p.y - minY
            wd.id = starts.indexOf(Pair(wd.y, wd.x)) + 1
            wd.word = p.clue.word.uppercase(Locale.ROOT)
            wd.clue = p.clue.clue
            if (p.across) across.add(wd) else down.add(wd)
        }
        val data = LevelData()
        data.across = across.sortedBy { it.id }.toTypedArray()
        data.down = down.sortedBy { it.id }.toTypedArray()
        return data
    }
}
