/*
 * Checks that LevelCategories.LevelInfoComparator puts the level whose file is 0 first, going by
 * the file rather than the name.
 */
package ads

import com.belmelor.android.crossword.core.LevelInfo
import org.junit.Assert.assertEquals
import org.junit.Test

class LevelCategoriesTest {
    private fun info(file: String, name: String) = LevelInfo.Builder().setFile(file).setName(name).build()

    @Test
    fun levelFileZeroSortsFirstFromEitherSide() {
        // File 0 carries the name 5, yet it sorts before the levels named 1 and 3.
        val levels = mutableListOf(info("3", "3"), info("0", "5"), info("1", "1"))
        levels.sortWith(LevelCategories.LevelInfoComparator("easy"))
        assertEquals(listOf("0", "1", "3"), levels.map { it.file })
        // Two file-0 levels compare equal even though their names, 5 and 2, differ.
        assertEquals(0, LevelCategories.LevelInfoComparator("easy").compare(info("0", "5"), info("0", "2")))
    }
}
