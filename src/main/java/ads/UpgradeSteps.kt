/*
 * Defines one-off data migrations and registers them in a SparseArray keyed by the numbers 5, 19,
 * 22, 23 and 30, for MigrationRunner to look up. Each step holds the Context and CrossDatabase it
 * needs and does its work in migrate(): re-importing clues from the same asset through
 * ClueImporter, setting the custom-theme flag, or swapping level files along with their saved
 * scores. Swaps move the level file and rename its score key together, so a level keeps its score
 * after it changes name.
 */
package ads

import android.content.Context
import android.util.SparseArray
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.generator.ClueImporter

class UpgradeSteps(ctx: Context, db: CrossDatabase, prefs: ProgressPrefs) {

    /**
     * Filled once in the constructor; every step is built eagerly here but does nothing until its
     * migrate() is called.
     */
    val steps = SparseArray<MigrationRunner.Migration>()

    init {
        steps.put(5, SwapEasyLevelsStep(ctx, db))
        steps.put(19, UpdateCluesStep(ctx, db))
        steps.put(22, CustomThemeAndCluesStep(ctx, db, prefs))
        steps.put(23, SwapNormalLevelsStep(ctx, db))
        steps.put(30, UpdateCluesAgainStep(ctx, db))
    }

    private class UpdateCluesStep(
        private val context: Context,
        private val database: CrossDatabase
    ) : MigrationRunner.Migration {
        override fun migrate() {
            ClueImporter.applyUpdate(context, database, "solved.anim")
        }
    }

    private class CustomThemeAndCluesStep(
        private val context: Context,
        private val database: CrossDatabase,
        private val prefs: ProgressPrefs
    ) : MigrationRunner.Migration {
        override fun migrate() {
            // The flag is set before the clue import runs.
            prefs.isCustomTheme = true
            ClueImporter.applyUpdate(context, database, "solved.anim")
        }
    }

    private class SwapNormalLevelsStep(
        private val context: Context,
        private val database: CrossDatabase
    ) : MigrationRunner.Migration {
        /**
         * Swaps two levels' files and scores through the temporary name "${first}_$second", because
         * moving second straight onto first would overwrite it. For 56 and 80 the order is 56→56_80,
         * 80→56, then 56_80→80, and the same for the normal_56 and normal_80 scores. The three
         * steps must stay in this order.
         */
        private fun swapLevels(first: String, second: String, difficulty: String) {
            LevelStorage.moveLevel(context, first, difficulty, "${first}_$second")
            database.renameScore("${difficulty}_$first", "${difficulty}_${first}_$second")

            LevelStorage.moveLevel(context, second, difficulty, first)
            database.renameScore("${difficulty}_$second", "${difficulty}_$first")

            LevelStorage.moveLevel(context, "${first}_$second", difficulty, second)
            database.renameScore("${difficulty}_${first}_$second", "${difficulty}_$second")
        }

        /**
         * Clues are imported before the swaps. The five pairs share no level, so the swaps do not
         * interfere with each other.
         */
        override fun migrate() {
            ClueImporter.applyUpdate(context, database, "solved.anim")
            swapLevels("56", "80", "normal")
            swapLevels("23", "61", "normal")
            swapLevels("47", "67", "normal")
            swapLevels("70", "75", "normal")
            swapLevels("27", "71", "normal")
        }
    }

    private class UpdateCluesAgainStep(
        private val context: Context,
        private val database: CrossDatabase
    ) : MigrationRunner.Migration {
        override fun migrate() {
            ClueImporter.applyUpdate(context, database, "solved.anim")
        }
    }

    private class SwapEasyLevelsStep(
        private val context: Context,
        private val database: CrossDatabase
    ) : MigrationRunner.Migration {
        /**
         * Deletes the hard level 18 file, then swaps easy levels 2 and 4 through the temporary
         * name 2_4. The rest of the swap runs only if moving level 2 succeeded, so a failed first
         * move leaves both levels and their scores untouched.
         */
        override fun migrate() {
            LevelStorage.deleteLevelFile("18", "hard")
            if (LevelStorage.moveLevel(context, "2", "easy", "2_4")) {
                database.renameScore("easy_2", "easy_2_4")
                LevelStorage.moveLevel(context, "4", "easy", "2")
                database.renameScore("easy_4", "easy_2")
                LevelStorage.moveLevel(context, "2_4", "easy", "4")
                database.renameScore("easy_2_4", "easy_4")
            }
        }
    }
}
