/*
 * Builds a 5x5 crossword from three hand-made words and plays it through `Game` with keys,
 * selections and hints. The tests then check the cells, events and saved data that result.
 * `Level.buildLevel` turns `LevelData` into a grid of shared `Cell`s. `Game` edits those cells
 * under the flags of a `GameSettings` and reports to a `GameListener`. `toLevelData` writes the
 * progress back out, so a Gson round trip and a rebuild must give the same state.
 */
package com.belmelor.android.crossword.core

import android.os.SystemClock
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameTest {

    /**
     * Every setting is fixed except the three flags a test toggles; entering a word always puts
     * the cursor on its first empty cell.
     */
    private class Settings(
        var lockSolved: Boolean = false,
        var clearBad: Boolean = false,
        var nextAtEnd: Boolean = false
    ) : GameSettings {
        override fun isSkipFilledSquaresOnKeyEnter() = false
        override fun isSelectFirstEmptyCellOnWordSelection() = true
        override fun isJumpToNextWordAtTheEnd() = nextAtEnd
        override fun isJumpToFirstEmptyInWordEnd() = false
        override fun isLockSolvedWords() = lockSolved
        override fun isClearBadWord() = clearBad
        override fun isCustomKeyboard() = true
    }

    /**
     * Keeps word selections, solves and game over as strings, so a test can compare the whole
     * order of events; cell selections are dropped.
     */
    private class Events : GameListener {
        val log = ArrayList<String>()
        override fun wordSelected(word: Word) { log.add("select ${word.answer}") }
        override fun cellSelected(cell: Cell) {}
        override fun wordSolved(word: Word, allClean: Boolean) { log.add("solved ${word.answer} $allClean") }
        override fun gameOver(level: Level) { log.add("over") }
    }

    /**
     * Each clue is "pista " plus the word, which the reload test reads back through `getClue`.
     */
    private fun word(id: Int, x: Int, y: Int, w: String) =
        WordData().apply { this.id = id; this.x = x; this.y = y; word = w; clue = "pista $w" }

    /** COPIA across, PODER down through its P, CERA across through the E of PODER. */
    private fun data() = LevelData().apply {
        name = "1"; file = "1"
        // COPIA covers x 0..4 on row 0, and PODER runs down column 2 through rows 0..4. CERA
        // covers x 1..4 on row 3 and shares (2, 3) with PODER's fourth letter, E. That makes a 5x5
        // grid with two crossings.
        across = arrayOf(word(1, 0, 0, "COPIA"), word(3, 1, 3, "CERA"))
        down = arrayOf(word(2, 2, 0, "PODER"))
    }

    /**
     * Each character goes to `onKey`; the tests use '_' as backspace.
     */
    private fun type(game: Game, s: String) = s.forEach { game.onKey(it) }

    @Test
    fun buildsGridWithCrossings() {
        val level = Level.buildLevel(data(), "easy")
        assertEquals(5, level.rows)
        assertEquals(5, level.cols)
        // The grid is indexed [row][column], so this is x = 2, y = 0, the P shared by COPIA and
        // PODER.
        val p = level.grid[0][2]
        assertEquals('P', p.answer)
        assertEquals("COPIA", p.word.answer)
        assertEquals("PODER", p.secondWord.answer)
        assertNull(level.grid[1][0])
        // A cell takes the id of the down word that starts there as its number.
        assertEquals(2, p.number)
        // The full name joins the category and the level name with an underscore.
        assertEquals("easy_1", level.fullName)
    }

    @Test
    fun typingChecksWordsAndEndsTheGame() {
        val level = Level.buildLevel(data(), "easy")
        val events = Events()
        val game = Game(level, Settings(), events, null)
        // With nothing selected yet, `selectNext` lands on the first across word.
        game.selectNext()
        assertEquals("COPIA", game.selectedWord.answer)
        type(game, "COPXA")
        assertFalse(game.selectedWord.isSolved)
        assertEquals("COPXA", game.selectedWord.enteredValue)
        // backspace from the word's end erases the last letter, then the wrong one is retyped
        game.onKey('_')
        game.onKey('_')
        assertEquals("COP  ", level.words[0].enteredValue)
        type(game, "IA")
        assertTrue(level.words[0].isSolved)
        // the crossing P is already in PODER
        game.selectWord(level.wordsDown[0])
        // PODER's P is already filled, so the cursor skips to its first empty cell, the O below
        // it.
        assertSame(level.grid[1][2], game.selected)
        type(game, "ODER")
        // The cell at x = 1, y = 3 lies only in CERA, so selecting it picks that word.
        game.selectCell(level.grid[3][1])
        assertEquals("CERA", game.selectedWord.answer)
        type(game, "CER")
        assertFalse(level.isSolved)
        type(game, "A")
        assertTrue(level.isSolved)
        // No hints were used, so every solve reports true; the last solve also fires game over.
        assertEquals(listOf("select COPIA", "solved COPIA true", "select PODER", "solved PODER true",
            "select CERA", "solved CERA true", "over"), events.log)
        // a finished game takes no more keys
        game.selectWord(level.words[0])
        game.onKey('Z')
        assertTrue(level.isSolved)
    }

    @Test
    fun settingsLockSolvedAndClearBadWords() {
        val level = Level.buildLevel(data(), "easy")
        // All three flags are on here, so a wrong full word is cleared, a solved word is locked
        // and the end of a word moves to the next unsolved word.
        val game = Game(level, Settings(lockSolved = true, clearBad = true, nextAtEnd = true), Events(), null)
        game.selectWord(level.wordsDown[0])
        type(game, "PODEZ")
        // a full but wrong word is cleared
        assertEquals("     ", level.wordsDown[0].enteredValue)
        game.selectWord(level.words[0])
        type(game, "COPIA")
        assertTrue(level.words[0].cells.all { it.locked })
        // at the word's end the next unsolved word is selected; the locked P is kept
        assertEquals("CERA", game.selectedWord.answer)
        assertSame(level.grid[3][1], game.selected)
        // Keys on a locked cell leave its letter as it is.
        game.selectCell(level.grid[0][2])
        game.onKey('X')
        assertEquals('P', level.grid[0][2].letter)
    }

    @Test
    fun hintsRevealLockAndCharge() {
        val level = Level.buildLevel(data(), "easy")
        val events = Events()
        val game = Game(level, Settings(), events, null)
        // `hint` returns false when no word is selected.
        assertFalse(game.hint(true, 3))
        game.selectWord(level.wordsDown[0])
        // Nothing has been typed, so the cursor is on P; revealing it locks the cell and charges
        // the 3 given.
        assertTrue(game.hint(true, 3))
        assertEquals('P', level.grid[0][2].letter)
        assertTrue(level.grid[0][2].locked)
        assertEquals(3, level.hintUsed)
        // the cursor moved on past the revealed letter
        assertSame(level.grid[1][2], game.selected)
        // A whole-word hint solves PODER and adds 10 more (3 + 10 = 13). The solve reports false
        // because hints were used.
        assertTrue(game.hint(false, 10))
        assertEquals(13, level.hintUsed)
        assertTrue(events.log.contains("solved PODER false"))
        // The word is already solved, so the hint is refused and nothing more is charged.
        assertFalse(game.hint(false, 10))
        assertEquals(13, level.hintUsed)
    }

    @Test
    fun progressSurvivesSaveAndReload() {
        val level = Level.buildLevel(data(), "easy")
        val game = Game(level, Settings(), Events(), null)
        game.startTime()
        game.selectWord(level.words[0])
        type(game, "COPIA")
        game.selectWord(level.wordsDown[0])
        // COPIA already supplies P, so the letter hint reveals and locks the O at [1][2] and
        // charges 5.
        game.hint(true, 5)
        // Robolectric's clock is moved forward rather than waited on, so the timer reads exactly
        // 42.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(42))
        game.stopTime()
        assertEquals(42, level.seconds)

        // A Gson round trip, as saved data takes, must keep typed letters, locks, time, hints and
        // clues.
        val json = Gson().toJson(level.toLevelData())
        val saved = Gson().fromJson(json, LevelData::class.java)
        // 33 agrees with one solved word out of three (100 / 3).
        assertEquals(33, saved.percentage)
        assertEquals(1, saved.solvedCount)
        val again = Level.buildLevel(saved, "easy")
        assertEquals("COPIA", again.words[0].enteredValue)
        assertEquals("PO   ", again.wordsDown[0].enteredValue)
        assertTrue(again.grid[1][2].locked)
        // A typed letter is not locked, because `lockSolved` is off.
        assertFalse(again.grid[0][0].locked)
        assertEquals(42, again.seconds)
        assertEquals(5, again.hintUsed)
        assertEquals("pista CERA", again.words[1].getClue("es"))
        assertFalse(again.isSolved)
        // A rebuild from the solved level's data is solved as well.
        again.makeSolved()
        assertTrue(again.isSolved)
        assertTrue(Level.buildLevel(again.toLevelData(), "easy").isSolved)
    }
}
