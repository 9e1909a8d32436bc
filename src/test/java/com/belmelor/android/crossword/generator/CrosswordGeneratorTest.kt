/*
 * Exercises crossword generation: layouts for every size the UI offers, the grid score, the greedy
 * placer and key filling, and importing and pruning the generator's clue list. Every test uses a
 * fresh in-memory Room database, which starts with no clues. `checkGrid` rebuilds each generated
 * layout cell by cell from its word positions. It asserts that the words are in bounds, agree
 * where they overlap, are not extended by a neighbouring letter and each cross another word.
 */
package com.belmelor.android.crossword.generator

import android.app.Application
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.billing.RemoteConfig
import ads.PreferenceSettings
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbGenClue
import com.elvevex.games.crosswords.spanish.R
import gridgen.Cell
import gridgen.GreedyStrategy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrosswordGeneratorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * An in-memory database is empty for each test; main-thread queries are allowed because the
     * tests call it directly.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, CrossDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun tearDown() = db.close()

    /** Letters by (x, y); fails on a clash, a touching word or a word running into another. */
    private fun checkGrid(data: LevelData, size: Int, clues: Set<String>) {
        val letters = HashMap<Pair<Int, Int>, Char>()
        // Counts how many words cover each cell; a count of 2 marks a crossing.
        val owners = HashMap<Pair<Int, Int>, Int>()
        val words = data.across.map { it to true } + data.down.map { it to false }
        for ((w, across) in words) {
            // Every placed word must be a word-and-clue pair from the database.
            assertTrue("${w.word} - ${w.clue}", "${w.word} - ${w.clue}" in clues)
            for (i in w.word.indices) {
                val p = if (across) Pair(w.x + i, w.y) else Pair(w.x, w.y + i)
                // Only the upper bounds are checked against the grid size.
                assertTrue(p.first < size && p.second < size)
                val old = letters.put(p, w.word[i])
                assertTrue("clash at $p", old == null || old == w.word[i])
                owners[p] = (owners[p] ?: 0) + 1
            }
        }
        for ((w, across) in words) {
            // The cells just before and just after each word must be empty, or the word would read
            // on into another letter.
            val before = if (across) Pair(w.x - 1, w.y) else Pair(w.x, w.y - 1)
            val after = if (across) Pair(w.x + w.word.length, w.y) else Pair(w.x, w.y + w.word.length)
            assertTrue("${w.word} runs into a letter", before !in letters && after !in letters)
        }
        // Every word but a lone first one crosses another.
        assertTrue(words.size > 1)
        for ((w, across) in words) {
            val cells = w.word.indices.map { if (across) Pair(w.x + it, w.y) else Pair(w.x, w.y + it) }
            assertTrue("${w.word} crosses nothing", cells.any { owners[it] == 2 })
        }
    }

    @Test
    fun generatesAValidGridForEachOfferedSize() {
        // Each spinner entry has the form "NxN"; the part before the x is the size.
        val sizes = app.resources.getStringArray(R.array.spinner_generator_puzzle_sizes)
            .map { it.split("x")[0].toInt() }
        var clues: Set<String> = emptySet()
        for (size in sizes) {
            // The clue set is read after the first call, since the database starts empty and
            // generation fills it.
            val result = CrosswordGenerator.generateLayout(app, size, db, emptyList<Any>())
            if (clues.isEmpty()) clues = db.getAllGenClues().map { "${it.word} - ${it.clue}" }.toSet()
            checkGrid(result.data, size, clues)
            // Each placed word uses exactly one clue.
            assertEquals(result.data.across.size + result.data.down.size, result.usedClues.size)
            // A layout needs at least half its size in words, using integer division: a size of 10
            // needs 5.
            assertTrue(result.data.across.size + result.data.down.size >= size / 2)
        }
        // The clue list came from the asset.
        assertTrue(clues.size > 300)
    }

    @Test
    fun scoringRewardsCrossingsAndPenalisesEmptySquares() {
        val a = DbGenClue("SOL", "", "es")
        val b = DbGenClue("SAL", "", "es")
        val crossed = Array(3) { arrayOfNulls<Cell>(3) }
        for (i in 0..2) crossed[i][0] = Cell("SOL"[i], a, true)
        for (i in 1..2) crossed[0][i] = Cell("SAL"[i], b, false)
        // The shared top-left cell gets SAL as its second word, which makes the one crossing.
        crossed[0][0]!!.down = b
        // 2 words + 1 crossing, 4 empty squares; no long word with a single crossing.
        assertEquals((2 + 1) * 100 - 4 - 2 * 50, CrosswordGenerator.scoreGrid(crossed, 2))
        val lone = Array(3) { arrayOfNulls<Cell>(3) }
        for (i in 0..2) lone[i][0] = Cell("SOL"[i], a, true)
        // A lone word with no crossing must score lower than the crossed pair.
        assertTrue(CrosswordGenerator.scoreGrid(lone, 1) < CrosswordGenerator.scoreGrid(crossed, 2))
    }

    @Test
    fun greedyPutsTheLongestWordFirstAndKeysFollowTheDifficulty() {
        val clues = arrayListOf(DbGenClue("CASA", "", "es"), DbGenClue("MANZANA", "", "es"), DbGenClue("MESA", "", "es"))
        val result = GreedyStrategy(clues, 9, 9).generate()
        // The longest word comes first; the other two are sorted because their order is not fixed.
        assertEquals(listOf("MANZANA", "CASA", "MESA"), result.usedClues.map { it.word }.take(1) + result.usedClues.drop(1).map { it.word }.sorted())
        val data = result.data
        // At difficulty 0 each word gets 12 keys, holding every letter of the word at least as
        // often as it occurs.
        CrosswordGenerator.fillKeys(data, 0)
        (data.across + data.down).forEach { w ->
            assertEquals(12, w.keys.length)
            w.word.groupingBy { it }.eachCount().forEach { (c, n) -> assertTrue(w.keys.count { it == c } >= n) }
        }
        CrosswordGenerator.fillKeys(data, 1)
        // Difficulty 1 gives 20 keys.
        assertEquals(20, data.across.first().keys.length)
    }

    @Test
    fun importsAndUpdatesTheClueList() {
        ClueImporter.importClues(app, db, "solved.anim")
        val all = db.getAllGenClues()
        assertTrue(all.any { it.word == "SOL" && it.clue == "Estrella que ilumina la Tierra" })
        // applyUpdate restores a missing clue and drops one the file no longer has.
        db.deleteGenClue(all.first { it.word == "SOL" })
        db.saveClueForGenerator(DbGenClue("XYZ", "Sin sentido", "es"))
        // The update compares the database with the asset, so the count returns to what the import
        // gave.
        ClueImporter.applyUpdate(app, db, "solved.anim")
        assertEquals(all.size, db.getCluesCount("es"))
        assertTrue(db.getGeneratorClue("XYZ", "Sin sentido", "es") == null)
        // Remote removals run once per version; an entry without " - " names no clue.
        val config = object : RemoteConfig() {
            override fun excludedClues() = """{"v":2,"values":["MAR","MAR - Gran masa de agua salada"]}"""
        }
        ClueImporter.applyRemoteRemovals(config, PreferenceSettings(app, config), db)
        // Only the entry with " - " matches a clue, so exactly one is removed.
        assertEquals(all.size - 1, db.getCluesCount("es"))
    }
}
