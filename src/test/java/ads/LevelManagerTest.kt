/*
 * Checks LevelManager's level-list logic on LevelInfo lists whose names and files run from 1 to n,
 * all in category easy with ten words each. partitionLevels must unlock, link and filter levels by
 * their percentages, and applyCloudScores and starsFor must turn stored scores into solved state,
 * stars and unlocks.
 */
package ads

import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.DbLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class LevelManagerTest {

    private fun levels(vararg percent: Int) = percent.mapIndexed { i, p ->
        LevelInfo.Builder().setName("${i + 1}").setFile("${i + 1}").setCategory("easy")
            .setPercentage(p).setTotalWords(10).build()
    }

    @Test
    fun unlocksAtMostThreeUnsolvedAheadAndLinksNextLevels() {
        // Levels 1 and 2 are solved and level 3 is 40 percent done; with the lock on, only three
        // unsolved levels (3, 4 and 5) open, leaving 6 and 7 locked.
        val list = levels(100, 100, 40, 0, 0, 0, 0)
        // The second flag hides solved levels and the third turns the lock on, as the later cases
        // show.
        val data = LevelManager.partitionLevels(list, false, true)
        // Index 2 is the first level below 100 percent.
        assertEquals(2, data.firstUnSolvedLvl)
        assertEquals(listOf(true, true, true, true, true, false, false), list.map { it.unlocked })
        // Both solved levels link forward to level 3, level 4 links to 5, and level 5, the last
        // one open, has no next level.
        assertSame(list[2], list[0].nextLevel)
        assertSame(list[2], list[1].nextLevel)
        assertSame(list[4], list[3].nextLevel)
        assertNull(list[4].nextLevel)
        assertFalse(data.allSolved)

        // without the lock every level opens
        val open = levels(100, 0, 0, 0, 0)
        LevelManager.partitionLevels(open, false, false)
        assertTrue(open.all { it.unlocked })

        // hiding solved levels keeps only the unsolved ones
        val hidden = LevelManager.partitionLevels(levels(100, 0, 100, 0), true, true)
        // From the percentages 100, 0, 100, 0, only files 2 and 4 remain.
        assertEquals(listOf("2", "4"), hidden.data.map { it.file })
        // Two levels both at 100 count as all solved.
        assertTrue(LevelManager.partitionLevels(levels(100, 100), false, true).allSolved)
    }

    @Test
    fun cloudScoresGiveStarsAndUnlocks() {
        val list = levels(0, 0, 0)
        // A row with a null score but unlocked set opens its level without solving it.
        val locked = DbLevel("easy_3", null, 0, 0L).apply { unlocked = true }
        // Each row reaches the level of the same number: easy_1 solves level 1 and easy_2 level 2,
        // and easy_3 unlocks level 3.
        LevelManager.applyCloudScores("easy", list, listOf(DbLevel("easy_1", 800L, 0, 60L), DbLevel("easy_2", 400L, 2, 90L), locked))
        assertTrue(list[0].isSolved)
        // 800 points over 10 words is 80 a word, at least 70, so three stars; easy_2's 400 is 40 a
        // word, so two.
        assertEquals(3, list[0].stars)
        assertEquals(2, list[1].stars)
        assertFalse(list[2].isSolved)
        assertTrue(list[2].unlocked)
        // 70 points a word give three stars, 35 two, less one
        assertEquals(3, LevelManager.starsFor(700, 10))
        // Both thresholds are inclusive: 700 over 10 words is exactly 70 a word and earns three,
        // 699 drops to two; likewise 350 earns two and 349 one.
        assertEquals(2, LevelManager.starsFor(699, 10))
        assertEquals(2, LevelManager.starsFor(350, 10))
        assertEquals(1, LevelManager.starsFor(349, 10))
    }
}
