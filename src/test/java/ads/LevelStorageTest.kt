/*
 * Exercises LevelStorage against the levels shipped as assets and the saved copies it writes. One
 * test checks the level count, icon path and level JSON of every category, and that all 120 daily
 * levels build into crosswords. The other plays level 1 of easy and saves it after one word, then
 * reloads it, finishes it, saves again and finally deletes the progress, checking the percentage
 * and solved state at each step.
 */
package ads

import android.app.Application
import com.belmelor.android.crossword.core.Game
import com.belmelor.android.crossword.core.GameListener
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.Word
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Robolectric runs with the plain Application class instead of the one the manifest names, so the
 * app's own startup code does not run and init below sets up what the tests use.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LevelStorageTest {

    @Before
    fun init() {
        val ctx = RuntimeEnvironment.getApplication()
        ConnectivityUtils.init(ctx)
        // Run before every test, ahead of any load or save in it.
        LevelStorage.init(ctx)
    }

    @Test
    fun everyCategoryShipsItsLevels() {
        for (category in LevelCategories.getCategories()) {
            val infos = LevelStorage.loadLevelInfos(category.id)
            // The category id is the failure message, naming the category whose count differs from
            // savedLevelsCount.
            assertEquals(category.id, category.savedLevelsCount, infos.size)
            // getValue throws if no level is keyed 1, which fails the test.
            val first = infos.getValue("1")
            // Icons come from the asset folder named icons_ plus the category id, e.g.
            // icons_easy/1.png for easy.
            assertEquals("file:///android_asset/icons_${category.id}/1.png", first.imageUrl)
            assertNotNull(LevelManager.readAssetLevelJson("levels_${category.id}", "1.json"))
        }
        // the daily cycle: every day of the 120 opens a crossword
        for (n in 1..120) {
            // Each daily number from 1 to 120 must build into a level with at least three words.
            assertTrue(Level.buildLevel(LevelStorage.loadAssetLevel("$n", "daily"), "daily").words.size >= 3)
        }
    }

    @Test
    fun shippedLevelIsPlayedSavedAndReloaded() {
        // Loads level 1 of easy with language es; it counts as a tutorial level.
        val level = Level.buildLevel(LevelStorage.loadLevel("1", "easy", "es"), "easy")
        assertTrue(LevelManager.isTutorial(level))
        val first = Game(level, null, null, null)
        first.selectWord(level.words[0])
        // Typing Z and _ first does not keep the answer letters that follow from solving the word,
        // as the 25 percent below shows.
        first.onKey('Z')
        first.onKey('_')
        level.words[0].answer.forEach { first.onKey(it) }
        LevelStorage.saveLevel(level, "easy")
        // One of the level's four words is solved, so the saved percentage is 25.
        assertEquals(25, LevelStorage.loadLevelInfos("easy").getValue("1").percentage)

        val again = Level.buildLevel(LevelStorage.loadLevel("1", "easy", "es"), "easy")
        // The reload reads the saved copy, so the first word is already solved.
        assertTrue(again.words[0].isSolved)
        // spaces in clues survive the saved copy
        assertEquals(level.words[1].getClue("es"), again.words[1].getClue("es"))
        assertTrue(again.words[1].getClue("es").contains(" "))
        // Counts calls to gameOver.
        var over = 0
        val game = Game(again, null, object : GameListener {
            override fun wordSelected(word: Word) {}
            override fun cellSelected(cell: Cell) {}
            override fun wordSolved(word: Word, allClean: Boolean) {}
            override fun gameOver(level: Level) { over++ }
        }, null)
        // Typing every answer, including the already solved first word, must end the game exactly
        // once.
        for (w in again.words) {
            game.selectWord(w)
            w.answer.forEach { game.onKey(it) }
        }
        assertEquals(1, over)
        LevelStorage.saveLevel(again, "easy")
        val info = LevelStorage.loadLevelInfos("easy").getValue("1")
        assertTrue(info.isSolved)
        // All four words are now recorded as solved.
        assertEquals(4, info.solvedWords)

        // Deleting drops the saved progress: the info reads unsolved again, and a reload, here
        // with a null language, starts with the first word unsolved.
        LevelStorage.deleteLevel(again)
        assertFalse(LevelStorage.loadLevelInfos("easy").getValue("1").isSolved)
        assertFalse(Level.buildLevel(LevelStorage.loadLevel("1", "easy", null), "easy").words[0].isSolved)
    }
}
