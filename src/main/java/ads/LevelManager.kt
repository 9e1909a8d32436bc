/*
 * Loads and scores the crossword levels and supplies the word-puzzle data. Word lists come from
 * zipped asset files of length-prefixed encoded records, which readWordList reads through
 * readFully and unshiftText. buildProgress combines cached level data from LevelStorage with the
 * database scores to total a score and count the completed levels per category. partitionLevels,
 * applyCloudScores and starsFor set unlock state, next-level links and stars on LevelInfo objects
 * in place, so applyCloudScores should run before partitionLevels for the cloud results to affect
 * unlocking.
 */
package ads

import android.content.Context
import android.text.TextUtils
import app.billing.LevelCipher
import app.di.ToolsModule
import com.belmelor.android.crossword.core.CellState
import com.belmelor.android.crossword.core.ClueCell
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.core.WordData
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbLevel
import com.belmelor.android.crossword.db.DbWordle
import java.io.InputStream
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.zip.ZipInputStream
import org.json.JSONObject
import timber.log.Timber

object LevelManager {
    // The first char holds the word length in hex (shifted by 5); each following char is shifted by its position.
    private fun unshiftText(source: String, tempBuf: StringBuilder): String {
        // The buffer is shared across every record of a list, so it is emptied before each decode.
        tempBuf.clear()
        // For example, a first char '6' (code 54) becomes '1', so the word length is 1; 'F'
        // becomes 'A', which gives length 10.
        val len = String(charArrayOf((source[0].code - 5).toChar())).toInt(16)
        var x = 0
        while (x < len) {
            // The shift is x for positions 0 to 10 and x % 10 after that, so position 10 is
            // shifted by 10 but position 11 only by 1.
            val off = if (x > 10) x % 10 else x
            // x is incremented before indexing so that position x of the word comes from source[x
            // + 1], past the length char.
            x++
            tempBuf.append((source[x].code - off).toChar())
        }
        return tempBuf.toString()
    }

    /**
     * Caps how many incomplete levels partitionLevels unlocks when ignoreUnlock is set.
     */
    private val unlockedLimit = 3


    /**
     * Loops because a single read may return fewer bytes than asked for. It returns -1 if the
     * entry ended before any byte, otherwise the count, which is below buffer.size only when the
     * entry ended early.
     */
    private fun readFully(zis: InputStream, buffer: ByteArray): Int {
        val len = buffer.size
        var off = 0
        while (off < len) {
            val bytesRead = zis.read(buffer, off, len - off)
            if (bytesRead == -1) // End of entry
                return if (off == 0) -1 else off // Did we read anything?
            off += bytesRead
        }
        return len
    }

    // Each record in the zip entry is a length byte followed by an encoded word.
    private fun readWordList(zipFile: String, context: Context): List<String> {
        val fis = context.assets.open(zipFile)
        val zis = ZipInputStream(fis)
        // Only the first zip entry is read.
        zis.nextEntry
        val tempBuf = StringBuilder()
        val words = ArrayList<String>()
        while (true) {
            val len = zis.read()
            if (len == -1) break

            val buffer = ByteArray(len)
            val read = readFully(zis, buffer)
            if (read != -1) {
                // A truncated last record ends the list and is not decoded.
                if (read != len) {
                    break
                }
            } else {
                break
            }
            val word = unshiftText(String(buffer, Charsets.UTF_8), tempBuf).uppercase(Locale.ROOT)
            words.add(word)
        }
        zis.closeEntry()
        zis.close()

        return words
    }

    @JvmStatic
    fun buildProgress(
        ctx: Context,
        db: CrossDatabase,
        prefs: PreferenceSettings,
        gamePrefs: GpgPrefs
    ): LevelStats {
        // Keyed by full level name, so each builder below is matched by
        // Level.getFullName(category, file).
        val allLevelMap: MutableMap<String, DbLevel?> = LevelStorage.mapLevelsByName(db.allLevels)
        var score = 0
        val list = LevelCategories.getCategories()
        val categories = LinkedHashMap<String, Int>()
        for (cat in list) {
            val category = cat.id
            val levels = LevelStorage.loadLevelBuilders(category)
            var levelCount = 0
            for (builder in levels.values) {
                val levelName = builder.file
                val level = LevelStorage.loadLevelData(levelName, category, null, false)
                val dbLevel = allLevelMap[Level.getFullName(category, builder.file)]
                // A database row with a realScore counts as completed even when the cached clues
                // are not all filled in.
                val saved = if (dbLevel != null && dbLevel.realScore != null) 1 else 0
                if (level != null) {
                    val clues = level.across.asList() + level.down
                    val solved = ArrayList<WordData>()
                    for (clue in clues) {
                        if (TextUtils.equals(clue.word, clue.savedValue)) {
                            solved.add(clue)
                        }
                    }
                    // Completed levels add every clue and count toward the category total.
                    // Otherwise only the clues whose saved value matches the word score.
                    score += if (level.isSolved || clues.size == solved.size || saved != 0) {
                        levelCount++
                        clues.size
                    } else {
                        solved.size
                    }
                } else if (saved != 0) {
                    // Completed, but not cached in local storage. Just look at the assets
                    val assetLevel = LevelStorage.loadAssetLevel(levelName, category)
                    val clues = assetLevel.across.asList() + assetLevel.down
                    score += clues.size
                    levelCount++
                }
            }
            categories[category] = levelCount
        }
        if (gamePrefs.isOnline) {
            // Online, the score from createDefaults is added to the local total, and the
            // per-category counts replace its own.
            val stats = ToolsModule.createDefaults(ctx, db, prefs)
            score += stats.totalScore
            return stats.copy(totalScore = score, _categories = categories)
        } else {
            return LevelStats(totalScore = score, _categories = categories)
        }
    }

    @JvmStatic
    fun readAssetLevelJson(assetFolder: String, fileName: String): String? {
        val path = String.format("%s/%s", assetFolder, fileName)
        val json = ConnectivityUtils.readAsset(path)

        // A null or blank asset is returned unchanged and not decrypted.
        if (json == null || json.isBlank()) return json

        try {
            val decrypted = LevelCipher.decrypt(json)
            // Parsing checks that the decrypted text is JSON. If decryption or parsing throws, the
            // raw asset text is returned instead.
            JSONObject(decrypted)
            return decrypted
        } catch (e: Exception) {
            Timber.w(e, "readAssetLevelJson: failed to make json from decrypted string %s %s", assetFolder, fileName)
        }

        return json
    }

    fun partitionLevels(
        levels: List<LevelInfo>,
        watchAds: Boolean,
        ignoreUnlock: Boolean
    ): LoadLevelData {
        // Only set in the branch without ads, so the ad branch always returns -1.
        var firstUnsolved = -1
        if (!watchAds) {
            var unlocked = 0
            val prevLevels: MutableList<LevelInfo> = ArrayList()
            for (i in levels.indices) {
                val jsonLevel = levels[i]
                // A level counts as unsolved when it is under 100 percent and not solved in the
                // cloud.
                if (jsonLevel.percentage < 100 && !jsonLevel.solvedInCloud) {
                    if (firstUnsolved == -1) {
                        firstUnsolved = i
                    }
                    // unlocked counts only levels unlocked here, not ones that were already
                    // unlocked.
                    if (!jsonLevel.unlocked && (!ignoreUnlock || unlocked < unlockedLimit)) {
                        // unlock incomplete levels, at most unlockedLimit of them when ignoreUnlock is set
                        unlocked++
                        jsonLevel.unlocked = true
                    }
                    // Every level passed since the last unlocked unsolved level, including locked
                    // ones, gets this level as its next level.
                    if (jsonLevel.unlocked) {
                        for (info in prevLevels) {
                            info.nextLevel = jsonLevel
                        }
                        prevLevels.clear()
                    }
                } else {
                    // Solved levels are always unlocked.
                    jsonLevel.unlocked = true
                }
                prevLevels.add(jsonLevel)
            }
        } else {
            var unlocked = 0
            val prevLevels: MutableList<LevelInfo> = ArrayList()
            val unsolvedLevels: MutableList<LevelInfo> = ArrayList()
            for (jsonLevel in levels) {
                // Solved levels are left out of the result but still get the next unsolved level
                // as nextLevel.
                if (!(jsonLevel.percentage < 100 && !jsonLevel.solvedInCloud)) {
                    prevLevels.add(jsonLevel)
                    continue
                }
                unsolvedLevels.add(jsonLevel)
                for (info in prevLevels) {
                    info.nextLevel = jsonLevel
                }
                prevLevels.clear()

                // Here the counter also counts already-unlocked levels. With ignoreUnlock and four
                // locked unsolved levels, the first three are unlocked and the fourth stays
                // locked.
                if (!ignoreUnlock || unlocked < unlockedLimit || jsonLevel.unlocked) {
                    jsonLevel.unlocked = true
                    unlocked++
                }
                prevLevels.add(jsonLevel)
            }
            return LoadLevelData(unsolvedLevels, firstUnsolved)
        }

        return LoadLevelData(levels, firstUnsolved)
    }

    fun applyCloudScores(categoryId: String, local: List<LevelInfo>, dbScores: List<DbLevel>) {
        // If two rows share a levelName, the later one wins.
        val scored = dbScores.map { it.levelName to it }.toMap()

        for (jsonLevel in local) {
            val highScore = scored[Level.getFullName(categoryId, jsonLevel.file)]
            if (highScore != null) {
                if (highScore.realScore != null) {
                    jsonLevel.solvedInCloud = true
                    jsonLevel.stars = starsFor(highScore.realScore, jsonLevel.totalWords)
                } else if (highScore.unlocked || highScore.oldScore != null) {
                    jsonLevel.unlocked = true
                }
            }
        }
    }

    fun describeSolved(type: String, data: List<LevelInfo>): String {
        val solvedFiles = data.filter { obj: LevelInfo -> obj.isSolved }.map { obj: LevelInfo -> obj.file }
        // Gives text such as "easy: [1, 3]", listing the files of the solved levels.
        return "$type: $solvedFiles"

    }

    fun starsFor(score: Int, words: Int): Int {
        // Three stars need at least 70 points per word, two need 35. For 10 words, 700 or more
        // gives 3, 350 to 699 gives 2, and less gives 1. With 0 words, any score of zero or more
        // gives 3.
        return if (score >= (words * 100) - (words * 30)) {
            3
        } else if (score >= (words * 100) - (words * 65)) {
            2
        } else 1
    }

    /**
     * The tutorial is the first easy level: its marked words get the key highlight and letter
     * hints are free there.
     */
    @JvmStatic
    fun isTutorial(level: Level?): Boolean =
        level != null && "easy" == level.category && "1" == level.file

    fun loadWordPuzzle(context: Context, db: CrossDatabase): Pair<Set<String>, String> {
        var puzzleWord: String?
        try {
            val playable = readWordList("t.lod", context)
            // Passes half the playable count to loadUsedWords.
            val words = db.loadUsedWords(playable.size / 2)
            val used = words.map { word: DbWordle -> word.word }.toSet()
            puzzleWord = null
            if (used.size < playable.size) {
                // Picks a random playable word that is not among the used ones.
                val list = (playable.toSet() - used).toMutableList()
                Collections.shuffle(list)
                puzzleWord = list.firstOrNull()
            }
            // When no unused word is left, any playable word is picked at random.
            if (puzzleWord == null) {
                Collections.shuffle(playable)
                puzzleWord = playable.first()
            }
            val wordList = readWordList("d.lod", context).toSet()
            return Pair(wordList, puzzleWord)
        } catch (e: Exception) {
            // Any failure, including an empty list making first() throw, ends with an empty set
            // and an empty word.
            Timber.e(e, "load word")
        }
        return Pair(emptySet(), "")
    }

    fun gridToText(level: Level): String {
        val sb = StringBuffer()
        // Builds one text line per row of the grid.
        for (x in level.grid.indices) {
            for (cell in level.grid[x]) {
                // The order of checks matters: a black cell gets the black symbol even if it is a
                // ClueCell.
                if (cell == null) {
                    sb.append("\u2B1C")
                } else if (cell.state === CellState.BLACK) {
                    sb.append("\u2B1B")
                } else if (cell is ClueCell) {
                    sb.append("\uD83D\uDFE6")
                } else {
                    sb.append("\uD83D\uDFE8")
                }
            }
            sb.append('\n')
        }
        return sb.toString()
    }
}
