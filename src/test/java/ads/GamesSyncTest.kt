/*
 * Drives GamesSync against an in-memory Room database and a snapshot file in the app's files
 * directory, recording each SyncCallback outcome as a string and reading them back in arrival
 * order. Each test builds fresh preferences, database and GamesSync, and signs in through a
 * Robolectric activity when it needs to. Sync and load must fail before sign-in, a sync after
 * sign-in must write the local scores and promos into the snapshot, and loading must merge a
 * snapshot back into the scores, promos and months. An absent or unreadable snapshot must leave
 * local data as it was.
 */
package ads

import android.app.Activity
import android.os.Looper
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.billing.RemoteConfig
import com.belmelor.android.crossword.db.CrossDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import promo.PromoPrefs
import calendar.ProgressStore
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GamesSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: CrossDatabase
    private lateinit var prefs: PreferenceSettings
    private lateinit var sync: GamesSync
    /**
     * Outcomes in arrival order; awaitResult takes them from the front, so each assertion sees
     * exactly one callback.
     */
    private val results = ArrayList<String>()

    /**
     * Each callback records only its own name, so a test can tell which outcome arrived without
     * looking at any data.
     */
    private val callback = object : GamesSync.SyncCallback {
        override fun onMerged() { results.add("merged") }
        override fun onNoData() { results.add("noData") }
        override fun onFailure() { results.add("failure") }
        override fun onLoadFailed() { results.add("loadFailed") }
        override fun onSaved() { results.add("saved") }
    }

    // The stand-in keeps the snapshot named by GamesSync ("single") in the app's files dir.
    private val cloudFile get() = File(app.filesDir, "play_games/snapshot_single")

    @Before
    fun setUp() {
        // Sets the static defaultPrefs field of ProgressPrefs back to null by reflection before
        // each test, so nothing it held from an earlier test carries over.
        ProgressPrefs::class.java.getDeclaredField("defaultPrefs").apply { isAccessible = true }.set(null, null)
        prefs = PreferenceSettings(app, RemoteConfig())
        // A new in-memory database starts empty for every test; allowMainThreadQueries lets the
        // test's direct queries run on the main thread without Room rejecting them.
        db = Room.inMemoryDatabaseBuilder(app, CrossDatabase::class.java).allowMainThreadQueries().build()
        sync = GamesSync(app, GpgPrefs(app), db, prefs, PromoPrefs(app))
    }

    /**
     * Polls for up to 5 seconds, idling the main looper so callbacks posted there run, with 10 ms
     * pauses between rounds; if nothing arrived, removeAt(0) on the empty list throws and fails
     * the test.
     */
    private fun awaitResult(): String {
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return results.removeAt(0)
    }

    private fun signIn() {
        // Signs in with a freshly created activity, then idles the main looper so work posted
        // during sign-in finishes before the test goes on.
        sync.signIn(Robolectric.buildActivity(Activity::class.java).create().get())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nothingIsSavedOrLoadedBeforeSignIn() {
        // Without sign-in, a sync reports onFailure and a load reports onLoadFailed, never a
        // success.
        sync.syncWithCloud(callback)
        assertEquals("failure", awaitResult())
        sync.loadSnapshot(callback)
        assertEquals("loadFailed", awaitResult())
    }

    @Test
    fun savesAfterSignInAndMergesTheCloudSaveBack() {
        // Two local scores in category easy, stored under the ids easy_1 and easy_3.
        db.saveScore("easy_1", 500, 0, 30)
        db.saveScore("easy_3", 700, 1, 40)
        PromoPrefs(app).promos = "local"
        signIn()
        assertTrue(sync.isSignedIn())
        assertEquals("Jugador local", sync.getPlayerId())

        sync.syncWithCloud(callback)
        assertEquals("saved", awaitResult())
        // !! fails the test if the written file does not parse as a save.
        val saved = SnapshotCodec.parseSave(cloudFile.readBytes())!!
        // The category prefix is split off: easy_1 is saved under key easy as id 1 with its 500,
        // and easy_3 as id 3 with 700.
        assertEquals(setOf("1" to 500, "3" to 700), saved.solvedLevels["easy"]!!.map { it.id to it.score }.toSet())
        assertEquals("local", saved.usedPromos)

        // Another device saved a better easy_1, a worse easy_3, a new easy_2, its promos and months.
        val remote = SnapshotCodec.GameSave(
            mapOf("easy" to listOf(
                SnapshotCodec.LevelRecord("1", 900, 0, 20),
                SnapshotCodec.LevelRecord("2", 300, 2, 50),
                SnapshotCodec.LevelRecord("3", 100, 0, 10)
            )), 1L, "a,b"
        )
        // months is set after construction, and the save is then written to the same file the next
        // load reads.
        remote.months = setOf("2026-11")
        cloudFile.writeBytes(SnapshotCodec.toBytes(remote))

        sync.loadSnapshot(callback)
        assertEquals("merged", awaitResult())
        // Scores only rise; levels only in the cloud are added; promos and months come from the cloud.
        assertEquals(900, db.getLevelInfo("easy_1").realScore)
        // easy_2 exists only in the cloud save, so it is added with its 300.
        assertEquals(300, db.getLevelInfo("easy_2").realScore)
        // easy_3 keeps its local 700 over the cloud's 100, while easy_1 above rose from 500 to the
        // cloud's 900.
        assertEquals(700, db.getLevelInfo("easy_3").realScore)
        assertEquals("a,b", PromoPrefs(app).promos)
        assertEquals(setOf("2026-11"), ProgressStore.getInstance(app).load())
        // After the merge, easy_1, easy_2 and easy_3 are all stored, matching the solved count of
        // 3.
        assertEquals(3, prefs.solvedCount)
    }

    @Test
    fun anEmptyOrBrokenCloudSaveLeavesLocalDataAlone() {
        db.saveScore("hard_4", 250, 0, 60)
        signIn()
        // No snapshot file has been written yet, so the load reports onNoData.
        sync.loadSnapshot(callback)
        assertEquals("noData", awaitResult())
        // A file that does not parse reports onLoadFailed rather than onNoData.
        cloudFile.writeText("not a save")
        sync.loadSnapshot(callback)
        assertEquals("loadFailed", awaitResult())
        // hard_4 keeps its 250 and stays the only stored level after both loads.
        assertEquals(250, db.getLevelInfo("hard_4").realScore)
        assertEquals(1, db.allLevels.size)
    }
}
