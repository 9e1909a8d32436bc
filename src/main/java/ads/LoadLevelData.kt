/*
 * Pairs loaded levels with an index; allSolved is true for an empty list.
 */
package ads

import com.belmelor.android.crossword.core.LevelInfo

data class LoadLevelData(val data: List<LevelInfo>, val firstUnSolvedLvl: Int) {

    val allSolved = data.isEmpty() ||
            data.stream().allMatch { it.isSolved }

}
