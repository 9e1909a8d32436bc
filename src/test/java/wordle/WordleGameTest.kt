/*
 * Robolectric checks of the word-guessing game logic without a screen. A listener records
 * game-over and invalid-word events in order, a five-word set serves as the dictionary, and
 * preferences are built fresh for each run. Guesses are typed letter by letter and submitted with
 * "$". Each row's cell states become G for correct, Y for used, - for unused and ? otherwise, so
 * the colour rules compare as strings.
 */
package wordle

import ads.PreferenceSettings
import ads.ProgressPrefs
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import app.billing.RemoteConfig
import com.belmelor.android.crossword.core.CellState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WordleGameTest {
    /**
     * Shared by every game in one run, so winAndLossEndTheGame sees both end events in order.
     */
    private val events = ArrayList<String>()
    private val listener = object : BoardListener {
        override fun invalidate() {}
        override fun onGameOver(solved: Boolean) { events.add("over:$solved") }
        override fun onInvalidWord(tooShort: Boolean) { events.add("invalid:$tooShort") }
    }
    private val dictionary = setOf("CARRO", "PERRO", "ARROZ", "LLAMA", "RUBOR")
    private lateinit var prefs: PreferenceSettings

    @Before
    fun setUp() {
        // Clearing the static defaultPrefs field keeps PreferenceSettings from being handed an
        // instance left by an earlier run.
        ProgressPrefs::class.java.getDeclaredField("defaultPrefs").apply { isAccessible = true }.set(null, null)
        prefs = PreferenceSettings(RuntimeEnvironment.getApplication(), RemoteConfig())
    }

    private fun game(word: String) = WordleGame(word, dictionary, listener, RemoteConfig(), prefs, null)

    private fun WordleGame.guess(word: String) {
        word.forEach { typeLetter(it) }
        typeLetter('$')
    }

    /**
     * grid[row] holds nullable cells; a row read here must have every cell present.
     */
    private fun WordleGame.states(row: Int) = grid[row].map {
        when (it!!.state) {
            CellState.w_correct -> 'G'
            CellState.w_used -> 'Y'
            CellState.w_unused -> '-'
            else -> '?'
        }
    }.joinToString("")

    @Test
    fun repeatedLettersAreMarkedOnlyAsOftenAsTheWordHoldsThem() {
        // PERRO holds two R: both misplaced R of RUBOR are present.
        val g = game("PERRO")
        g.guess("RUBOR")
        // O at index 3 is yellow too, since PERRO holds its O at index 4.
        assertEquals("Y--YY", g.states(0))
        // CARRO holds one A: the second A of LLAMA is absent.
        val h = game("CARRO")
        h.guess("LLAMA")
        // Trace: L, L and M are absent; the A at index 2 matches CARRO's single A, so the A at
        // index 4 stays unmarked.
        assertEquals("--Y--", h.states(0))
        assertEquals(setOf('A'), h.normalLetters)
        assertTrue(h.badLetters.containsAll(setOf('L', 'M')))
        // A letter in place is green and its other copy yellow only if the word has another.
        val k = game("ARROZ")
        k.guess("PERRO")
        // Trace: R at index 2 matches in place; the R at index 3 takes ARROZ's other R at index 1,
        // and O matches ARROZ's O at index 3.
        assertEquals("--GYY", k.states(0))
        assertEquals(setOf('R'), k.goodLetters)
    }

    @Test
    fun unknownAndShortWordsAreRefusedWithoutUsingARow() {
        val g = game("ARROZ")
        g.guess("CAR")
        // CAR is refused as too short (true); XXXXX has full length but is unknown (false); the
        // row stays 0.
        g.typeLetter('_')
        g.guess("XXXXX")
        assertEquals(listOf("invalid:true", "invalid:false"), events)
        assertEquals(0, g.currentRow)
        assertFalse(g.isGameOver)
    }

    @Test
    fun winAndLossEndTheGame() {
        val g = game("ARROZ")
        g.guess("PERRO")
        g.guess("ARROZ")
        assertTrue(g.isSolved && g.isGameOver)
        // After PERRO and the winning ARROZ, currentRow is 1, the winning row.
        assertEquals(1, g.currentRow)
        val l = game("ARROZ")
        repeat(6) { l.guess("PERRO") }
        assertTrue(l.isGameOver)
        assertFalse(l.isSolved)
        assertEquals(listOf("over:true", "over:false"), events)
    }

    @Test
    fun hintRevealsTheSelectedLetterAndChargesTheBalance() {
        val before = prefs.hints
        val g = game("ARROZ")
        // With nothing typed, the selected cell is row 0 column 0, so the hint reveals and locks
        // A.
        g.revealHint()
        assertEquals('A', g.grid[0][0]!!.letter)
        assertTrue(g.grid[0][0]!!.locked)
        assertEquals(1, g.hints)
        // The balance drops by exactly one letterHintCost.
        assertEquals(before - RemoteConfig().letterHintCost, prefs.hints)
    }

    @Test
    fun stateSurvivesARestart() {
        val g = game("ARROZ")
        g.guess("PERRO")
        g.guess("ARROZ")
        val bundle = Bundle()
        // Round trip through a Bundle: a new game must restore both rows, the solved flag and the
        // letter sets.
        g.saveState(bundle)
        val r = game("ARROZ")
        r.restoreState(bundle)
        assertEquals("--GYY", r.states(0))
        assertEquals("GGGGG", r.states(1))
        assertTrue(r.isSolved)
        assertEquals(g.goodLetters, r.goodLetters)
        assertEquals(g.badLetters, r.badLetters)
    }
}
