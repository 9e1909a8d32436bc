/*
 * Runs the Room database as the app builds it, with its migrations, over the level, Wordle and
 * generator-clue tables. Each test opens its own instance through `open`, which stores it so
 * `tearDown` can close it and delete the file. That leaves no database behind, which the migration
 * test needs so it can lay down a version 1 file by hand first.
 */
package com.belmelor.android.crossword.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import app.di.AppModule
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import wordle.wordleStatsOf

@RunWith(RobolectricTestRunner::class)
class CrossDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until `open` runs, so `tearDown` only closes a database that a test actually opened.
     */
    private var db: CrossDatabase? = null

    // The app's own path: AppModule builds app_data.db with the migrations.
    private fun open(): CrossDatabase = AppModule(app).provideDatabase().also { db = it }

    @After
    fun tearDown() {
        db?.close()
        // Deleting the file is what lets each test, above all the migration test, start with no
        // database.
        app.deleteDatabase("app_data.db")
    }

    @Test
    fun levelScoresUnlocksAndRenames() {
        val db = open()
        // Subscribes an RxJava test observer before any change, so its first value is the
        // still-empty table.
        val seen = db.observeScores().test()
        db.makeUnlocked("easy_3")
        // The arguments are level name, score, hints and time.
        db.saveScore("easy_3", 700, 2, 95)
        db.saveScore("normal_1", 300, 0, 40)
        val level = db.getLevelInfo("easy_3")!!
        // The score keeps the unlock made before it.
        assertTrue(level.unlocked)
        assertEquals(700, level.realScore)
        assertEquals(2, level.hints)
        assertEquals(95L, level.time)
        // The total is 700 + 300 = 1000 across categories, while the easy category alone is 700.
        assertEquals(1000L, db.totalScore)
        assertEquals(700L, db.getCategoryScore("easy"))
        // Every level category has a key, with no rows where nothing is stored.
        val byCategory = db.resultsByCategory
        assertEquals(listOf("oneword", "easy", "normal", "hard", "t"), byCategory.keys.toList())
        // Only the stored scores count: one in easy, one in normal and none in hard.
        assertEquals(listOf(1, 1, 0), listOf("easy", "normal", "hard").map { byCategory.getValue(it).size })
        // An unlocked level without a score is not solved.
        db.makeUnlocked("hard_2")
        assertNull(db.getLevelInfo("hard_2")!!.realScore)
        // Renaming moves the whole row, so the old name no longer finds anything.
        db.renameScore("easy_3", "easy_4")
        assertNull(db.getLevelInfo("easy_3"))
        assertEquals(700, db.getLevelInfo("easy_4")!!.realScore)
        // Subscribers of observeScores see the table after each change.
        seen.awaitCount(2)
        assertTrue(seen.values().first().isEmpty())
        db.clearAllSolved()
        // Clearing also drops the unlocked-only hard_2 row, since `allLevels` ends up empty.
        assertTrue(db.allLevels.isEmpty())
        seen.dispose()
    }

    @Test
    fun wordleResultsAndStats() {
        val db = open()
        db.insertWordleResult("ARROZ", 3, true)
        // The short sleeps give each result its own timestamp, so newest-first ordering is fixed:
        // `loadUsedWords(2)` gives LLAMA, then PERRO.
        Thread.sleep(2)
        db.insertWordleResult("PERRO", 6, false)
        Thread.sleep(2)
        db.insertWordleResult("LLAMA", 1, true)
        assertEquals(listOf("LLAMA", "PERRO"), db.loadUsedWords(2).map { it.word })
        // Three games with two wins. LLAMA's win follows PERRO's loss, so the last streak is 1.
        // ARROZ's win ended at the loss, so the best is also 1. The six slots count wins by tries:
        // LLAMA in slot 0 and ARROZ in slot 2. The lost game is not in any slot.
        val stats = wordleStatsOf(db.wordleDao().stats)
        assertEquals(3, stats.totalGames)
        assertEquals(2, stats.wins)
        assertEquals(1, stats.lastStreak)
        assertEquals(1, stats.bestStreak)
        assertEquals(listOf(1, 0, 1, 0, 0, 0), stats.distributions.toList())
        // Reset empties the stats but the words stay used.
        db.wordleDao().resetStats()
        assertTrue(db.wordleDao().stats.isEmpty())
        assertEquals(3, db.loadUsedWords(10).size)
    }

    @Test
    fun generatorClues() {
        val db = open()
        db.saveCluesForGenerator(listOf(DbGenClue("SOL", "Astro rey", "es"), DbGenClue("MAR", "Agua salada", "es")))
        assertEquals(2, db.getCluesCount("es"))
        // Marking a favourite twice updates one row.
        val sol = db.getGeneratorClue("SOL", "Astro rey", "es")!!
        // `meta` = 1 is what `isFavorite` reads as a favourite.
        sol.meta = 1
        db.updateGenClue(sol)
        val fresh = DbGenClue("LUZ", "Claridad", "es")
        // Updating a clue not yet stored adds it. The second update changes that same row, so the
        // count stays at 3.
        db.updateGenClue(fresh)
        fresh.meta = 1
        db.updateGenClue(fresh)
        assertEquals(3, db.getCluesCount("es"))
        assertTrue(db.getGeneratorClue("LUZ", "Claridad", "es")!!.isFavorite)
        // Disabled clues are left out; used ones go last.
        fresh.isDisabled = true
        db.updateGenClue(fresh)
        // Marking SOL as used puts it after MAR, and disabled LUZ is not loaded at all.
        db.updateGeneratorCluesTime(listOf(sol))
        assertEquals(listOf("MAR", "SOL"), db.loadCluesForGenerator("es").map { it.word })
        assertTrue(db.deleteGenClue(sol))
        // The second delete finds no row and returns false.
        assertFalse(db.deleteGenClue(sol))
        assertNull(db.getGeneratorClue("SOL", "Astro rey", "es"))
    }

    @Test
    fun migratesAVersion1Database() {
        // Raw SQLite writes version 1 tables and rows before Room ever opens the file. `open` then
        // has to migrate them.
        val file = app.getDatabasePath("app_data.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE `level` (`levelName` TEXT NOT NULL, `score` TEXT, `oldScore` TEXT, `hints` INTEGER NOT NULL, `time` INTEGER NOT NULL, `unlocked` INTEGER NOT NULL, PRIMARY KEY(`levelName`))")
            it.execSQL("CREATE TABLE `gen_clue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `word` TEXT NOT NULL, `clue` TEXT NOT NULL, `lang` TEXT NOT NULL, `category` TEXT, `time` INTEGER NOT NULL, `disabled` INTEGER NOT NULL)")
            it.execSQL("INSERT INTO level VALUES ('easy_1', '500', NULL, 1, 60, 0)")
            it.execSQL("INSERT INTO gen_clue (word, clue, lang, time, disabled) VALUES ('SOL', 'Astro', 'es', 0, 0)")
            it.version = 1
        }
        val db = open()
        assertEquals(500, db.getLevelInfo("easy_1")!!.realScore)
        val clue = db.getAllGenClues().single()
        // The migrated clue gets 0 in the `meta` column it did not have.
        assertEquals(0L, clue.meta)
        db.insertWordleResult("ARROZ", 2, true)
        assertEquals("ARROZ", db.loadUsedWords(1).single().word)
        // After the migrations the file is at version 3.
        assertEquals(3, db.openHelper.readableDatabase.version)
    }
}
