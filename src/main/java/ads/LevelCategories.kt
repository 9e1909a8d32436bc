/*
 * Holds fixed data for the level categories in one object: the category list, colors, leaderboard
 * resource ids, hint keys, a Room migration chain and a sample word grid. Category ids such as
 * "easy", "normal", "hard", "oneword" and "t" are the keys shared by getCategories,
 * getCategoryColor, getLeaderboardId and the level checks. The private fields are initialized in
 * declaration order when the object is first used, before any of its functions can run, so getters
 * declared above their fields still see filled values. LevelInfoComparator orders the level
 * entries within one category.
 */
package ads

import android.content.Context
import android.graphics.Color
import androidx.room.RoomDatabase
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.CellState
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.db.DbCategory
import com.elvevex.games.crosswords.spanish.R
import java.io.File
import java.util.Locale
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object LevelCategories {
    @JvmStatic
    fun findCategory(id: String?): DbCategory? = CategoryUtils.findCategory(id)

    @JvmStatic
    fun getDefaultCategories(): List<DbCategory> = getCategories()

    /**
     * Builds a new mutable list on each call; prefs is not read, so the result is the same with or
     * without it.
     */
    @JvmStatic
    fun getCategories(prefs: GpgPrefs? = null): List<DbCategory> = mutableListOf(
        // The level counts are those shipped in assets/levels_<id>.
        DbCategory("oneword", "Muy Fácil", 10, false),
        DbCategory("easy", "Fácil", 10, true),
        DbCategory("normal", "Normal", 8, true, 1.3f),
        DbCategory("hard", "Difícil", 6, true, 1.6f),
        DbCategory("t", "Tema", 5, false)
    )

    @JvmStatic
    fun getCategoryColor(id: String): Int {
        // An id with no entry falls back to the same color as the "normal" entry; "generator" and
        // "wordle" have their own colors but are not in the category list.
        return categoryColors[id] ?: Color.parseColor("#75a1c4")
    }

    @JvmStatic
    fun getLevelsDir(categoryId: String, context: Context): File {
        // The id is appended with no separator, so "easy" maps to filesDir/levelseasy.
        return File(context.filesDir.absolutePath, "levels$categoryId")
    }

    @JvmStatic
    fun isPremiumCategory(id: String?): Boolean = false

    /**
     * The default gives existing gen_clue rows meta = 0, which SQLite requires when adding a NOT
     * NULL column to a table.
     */
    private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "ALTER TABLE `gen_clue` " + "ADD COLUMN `meta` INTEGER NOT NULL DEFAULT 0"
            )
        }
    }

    /**
     * IF NOT EXISTS lets this step run on a database that already has a wordle table without
     * failing.
     */
    private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `wordle` " +
                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "`word` TEXT NOT NULL, " +
                        "`time` INTEGER NOT NULL, " +
                        "`win` INTEGER NOT NULL DEFAULT 0, " +
                        "`try` INTEGER NOT NULL" +
                        ")"
            )
        }
    }

    fun getSpanishLocale(): Locale = spanishLocale

    /**
     * Registering both steps lets Room upgrade from version 1 to 3 by chaining 1 to 2, then 2 to
     * 3; allowMainThreadQueries also lifts Room's main-thread check for the database this builder
     * creates.
     */
    @JvmStatic
    fun addMigrations(builder: RoomDatabase.Builder<*>) {
        builder.addMigrations(
            MIGRATION_1_2,
            MIGRATION_2_3
        ).allowMainThreadQueries()
    }

    private val spanishLocale = Locale("es", "ES")

    /**
     * Returns a string resource id, not the leaderboard text itself; "t" and any other id give
     * null, so callers must check for null before resolving it.
     */
    fun getLeaderboardId(id: String?): Int? {
        when (id) {
            "oneword" -> {
                return R.string.leaderboard_single_w_id
            }

            "hard" -> {
                return R.string.leaderboard_hard_id
            }

            "normal" -> {
                return R.string.leaderboard_normal_id
            }

            "easy" -> {
                return R.string.leaderboard_easy_id
            }
        }
        return null
    }

    fun getHintLevelKeys(): List<String> = hintLevelKeys

    fun getHintLevelKeysCopy(): List<String> = hintLevelKeysCopy

    private val categoryColors: MutableMap<String, Int> = object : HashMap<String, Int>() {
        init {
            put("easy", Color.parseColor("#95d44e"))
            put("normal", Color.parseColor("#75a1c4"))
            put("hard", Color.parseColor("#9C27B0"))
            put("oneword", Color.parseColor("#1F897B"))
            put("t", Color.parseColor("#2196F3"))
            put("generator", Color.parseColor("#AA2E25"))
            put("wordle", Color.parseColor("#6AAA64"))
        }
    }

    /**
     * hintLevelKeys and hintLevelKeysCopy start with the same four keys but are separate list
     * objects, so changing one does not change the other.
     */
    private val hintLevelKeys: MutableList<String> = object : ArrayList<String>() {
        init {
            add("hints_60")
            add("hints_150")
            add("hints_300")
            add("hints_900")
        }
    }
    private val hintLevelKeysCopy: MutableList<String> = object : ArrayList<String>() {
        init {
            add("hints_60")
            add("hints_150")
            add("hints_300")
            add("hints_900")
        }
    }
    private val hintAmounts: MutableMap<String, Int> = object : HashMap<String, Int>() {
        init {
            put("hints_50", 50)
            put("hints_60", 60)
            put("hints_100", 100)
            put("hints_150", 150)
            put("hints_200", 200)
            put("hints_300", 300)
            put("hints_900_1", 900)
            put("hints_900_2", 900)
        }
    }

    /**
     * Builds a 3-by-5 grid spelling "medio", "punto" and "mundo", one letter per cell, with every
     * cell pointing at the same placeholder Word; row three is all w_correct while the first two
     * rows mix in w_unused and w_used.
     */
    fun getSampleGrid(): Array<Array<Cell>> {
        val word = Word(0, 0, 0, "", "")
        val a1 = Cell(word)
        a1.letter = 'm'
        a1.state = CellState.w_correct
        val b1 = Cell(word)
        b1.letter = 'e'
        b1.state = CellState.w_unused
        val c1 = Cell(word)
        c1.letter = 'd'
        c1.state = CellState.w_used
        val d1 = Cell(word)
        d1.letter = 'i'
        d1.state = CellState.w_unused
        val e1 = Cell(word)
        e1.letter = 'o'
        e1.state = CellState.w_correct
        val row1 = arrayOf(a1, b1, c1, d1, e1)

        val a2 = Cell(word)
        a2.letter = 'p'
        a2.state = CellState.w_unused
        val b2 = Cell(word)
        b2.letter = 'u'
        b2.state = CellState.w_correct
        val c2 = Cell(word)
        c2.letter = 'n'
        c2.state = CellState.w_correct
        val d2 = Cell(word)
        d2.letter = 't'
        d2.state = CellState.w_unused
        val e2 = Cell(word)
        e2.letter = 'o'
        e2.state = CellState.w_correct
        val row2 = arrayOf(a2, b2, c2, d2, e2)

        val a3 = Cell(word)
        a3.letter = 'm'
        a3.state = CellState.w_correct
        val b3 = Cell(word)
        b3.letter = 'u'
        b3.state = CellState.w_correct
        val c3 = Cell(word)
        c3.letter = 'n'
        c3.state = CellState.w_correct
        val d3 = Cell(word)
        d3.letter = 'd'
        d3.state = CellState.w_correct
        val e3 = Cell(word)
        e3.letter = 'o'
        e3.state = CellState.w_correct
        val row3 = arrayOf(a3, b3, c3, d3, e3)

        return arrayOf(
            row1,
            row2,
            row3
        )
    }

    fun isLocked(level: Level?): Boolean {
        return false
    }

    fun isOneWordCategory(catId: String): Boolean {
        return "oneword" == catId
    }

    /**
     * Unlike isOneWordCategory, this match ignores case, so a level with category "Easy" also
     * counts.
     */
    fun isSimpleLevel(level: Level): Boolean {
        return "easy".equals(level.category, ignoreCase = true) ||
                "oneword".equals(level.category, ignoreCase = true)
    }

    /**
     * Oneword levels are ordered by their file value and all others by name, each turned into an
     * int by StringUtils.toInt with default 0, so names "2" and "10" sort as 2 before 10 rather
     * than in string order.
     */
    class LevelInfoComparator(private val categoryType: String) : Comparator<LevelInfo> {
        override fun compare(lhs: LevelInfo, rhs: LevelInfo): Int {
            val lhsValue: String?
            val rhsValue: String?
            if ("oneword" == categoryType) {
                lhsValue = lhs.file
                rhsValue = rhs.file
            } else {
                // A level with file "0" is ordered first without looking at names.
                if ("0" == lhs.file) return if ("0" == rhs.file) 0 else -1
                if ("0" == rhs.file) return 1

                lhsValue = lhs.name.orEmpty()
                rhsValue = rhs.name.orEmpty()
            }
            return StringUtils.toInt(lhsValue, 0).compareTo(StringUtils.toInt(rhsValue, 0))
        }
    }
}
