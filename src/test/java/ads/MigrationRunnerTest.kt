/*
 * Tests MigrationRunner on a fresh install and on data stored at version 22, using an in-memory
 * database and level files under the category's levels directory. A fresh install stores version
 * 31 and changes nothing else. Data at version 22 goes through every step from 22 up to 31, and
 * running again afterward changes nothing more.
 */
package ads

import android.content.Context
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.billing.RemoteConfig
import com.belmelor.android.crossword.db.CrossDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MigrationRunnerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var db: CrossDatabase
    private lateinit var prefs: PreferenceSettings

    @Before
    fun setUp() {
        // Sets ProgressPrefs' static defaultPrefs back to null before each test, so no value held
        // there from an earlier test carries over.
        ProgressPrefs::class.java.getDeclaredField("defaultPrefs").apply { isAccessible = true }.set(null, null)
        prefs = PreferenceSettings(context, RemoteConfig())
        db = Room.inMemoryDatabaseBuilder(context, CrossDatabase::class.java).allowMainThreadQueries().build()
        LevelStorage.init(context)
    }

    @After
    fun tearDown() = db.close()

    /**
     * Level files sit in the category's levels directory, named by level, e.g. 56.json for normal
     * level 56.
     */
    private fun levelFile(category: String, name: String) = File(LevelCategories.getLevelsDir(category, context), "$name.json")

    @Test
    fun freshInstallStoresTheLatestVersionAndRunsNoStep() {
        // A score of 10 already stored under normal_56.
        db.saveScore("normal_56", 10, 0, 5)
        MigrationRunner(context, prefs, db).runMigrations()
        // No version was stored, so the latest, 31, is written; -1 is only the default passed to
        // getVersion.
        assertEquals(31, ProgressPrefs.getVersion(-1))
        // A fresh install counts as a first play and leaves the custom theme off.
        assertTrue(prefs.isFirstPlay)
        assertFalse(prefs.isCustomTheme)
        // normal_56 still holds 10, so no swap step ran.
        assertEquals(10, db.getLevelInfo("normal_56").realScore)
    }

    @Test
    fun olderDataRunsTheStepsFromItsVersionOn() {
        // Marks the data as stored at version 22, so the steps from 22 on run.
        ProgressPrefs.setVersion(22)
        db.saveScore("normal_56", 10, 0, 5)
        db.saveScore("normal_80", 20, 1, 7)
        // mkdirs creates the levels directory before the first file is written, and the second
        // file reuses it.
        levelFile("normal", "56").apply { parentFile!!.mkdirs(); writeText("""{"name":"56","percentage":56}""") }
        levelFile("normal", "80").writeText("""{"name":"80","percentage":80}""")

        MigrationRunner(context, prefs, db).runMigrations()

        // Step 22 turns the custom theme on; step 23 swaps the level pairs, files and scores.
        assertTrue(prefs.isCustomTheme)
        // The scores of 10 and 20 trade places between normal_56 and normal_80.
        assertEquals(20, db.getLevelInfo("normal_56").realScore)
        assertEquals(10, db.getLevelInfo("normal_80").realScore)
        // Each moved file also gets its new name inside.
        assertEquals("""{"name":"56","percentage":80}""", levelFile("normal", "56").readText())
        assertEquals("""{"name":"80","percentage":56}""", levelFile("normal", "80").readText())
        // No row is left under the combined id normal_56_80.
        assertNull(db.getLevelInfo("normal_56_80"))
        assertEquals(31, ProgressPrefs.getVersion(-1))
        // Upgraded data does not count as a first play.
        assertFalse(prefs.isFirstPlay)

        // Upgraded data is left alone on the next start.
        MigrationRunner(context, prefs, db).runMigrations()
        // The stored version is already 31, so step 23 does not run again, and normal_56 keeps 20
        // instead of swapping back to 10.
        assertEquals(20, db.getLevelInfo("normal_56").realScore)
    }
}
