/*
 * Builds crossword layouts from the stored clue table and prepares the letter keys players choose
 * from. generateLayout makes sure enough clues exist, importing them from an asset when too few,
 * keeps those that fit the grid side and runs a random strategy and, when its best score is low, a
 * greedy one, keeping the highest score. scoreGrid rates a filled grid from its crossings, loosely
 * crossed words and empty areas. fillKeys gives each across and down word of a level a shuffled
 * key string.
 */
package com.belmelor.android.crossword.generator

import android.content.Context
import android.os.Build
import ads.LevelStorage
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbGenClue
import gridgen.Cell
import gridgen.GenerationResult
import gridgen.GreedyStrategy
import gridgen.RandomStrategy
import java.io.IOException
import kotlin.random.Random

object CrosswordGenerator {

    /**
     * Read once when the object is first used; generateLayout uses it as the number of extra runs
     * per strategy.
     */
    private val sdkVersion = Build.VERSION.SDK_INT

    /**
     * Higher is better. Each cell with a down reference counts as a crossing and adds one to both
     * its across and down words; empty cells subtract points, more when surrounded by emptiness.
     */
    fun scoreGrid(grid: Array<Array<Cell?>>, origWordCount: Int): Int {
        var crossingCount = 0
        var sparseWordCount = 0
        var emptyCellPoints = 0
        var crossingsPerWord: MutableMap<String, Int> = mutableMapOf()
        for (x in grid.indices) {
            var cells = grid[x]
            for (y in cells.indices) {
                var cell = cells[y]
                if (cell != null) {
                    // Only cells with a down reference count as crossings, and their across
                    // reference is read without a null check, so every such cell must also belong
                    // to an across word.
                    if (cell.down != null) {
                        crossingCount++
                        val acrossWord = cell.across.word
                        val count = crossingsPerWord[acrossWord] ?: 0
                        crossingsPerWord[acrossWord] = count + 1
                        val downWord = cell.down!!.word
                        crossingsPerWord[downWord] = (crossingsPerWord[downWord] ?: 0) + 1
                    }
                } else {
                    // empty cells cost more when they sit inside an empty area
                    var points = 1
                    if (x > 0 && y > 0 && x < grid.size - 1 && y < grid[x].size - 1) {
                        if (grid[x - 1][y - 1] == null && grid[x - 1][y] == null && grid[x - 1][y + 1] == null && grid[x][y - 1] == null && grid[x][y + 1] == null && grid[x + 1][y - 1] == null && grid[x + 1][y] == null && grid[x + 1][y + 1] == null) {
                            points += 5
                        } else {
                            if (grid[x][y - 1] == null && grid[x][y + 1] == null && grid[x + 1][y - 1] == null && grid[x + 1][y] == null && grid[x + 1][y + 1] == null) points += 4
                            else if (grid[x][y - 1] == null && grid[x][y + 1] == null && grid[x - 1][y - 1] == null && grid[x - 1][y] == null && grid[x - 1][y + 1] == null) points += 4
                            else if (grid[x - 1][y] == null && grid[x + 1][y] == null && grid[x][y - 1] == null && grid[x + 1][y - 1] == null && grid[x - 1][y - 1] == null) points += 4
                            else if (grid[x - 1][y] == null && grid[x + 1][y] == null && grid[x][y + 1] == null && grid[x + 1][y + 1] == null && grid[x - 1][y + 1] == null) points += 4
                        }
                    }
                    emptyCellPoints += points
                }
            }
        }
        var sparseWords = mutableMapOf<String, Int>()
        for ((k, v) in crossingsPerWord) {
            // Integer division: a 7-letter word with 2 crossings gives 3 and counts as sparse,
            // with 3 crossings gives 2 and does not.
            if (k.length/v >= 3) {
                sparseWords[k] = v
            }
        }
        sparseWordCount = sparseWords.count()
        var longWords = mutableMapOf<String, Int>()
        for ((k, v) in crossingsPerWord) {
            if (k.length > 3)
                longWords[k] = v
        }
        var singleCrossedWords = mutableMapOf<String, Int>()
        // Every map entry has at least one crossing, so skipping v > 1 leaves words longer than 3
        // letters crossed exactly once.
        for ((k, v) in longWords) {
            if(v > 1) continue
            singleCrossedWords[k] = v
        }
        var singleCrossedCount = singleCrossedWords.count()
        // For example, 10 original words, one singly crossed word, 12 crossings, 40 empty-cell
        // points and 2 sparse words give (10 - 5 + 12) * 100 - 40 - 100 = 1560.
        return (origWordCount - singleCrossedCount  * 5 + crossingCount) * 100 - emptyCellPoints - sparseWordCount*50
    }

    /**
     * Generates a new crossword grid
     * @param maxLength Maximum grid dimension
     * @return The best scoring result of the generation runs
     */
    @Throws(IOException::class)
    fun generateLayout(ctx: Context, maxLength: Int, db: CrossDatabase, categories: List<*>): GenerationResult {
        // Below 2000 stored clues the table is wiped and refilled from the asset, so the import
        // never adds to an existing set.
        var clues = db.loadCluesForGenerator("es")
        if (clues.size < 2000){
            // clear and import clues for generator
            db.deleteAllGenClues()
            ClueImporter.importClues(ctx, db, "solved.anim")
            clues = db.loadCluesForGenerator("es")
        }
        var fittingClues = ArrayList<DbGenClue>()
        for (clue: DbGenClue in clues){
            // Words longer than the grid side can never be placed, so they are dropped before any
            // strategy runs.
            if (clue.word.length > maxLength) continue
            fittingClues.add(clue)
        }
        var generator = RandomStrategy(fittingClues, maxLength, maxLength)
        var result = generator.generate()
        // The generator runs 1 + sdkVersion times in total; only a strictly higher score replaces
        // the kept result, so the first of equal top scores wins.
        for (i in 1..sdkVersion) {
            val newResult = generator.generate()
            if (result.score < newResult.score) {
                result = newResult
            }
        }
        // The greedy pass runs only when the best random score stays below half the cell count,
        // e.g. under 112 for a side of 15; it competes with the random result rather than
        // replacing it.
        if (result.score < maxLength*maxLength/2){
            var greedy = GreedyStrategy(
                fittingClues,
                maxLength,
                maxLength
            )
            for (i in 1..sdkVersion) {
                val newResult = greedy.generate()
                if (result.score < newResult.score) {
                    result = newResult
                }
            }
        }
        return result
    }

    @Throws(IOException::class)
    fun loadResult(): LevelInfo? {
        // Delegates to LevelStorage with fixed keys and passes a null result through.
        return LevelStorage.readLevelInfo("generator", "result")
    }

    // fills in the keys for a given layout and difficulty
    fun fillKeys(generated: LevelData, difficulty: Int) {
        // With a difficulty of 2, no keys are assigned.
        if (difficulty == 2) return
        // 27 letters; trim drops the trailing space.
        val chars = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ ".trim()
        for (ws in generated.across + generated.down) {
            val chars_in_word = ws.word.toCharArray().toMutableList()
            // A fresh alphabet per word, so each random letter is drawn at most once for that
            // word.
            val alphKeys = chars.toCharArray().toMutableList()

            // number of keys offered for the word
            val len_char = if (difficulty == 1) 20 else 12
            if (chars_in_word.size < len_char) {
                // add random letters until len_char keys exist
                do {
                    var ptr = Random.nextInt(0, alphKeys.size)
                    val c = alphKeys.removeAt(ptr)
                    // Drawn letters already in the word are discarded rather than put back, so the
                    // loop ends once the count is reached.
                    if (!chars_in_word.contains(c)){
                        chars_in_word.add(c)
                    }
                } while (chars_in_word.size < len_char)
            }
            var grid_res: String
            // Reshuffles until the keys, ignoring case, do not spell the word forwards or
            // backwards; with padding the lengths differ, so one shuffle is enough.
            do {
                chars_in_word.shuffle()
                grid_res = chars_in_word.joinToString("")
            } while (
                grid_res.equals(ws.word,true) ||
                grid_res.equals(ws.word.reversed(), true) ||
                (grid_res.length > 3 &&
                    (
                        grid_res.equals(ws.word.substring(1), true) ||
                        grid_res.equals(ws.word.substring(0, ws.word.length - 1), true)
                    )
                )
            )
            // Stored in upper case, matching the uppercase alphabet used for padding.
            ws.keys = grid_res.uppercase()
        }
    }
}
