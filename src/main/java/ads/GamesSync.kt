/*
 * Connects the game to Google Play Games: it signs the player in, holds the Play Games clients,
 * and pushes progress to leaderboards, achievements and one cloud snapshot. Both sign-in paths end
 * in onConnected, which creates the four clients, fetches the player, replays achievements queued
 * in AchievementFlags while offline, and submits scores. onSignedOut nulls the clients, so later
 * achievement and leaderboard calls do nothing and snapshot calls report failure. Cloud sync runs
 * in two directions: loadSnapshot reads the "single" snapshot and merges it into the local
 * database, while syncWithCloud builds a save from local data, merges it with what is stored, and
 * commits it only if that changes something. Database work runs on DateUtils.scheduler, and
 * results come back to the main thread before they touch clients, listeners or callbacks.
 */
package ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.ui.BaseActivity
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.db.CrossDatabase
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.google.android.gms.games.PlayersClient
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import promo.PromoPrefs
import calendar.ProgressStore

class GamesSync(
    private val context: Context,
    private val gamePrefs: GpgPrefs,
    private val database: CrossDatabase,
    private val prefs: PreferenceSettings,
    private val promoPrefs: PromoPrefs
) {
    /**
     * The clients are null until onConnected runs and again after onSignedOut, and every method
     * that uses one checks for null first.
     */
    private var achievementsClient: AchievementsClient? = null
    private var leaderboardsClient: LeaderboardsClient? = null
    private var playersClient: PlayersClient? = null
    private var snapshotsClient: SnapshotsClient? = null
    /**
     * Stays null until the first player fetch, and becomes an empty string if that fetch fails.
     */
    private var playerId: String? = null
    private var playerIconUri: Uri? = null
    /**
     * Set true only by a successful authentication result, and set false only by onAuthCheck on a
     * negative result; a failed interactive sign-in leaves it unchanged.
     */
    private var signedIn = false
    private val achievementFlags = AchievementFlags()
    /**
     * Holds the latest score refresh, so that refreshScores can dispose of a refresh still in
     * flight before it starts a new one.
     */
    private var subscription: Disposable = Disposables.empty()
    /**
     * Kept in a HashSet, so a listener registered twice is notified only once per event.
     */
    private val listeners = HashSet<SyncListener>()

    /**
     * Receives sign-out and player-id events from sign-in, player fetch and refreshSignInState.
     */
    interface SyncListener {
        fun onSignedOut()
        fun onPlayerIdChanged(id: String)
    }

    /**
     * Callbacks for the snapshot round trips: loading reports onMerged, onNoData or onLoadFailed,
     * and saving reports onSaved or onFailure.
     */
    interface SyncCallback {
        fun onMerged()
        fun onNoData()
        fun onFailure()
        fun onLoadFailed()
        fun onSaved()
    }

    // Achievements earned while no achievements client was available; unlocked on the next connection.
    private class AchievementFlags {
        var fiveDayStreak = false
        var thirtyDayStreak = false
        var hintsUser = false
        var wordleLucky = false
    }

    fun signIn(activity: Activity) {
        PlayGames.getGamesSignInClient(activity)
            .signIn()
            .addOnCompleteListener { task -> onSignInTaskDone(activity, task) }
    }

    /**
     * Only a positive result acts here; a negative one leaves the state as it is, whereas
     * onAuthCheck treats the same case as a sign-out.
     */
    private fun onSignInTaskDone(activity: Activity, task: Task<AuthenticationResult>) {
        // A cancelled or failed sign-in also completes successfully, but unauthenticated.
        if (task.isSuccessful && task.result.isAuthenticated) {
            signedIn = true
            onConnected(activity, false)
        }
    }

    /**
     * The counting achievements move only on the first solve of a level, which the code detects as
     * oldScore < 0. For example, a first solve of a non-simple level with 0 hints sends five
     * increments plus the no-hints unlock; replaying that level sends nothing.
     */
    private fun updateLevelAchievements(level: Level, hintsUsed: Long) {
        val client = achievementsClient ?: return
        if (level.oldScore < 0) {
            client.increment(context.getString(R.string.achievement_levels_10), 1)
            client.increment(context.getString(R.string.achievement_levels_25), 1)
            client.increment(context.getString(R.string.achievement_levels_50), 1)
            client.increment(context.getString(R.string.achievement_levels_100), 1)
            client.increment(context.getString(R.string.achievement_levels_expert), 1)
            if (hintsUsed == 0L && !LevelCategories.isSimpleLevel(level)) {
                client.unlock(context.getString(R.string.achievement_no_hints))
            }
        }
    }

    private fun readSnapshotBytes(bytes: ByteArray?, callback: SyncCallback?) {
        // Null or empty contents mean no cloud save exists, so the database is left untouched and
        // only onNoData is reported.
        if (bytes == null || bytes.isEmpty()) {
            callback?.onNoData()
            return
        }
        if (prefs.isSound) {
            prefs.markNotFirstPlay()
        }
        // The merge reads and writes the database, so it runs on DateUtils.scheduler, and its
        // outcome is delivered on the main thread.
        Single.fromCallable { mergeLocalAndCloud(bytes) }
            .subscribeOn(DateUtils.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> onMerged(callback, data) },
                { error -> onLoadFailed(callback, error) }
            )
    }

    private fun mergeLocalAndCloud(bytes: ByteArray): SnapshotCodec.GameSave? {
        val remote = SnapshotCodec.parseSave(bytes)
        // An unparseable cloud save leaves the database as it is; RxJava refuses the null result,
        // so onLoadFailed runs.
        if (remote != null) {
            val local = database.allLevels
            // The merged levels from applyToDbLevels are what gets written back; how cloud and
            // local scores combine is decided inside SnapshotCodec.
            val merged = SnapshotCodec.applyToDbLevels(remote, local)
            database.updateScores(merged)
            // The cloud promos replace the local promos outright; they are not merged.
            promoPrefs.promos = remote.usedPromos
        }
        return remote
    }

    private fun onMerged(callback: SyncCallback?, data: SnapshotCodec.GameSave?) {
        Timber.i("updated")
        // Adds up the sizes of all solved-level sets and can only raise the stored count. For
        // example, sets of 3 and 4 give 7, which replaces a stored 5 but leaves a stored 9 as it
        // is.
        var solvedCount = 0
        if (data != null) {
            // An empty list is not stored, so a save without months keeps the local
            // progress.
            if (data.months.isNotEmpty()) {
                ProgressStore.getInstance(context).store(data.months)
            }
            if (data.solvedLevels.isNotEmpty()) {
                for (set in data.solvedLevels.values) {
                    solvedCount += set.size
                }
                if (solvedCount > prefs.solvedCount) {
                    prefs.solvedCount = solvedCount
                }
            }
        }
        callback?.onMerged()
    }

    private fun onLoadFailed(callback: SyncCallback?, error: Throwable) {
        Timber.e(error)
        callback?.onLoadFailed()
    }

    private fun fetchPlayerInfo() {
        // Does nothing while not connected, because onConnected creates playersClient.
        val client = playersClient ?: return
        client.currentPlayer.addOnCompleteListener { task -> onPlayerLoaded(task) }
    }

    private fun onPlayerLoaded(task: Task<Player>) {
        if (task.isSuccessful) {
            val player: Player = task.result
            playerId = player.playerId
            playerIconUri = player.iconImageUri
            for (listener in listeners) {
                // Each registered listener gets the new id, with "unknown" standing in when the
                // player has no id.
                listener.onPlayerIdChanged(playerId ?: "unknown")
            }
        } else {
            Timber.e(task.exception)
            playerId = ""
        }
    }

    private fun saveLevelScore(level: Level, score: Long): Boolean {
        val fullName = level.fullName
        // Generated levels are never stored. Returning false makes onScoreSaved skip both the
        // score refresh and the cloud sync.
        if (level.isGenerated) {
            return false
        }
        // Stores the hint usage and elapsed seconds held by the level together with the score.
        database.saveScore(fullName, score, level.hintUsed, level.seconds)
        return true
    }

    private fun onScoreSaved(submitted: Boolean) {
        if (submitted) {
            refreshScores()
            syncIfEnabled()
        }
    }

    /**
     * Runs as the continuation of the open task. task.result throws if the open failed, which
     * makes the continuation task fail, so onSnapshotBytes then sees an unsuccessful task.
     */
    private fun readSnapshot(task: Task<SnapshotsClient.DataOrConflict<Snapshot>>): ByteArray? {
        val result = task.result
        val snapshot = result?.data
        if (!task.isSuccessful || snapshot == null) {
            return null
        }
        return try {
            snapshot.snapshotContents.readFully()
        } catch (e: Exception) {
            Timber.e(e, "Error while reading Snapshot.")
            null
        } finally {
            // Discarding in finally closes the snapshot after every read attempt, successful or
            // not, without writing anything to it.
            snapshotsClient?.discardAndClose(snapshot)
        }
    }

    /**
     * The catch turns any exception from the result or from readSnapshotBytes into onLoadFailed,
     * so the callback still gets an answer.
     */
    private fun onSnapshotBytes(callback: SyncCallback?, task: Task<ByteArray?>) {
        try {
            // A failed open was already reported as onLoadFailed by loadSnapshot's failure listener.
            if (!task.isSuccessful) return
            readSnapshotBytes(task.result, callback)
        } catch (e: Exception) {
            Timber.w(e)
            callback?.onLoadFailed()
        }
    }

    private fun buildSaveAndCommit(save: SnapshotCodec.GameSave, callback: SyncCallback?) {
        val client = snapshotsClient
        if (client == null) {
            callback?.onFailure()
            return
        }
        // Opens the same "single" snapshot that loadSnapshot reads and creates it if it is
        // missing, so loading and saving share one cloud save.
        client.open("single", true, 3)
            .addOnFailureListener { error -> onOpenFailed(callback, error) }
            .addOnSuccessListener { result -> onOpened(save, client, callback, result) }
    }

    private fun onOpenFailed(callback: SyncCallback?, error: Exception) {
        Timber.w(error, "Error while opening Snapshot.")
        callback?.onFailure()
    }

    private fun onOpened(
        save: SnapshotCodec.GameSave?,
        client: SnapshotsClient,
        callback: SyncCallback?,
        result: SnapshotsClient.DataOrConflict<Snapshot>
    ) {
        // data is null when the open returned a conflict rather than a snapshot, and that case is
        // reported as a failure.
        val snapshot = result.data
        if (snapshot == null) {
            callback?.onFailure()
            return
        }

        // If the stored contents cannot be read, they count as no existing save, and the merge is
        // built from the local save alone.
        val bytes = try {
            snapshot.snapshotContents.readFully()
        } catch (e: Exception) {
            Timber.w(e, "readFully failed")
            null
        }
        val existing = if (bytes != null) SnapshotCodec.parseSave(bytes) else null

        val merged = SnapshotCodec.mergeSaves(existing, save)
        // When merging adds nothing new, the snapshot is closed without writing and onSaved is
        // still reported, so callers see an unchanged save as a successful one.
        if (SnapshotCodec.isSameSave(existing, merged)) {
            client.discardAndClose(snapshot)
            callback?.onSaved()
            return
        }

        val newBytes = SnapshotCodec.toBytes(merged)
        try {
            snapshot.snapshotContents.writeBytes(newBytes)
        } catch (e: Exception) {
            Timber.e(e, "writeBytes failed")
            client.discardAndClose(snapshot)
            callback?.onFailure()
            return
        }

        // The metadata change is empty, so only the contents change on commit.
        val metadata = SnapshotMetadataChange.Builder().build()
        client.commitAndClose(snapshot, metadata)
            .addOnSuccessListener { callback?.onSaved() }
            .addOnFailureListener { error -> onCommitFailed(callback, error) }
    }

    private fun onCommitFailed(callback: SyncCallback?, error: Exception) {
        Timber.e(error, "commit failed")
        callback?.onFailure()
    }

    /**
     * Unlike onSignInTaskDone, a negative result here clears signedIn and tears down the clients
     * through onSignedOut.
     */
    private fun onAuthCheck(activity: Activity, task: Task<AuthenticationResult>) {
        if (task.isSuccessful && task.result.isAuthenticated) {
            signedIn = true
            onConnected(activity, false)
        } else {
            signedIn = false
            onSignedOut()
        }
    }

    /**
     * If a session with a known player id already exists, listeners get the id again and
     * onConnected runs with the given silent flag. With silent set and no such session, nothing
     * happens. Otherwise the SDK is asked whether the player is already authenticated, which shows
     * no sign-in UI.
     */
    fun signInSilently(activity: Activity, silent: Boolean) {
        Timber.i("signInSilently()")
        if (signedIn && StringUtils.isNotEmpty(playerId)) {
            for (listener in listeners) {
                listener.onPlayerIdChanged(playerId!!)
            }
            onConnected(activity, silent)
            return
        }
        if (silent) {
            return
        }
        val client = PlayGames.getGamesSignInClient(activity)
        client.isAuthenticated().addOnCompleteListener { task -> onAuthCheck(activity, task) }
    }

    fun setSyncEnabled(enabled: Boolean) {
        gamePrefs.isAutoSync = enabled
    }

    fun isSyncEnabled(): Boolean {
        return gamePrefs.isAutoSync
    }

    fun isSignedIn(): Boolean {
        return signedIn
    }

    fun getPlayerId(): String? {
        return playerId
    }

    fun getPlayerIconUri(): Uri? {
        return playerIconUri
    }

    fun registerListener(listener: SyncListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: SyncListener) {
        listeners.remove(listener)
    }

    fun refreshSignInState() {
        // Initializes the SDK on every call and then has three outcomes: listeners hear a
        // sign-out, the player is fetched because the id is missing, or listeners get the cached
        // id.
        PlayGamesSdk.initialize(context)
        if (!signedIn) {
            for (listener in listeners) {
                listener.onSignedOut()
            }
            return
        }
        if (!StringUtils.isNotEmpty(playerId)) {
            fetchPlayerInfo()
            return
        }
        for (listener in listeners) {
            // "-" stands in if the id turns out to be null.
            listener.onPlayerIdChanged(playerId ?: "-")
        }
    }

    fun updateScoresAndAchievements(level: Level, score: Long) {
        Timber.i("updateScoresAndAchievements")
        // The score is saved in the background, and only a stored, non-generated level goes on to
        // the leaderboard refresh and auto sync.
        Single.fromCallable { saveLevelScore(level, score) }
            .subscribeOn(DateUtils.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { shouldSync -> onScoreSaved(shouldSync) }
        // Achievements are sent right away on the calling thread, without waiting for the score
        // save above.
        updateLevelAchievements(level, level.hintUsed.toLong())
    }

    fun loadSnapshot(callback: SyncCallback?) {
        val client = snapshotsClient
        if (client == null) {
            callback?.onLoadFailed()
            return
        }
        // On a failed open, the failure listener reports onLoadFailed and the failed continuation
        // makes onSnapshotBytes return early, so the callback hears of the failure once.
        client.open("single", true, 3)
            .addOnFailureListener { error -> onLoadFailedOpen(callback, error) }
            .continueWith { task -> readSnapshot(task) }
            .addOnCompleteListener { task -> onSnapshotBytes(callback, task) }
    }

    private fun onLoadFailedOpen(callback: SyncCallback?, error: Exception) {
        Timber.e(error, "Error while opening Snapshot.")
        callback?.onLoadFailed()
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onWordleSolved() {
        Timber.i("onWordleSolved")
        // Unlike the unlock methods, this increment is not queued while offline and is lost if no
        // client exists.
        achievementsClient?.increment(context.getString(R.string.achievement_wordle_10), 1)
    }

    fun syncIfEnabled() {
        // Auto sync passes no callback, so its outcome is only logged.
        if (isSyncEnabled()) {
            syncWithCloud(null)
        }
    }

    fun syncWithCloud(callback: SyncCallback?) {
        // The month progress is loaded on the calling thread, before the switch to the background
        // scheduler.
        val months = ProgressStore.getInstance(context).load()
        Single.fromCallable { loadMergedState(months) }
            .subscribeOn(DateUtils.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> buildSaveAndCommit(data, callback) },
                { error -> onSyncFailed(callback, error) }
            )
    }

    private fun onSyncFailed(callback: SyncCallback?, error: Throwable) {
        // Errors from building the save are reported as onFailure, the same way as snapshot open
        // and commit errors.
        Timber.w(error)
        callback?.onFailure()
    }

    private fun loadMergedState(months: Set<String>): SnapshotCodec.GameSave {
        // Builds the save from the database levels and the current promos, then replaces its
        // months with the progress loaded earlier.
        val levels = database.allLevels
        val save = SnapshotCodec.buildSave(levels, promoPrefs.promos)
        save.months = months
        return save
    }

    fun showAchievements(activity: BaseActivity) {
        // Does nothing when not connected; a failed intent request is only logged.
        val client = achievementsClient ?: return
        client.getAchievementsIntent()?.addOnSuccessListener { intent ->
            startAchievementIntent(activity, intent)
        }?.addOnFailureListener { error -> Timber.e(error) }
    }

    fun showLeaderboards(activity: BaseActivity) {
        val client = leaderboardsClient ?: return
        client.getAllLeaderboardsIntent()?.addOnSuccessListener { intent ->
            startLeaderboardIntent(activity, intent)
        }?.addOnFailureListener { error -> Timber.e(error) }
    }

    private fun startAchievementIntent(activity: BaseActivity, intent: Intent?) {
        activity.startActivityForResult(intent!!, 5002)
    }

    private fun startLeaderboardIntent(activity: BaseActivity, intent: Intent?) {
        activity.startActivityForResult(intent!!, 5001)
    }

    /**
     * While offline, the unlock is remembered in achievementFlags and sent by
     * unlockStreakAchievements on the next connection; the same pattern is used for hintsUser and
     * wordleLucky.
     */
    fun unlock30DayStrike(activity: Activity) {
        val client = achievementsClient
        if (client != null) {
            client.unlock(context.getString(R.string.achievement_30_days_strike))
        } else {
            achievementFlags.thirtyDayStreak = true
        }
    }

    fun unlock5DayStrike(activity: Activity) {
        val client = achievementsClient
        if (client != null) {
            client.unlock(context.getString(R.string.achievement_5_days_strike))
        } else {
            achievementFlags.fiveDayStreak = true
        }
    }

    fun unlockHintsUser(activity: Activity) {
        val client = achievementsClient
        if (client != null) {
            client.unlock(context.getString(R.string.achievement_hints_user))
        } else {
            achievementFlags.hintsUser = true
        }
    }

    fun unlockWordleLucky() {
        Timber.i("unlockLuckyAchievement")
        val client = achievementsClient
        if (client != null) {
            client.unlock(context.getString(R.string.achievement_wordle_lucky))
        } else {
            achievementFlags.wordleLucky = true
        }
    }

    fun unlockFiftyHints(activity: Activity) {
        // This unlock is not queued while offline; instead onConnected checks the hint count again
        // each time the player connects.
        val client = achievementsClient ?: return
        if (prefs.hints >= 50) {
            client.unlock(context.getString(R.string.achievement_50_hints))
        }
    }

    /**
     * The thresholds add up: solved = 60 unlocks the 10, 25 and 50 achievements, and 300 or more
     * unlocks all five.
     */
    fun unlockLevelMilestones(solved: Int) {
        val client = achievementsClient ?: return
        if (solved >= 10) {
            client.unlock(context.getString(R.string.achievement_levels_10))
        }
        if (solved >= 25) {
            client.unlock(context.getString(R.string.achievement_levels_25))
        }
        if (solved >= 50) {
            client.unlock(context.getString(R.string.achievement_levels_50))
        }
        if (solved >= 100) {
            client.unlock(context.getString(R.string.achievement_levels_100))
        }
        if (solved >= 300) {
            client.unlock(context.getString(R.string.achievement_levels_expert))
        }
    }

    /**
     * The clients must be created first, because the calls that follow return early while the
     * clients are null. A silent connection skips the leaderboard submission.
     */
    private fun onConnected(activity: Activity, silent: Boolean) {
        Timber.i("connected to Google APIs")
        leaderboardsClient = PlayGames.getLeaderboardsClient(activity)
        achievementsClient = PlayGames.getAchievementsClient(activity)
        playersClient = PlayGames.getPlayersClient(activity)
        snapshotsClient = PlayGames.getSnapshotsClient(activity)
        fetchPlayerInfo()
        unlockStreakAchievements()
        unlockFiftyHints(activity)
        if (!silent) {
            refreshScores()
        }
    }

    /**
     * signedIn is left to the caller, which is onAuthCheck here.
     */
    private fun onSignedOut() {
        leaderboardsClient = null
        playersClient = null
        achievementsClient = null
        snapshotsClient = null
        for (listener in listeners) {
            listener.onSignedOut()
        }
    }

    private fun unlockStreakAchievements() {
        if (!signedIn) {
            return
        }
        // A flag is cleared only after its unlock has been sent, so a flag stays queued as long as
        // no client exists.
        val client = achievementsClient ?: return
        if (achievementFlags.fiveDayStreak) {
            client.unlock(context.getString(R.string.achievement_5_days_strike))
            achievementFlags.fiveDayStreak = false
        }
        if (achievementFlags.thirtyDayStreak) {
            client.unlock(context.getString(R.string.achievement_30_days_strike))
            achievementFlags.thirtyDayStreak = false
        }
        if (achievementFlags.hintsUser) {
            client.unlock(context.getString(R.string.achievement_hints_user))
            achievementFlags.hintsUser = false
        }
        if (achievementFlags.wordleLucky) {
            client.unlock(context.getString(R.string.achievement_wordle_lucky))
            achievementFlags.wordleLucky = false
        }
    }

    private fun refreshScores() {
        // Disposing of the previous refresh means only the most recently built score map is
        // submitted.
        subscription.dispose()
        subscription = Single.fromCallable { buildScoreMap() }
            .subscribeOn(DateUtils.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { scoreMap -> submitScores(scoreMap) }
    }

    // Maps leaderboard string resource ids to the score to submit.
    private fun buildScoreMap(): HashMap<Int, Long> {
        // The keys are string resource ids, which submitScores turns into leaderboard names.
        // Categories that getLeaderboardId maps to null get no entry.
        val scores = HashMap<Int, Long>()
        val totalScore = database.totalScore
        val list = LevelCategories.getCategories(null)
        scores[R.string.leaderboard_id] = totalScore
        scores[R.string.leaderboard_hints_count] = prefs.hints.toLong()
        for (category in list) {
            val categoryId = category.id
            val leaderboardId = LevelCategories.getLeaderboardId(categoryId)
            if (leaderboardId != null) {
                val categoryScore = database.getCategoryScore(categoryId)
                scores[leaderboardId] = categoryScore
            }
        }
        return scores
    }

    private fun submitScores(scoreMap: HashMap<Int, Long>) {
        val client = leaderboardsClient ?: return
        for (leaderboardId in scoreMap.keys) {
            val score = scoreMap[leaderboardId]
            // Zero or negative scores are never submitted. Each submission has its own try block,
            // so one bad resource id does not stop the rest of the map.
            if (score != null && score > 0L) {
                try {
                    val name = context.getString(leaderboardId)
                    client.submitScore(name, score)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }
}
