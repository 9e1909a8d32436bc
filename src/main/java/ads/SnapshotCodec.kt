/*
 * Converts game progress between local DbLevel rows, an in-memory GameSave and UTF-8 JSON bytes
 * for syncing, and reconciles two saves. buildSave groups local rows by category, toBytes
 * serializes through toJson, and parseSave reads the bytes back. Every GameSave built on these
 * paths passes through its constructor, which renames certain figure level ids. mergeSaves keeps
 * the highest-scoring record per category and id. applyToDbLevels writes a save back onto local
 * rows, only ever raising scores and appending levels the device lacks. isSameSave compares two
 * saves by which levels, months and promo codes they contain, ignoring scores and timestamps.
 */
package ads

import com.belmelor.android.crossword.db.DbLevel
import timber.log.Timber
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Кодек снапшота игры в JSON для синхронизации.
 * Хранит «лучший результат» по уровню и умеет мержить два снапшота.
 */
object SnapshotCodec {
    /**
     * Written under the "version" key by toJson; parseSave does not read it.
     */
    private const val VERSION = 1

    /**
     * JSON key names shared by the snapshot, category and level objects; ID_KEY serves as both the
     * category id and the level id.
     */
    private const val ID_KEY = "id"
    private const val CATEGORIES_KEY = "categories"
    private const val LEVELS_KEY = "levels"
    private const val TIMESTAMP_KEY = "timestamp"
    private const val SCORE_KEY = "score"
    private const val TIME_KEY = "time"
    private const val HINTS_KEY = "hints"
    private const val PROMOS_KEY = "promos"
    private const val MONTHS_KEY = "months"

    /**
     * Solved levels grouped by category name. months is assigned after construction, by parseSave
     * and mergeSaves, so it starts empty; usedPromos may be null.
     */
    class GameSave(val solvedLevels: Map<String, List<LevelRecord>>, val timestamp: Long, val usedPromos: String?) {
        var months: Set<String> = emptySet()

        /**
         * Переименование уровней категории "figure" в имена с числовым префиксом.
         */
        private val figureNames = mapOf(
            "butterfly" to "00_butterfly",
            "tower" to "00_tower",
            "bobik" to "01_bobik",
            "whirligig" to "01_whirligig",
            "lets_drink" to "03_lets_drink",
            "mushroom" to "03_mushroom",
            "firtree" to "04_firtree",
            "crown" to "07_crown",
            "crane" to "08_crane",
            "crown" to "07_crown",
            "horse" to "06_horse",
            "key" to "05_key",
            "kangaroo" to "05_kangaroo",
            "castle" to "05_castle",
            "crane" to "08_crane",
            "rabbit" to "08_rabbit",
            "rose" to "08_rose",
            "elephant" to "09_elephant",
            "owl" to "09_owl",
            "phone" to "09_phone",
            "maelstrom" to "10_maelstrom",
            "duck" to "10_duck",
        )

        /**
         * Runs on every construction, including in parseSave and mergeSaves, so records arriving
         * by any path get prefixed figure ids. Already prefixed ids such as "00_butterfly" are not
         * keys of the map and stay as they are. It mutates the LevelRecord objects passed in, not
         * copies.
         */
        init {
            solvedLevels["figure"]?.let { list ->
                for (record in list) {
                    val newName = figureNames[record.id]
                    if (!newName.isNullOrEmpty()) {
                        record.id = newName
                    }
                }
            }
        }

    }

    /**
     * One level result; id is var so the GameSave constructor can rename it. The JSON constructor
     * throws JSONException when any of the four keys is missing or of the wrong type, which
     * parseSave catches.
     */
    class LevelRecord(var id: String, val score: Int, val hints: Int, val time: Long) {
        constructor(json: JSONObject) : this(
            json.getString(ID_KEY),
            json.getInt(SCORE_KEY),
            json.getInt(HINTS_KEY),
            json.getLong(TIME_KEY)
        )

        fun toJson(): JSONObject {
            val json = JSONObject()
            json.put(ID_KEY, id)
            json.put(SCORE_KEY, score)
            json.put(TIME_KEY, time)
            json.put(HINTS_KEY, hints)
            return json
        }
    }

    // ===== helpers =====
    private fun toLevelKeySet(save: GameSave): Set<String> {
        // Builds keys like "figure/03_mushroom". Duplicate records of the same level collapse into
        // one key, and scores, hints and time are not part of the key.
        val set = HashSet<String>()
        for ((cat, list) in save.solvedLevels) {
            for (rec in list) set.add("$cat/${rec.id}")
        }
        return set
    }

    /**
     * Unions comma-separated promo lists, trimming entries, dropping empty ones and keeping
     * first-seen order: "A, B" and "B,C" give "A,B,C". When either side is blank the other is
     * returned as is, without trimming.
     */
    private fun mergePromos(a: String?, b: String?): String? {
        if (a.isNullOrBlank()) return b
        if (b.isNullOrBlank()) return a
        val set = LinkedHashSet<String>() // сохраняем порядок
        set.addAll(a.split(',').map { it.trim() }.filter { it.isNotEmpty() })
        set.addAll(b.split(',').map { it.trim() }.filter { it.isNotEmpty() })
        return set.joinToString(",")
    }

    /**
     * Keeps the higher score per category and level id. On a tie the incoming rec replaces prev,
     * so with a then b passed by mergeSaves, b's record wins; for an equal score of 5 the hints
     * and time also come from b. The first entry is stored as a copy, a replacing one as the same
     * object.
     */
    private fun putBestLevel(
        map: HashMap<String, MutableMap<String, LevelRecord>>,
        category: String,
        rec: LevelRecord,
    ) {
        val inner = map.getOrPut(category) { HashMap() }
        val prev = inner[rec.id]
        if (prev == null) {
            inner[rec.id] = LevelRecord(rec.id, rec.score, rec.hints, rec.time)
        } else {
            inner[rec.id] = if (prev.score > rec.score) prev else rec
        }
    }

    // ===== базовые сборки =====
    private fun toJson(save: GameSave): String? {
        // Writes {version, timestamp, categories:[{id, levels:[...]}], promos, months}. A null
        // usedPromos makes org.json drop the promos key, which parseSave then reads back as an
        // empty string. Returns null only if org.json throws.
        try {
            val json = JSONObject()
            json.put("version", VERSION)
            json.put(TIMESTAMP_KEY, save.timestamp)

            val categories = JSONArray()
            for (categoryId in save.solvedLevels.keys) {
                val entry = JSONObject()
                val levels = JSONArray()
                save.solvedLevels[categoryId]?.forEach { record ->
                    levels.put(record.toJson())
                }

                entry.put(ID_KEY, categoryId)
                entry.put(LEVELS_KEY, levels)
                categories.put(entry)
            }
            json.put(CATEGORIES_KEY, categories)
            json.put(PROMOS_KEY, save.usedPromos)
            json.put(MONTHS_KEY, JSONArray(save.months))

            val s = json.toString()
            Timber.d(s)
            return s
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Level names are split at the first underscore: "figure_03_mushroom" gives category "figure"
     * and id "03_mushroom"; names without one are skipped. Categories keep the order of first
     * appearance, and the timestamp is the build time, not one taken from the rows.
     */
    fun buildSave(allLocalScores: List<DbLevel>, usedPromos: String): GameSave {
        val levels = LinkedHashMap<String, ArrayList<LevelRecord>>()
        for (dbLevel in allLocalScores) {
            // A row is skipped only when it has no score, no positive time and no old score
            // together.
            if (dbLevel.score.isNullOrEmpty() && dbLevel.time <= 0) {
                if (dbLevel.oldScore.isNullOrEmpty()) {
                    continue
                }
            }
            val levelName = dbLevel.levelName
            val i = levelName.indexOf("_")
            if (i == -1) continue
            val category = levelName.substring(0, i)
            val levelId = levelName.substring(i + 1, dbLevel.levelName.length)

            if (!levels.containsKey(category)) levels[category] = ArrayList()

            // A missing realScore is stored as 0.
            levels[category]?.add(
                LevelRecord(
                    levelId,
                    dbLevel.realScore ?: 0,
                    dbLevel.hints,
                    dbLevel.time
                )
            )
        }
        return GameSave(levels, System.currentTimeMillis(), usedPromos)
    }

    /**
     * Identity or two nulls count as equal; exactly one null does not.
     */
    fun isSameSave(a: GameSave?, b: GameSave?): Boolean {
        if (a === b) return true
        if (a == null || b == null) return false

        // 1) Уровни: сравниваем множества по ключу "category/id"
        val setA = toLevelKeySet(a)
        val setB = toLevelKeySet(b)
        // Scores, hints, times and timestamps are not compared, so a save with better scores on
        // the same levels still counts as the same.
        val levelsEqual = (setA == setB)

        // 2) Месяцы
        val monthsEqual = (a.months == b.months)

        // 3) Промокоды: null считается пустой строкой
        val promosEqual = (a.usedPromos ?: "") == (b.usedPromos ?: "")

        return levelsEqual && monthsEqual && promosEqual
    }

    /**
     * Decodes UTF-8 JSON into a GameSave. timestamp and categories are required, and any
     * JSONException, including one from a malformed level record, yields null rather than a
     * partial save; promos and months are optional.
     */
    fun parseSave(snapshot: ByteArray): GameSave? {
        val json = String(snapshot, Charsets.UTF_8)
        Timber.d(json)
        val levels = HashMap<String, List<LevelRecord>>()
        try {
            val jsonObject = JSONObject(json)
            val timestamp = jsonObject.getLong(TIMESTAMP_KEY)
            val categories = jsonObject.getJSONArray(CATEGORIES_KEY)
            for (categoryIndex in 0 until categories.length()) {
                val category = categories.getJSONObject(categoryIndex)
                val categoryName = category.getString(ID_KEY)
                val levelsArray = category.getJSONArray(LEVELS_KEY)
                val levelsList = ArrayList<LevelRecord>()
                for (levelIndex in 0 until levelsArray.length()) {
                    val level = levelsArray.getJSONObject(levelIndex)
                    levelsList.add(LevelRecord(level))
                }
                levels[categoryName] = levelsList
            }
            // optString yields an empty string when the key is absent, so promos is never null
            // here.
            val promos = jsonObject.optString(PROMOS_KEY)
            val gameSave = GameSave(levels, timestamp, promos)

            // Парсим месяцы
            val monthsArray = jsonObject.optJSONArray(MONTHS_KEY)
            // Without a months array the save keeps its empty default set; entries are stringified
            // whatever their JSON type.
            monthsArray?.let {
                val months = LinkedHashSet<String>()
                for (i in 0 until it.length()) months.add(it.get(i).toString())
                gameSave.months = months
            }

            return gameSave
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns all local rows in their order, followed by levels that exist only in the save. A
     * local score is raised to the saved one only when lower; local hints and time are never
     * overwritten.
     */
    fun applyToDbLevels(save: GameSave, dbInfos: List<DbLevel>): List<DbLevel> {
        val result = ArrayList<DbLevel>()
        val levels = save.solvedLevels

        val keyToRecord = HashMap<String, DbLevel>()
        for (category in levels.keys) {
            val records = levels[category]!!
            for (record in records) {
                // Rebuilds the local level name, the inverse of the split in buildSave: category
                // "figure" and id "03_mushroom" give "figure_03_mushroom".
                val levelKey = String.format(Locale.ENGLISH, "%s_%s", category, record.id)
                // A record with score 0 and no positive time becomes an unlocked row with no
                // score, so a level that was only opened is not given a zero score.
                if (record.score == 0 && record.time <= 0) {
                    val dbLevel = DbLevel(levelKey, null, record.hints, record.time)
                    dbLevel.unlocked = true
                    keyToRecord[levelKey] = dbLevel
                    continue
                }
                val newDbInfo = DbLevel(levelKey, record.score.toLong(), record.hints, record.time)
                keyToRecord[levelKey] = newDbInfo
            }
        }

        for (dbInfo in dbInfos) {
            val key = dbInfo.levelName
            // Matched keys are removed so that only save-only levels remain for the final addAll.
            val remote = keyToRecord.get(key)
            if (remote != null) {
                // A missing score on either side counts as 0: local null and saved 40 sets the
                // score to 40, while local 60 and saved 40 leaves 60.
                val savedScore = remote.realScore ?: 0
                val localScore = dbInfo.realScore ?: 0
                if (localScore < savedScore) {
                    dbInfo.setScore(savedScore.toLong())
                }
                keyToRecord.remove(key)
            }
            result.add(dbInfo)
        }

        // Добавим уровни, которые есть только в сохранении
        result.addAll(keyToRecord.values)

        return result
    }

    /**
     * When one side is null the other is returned as is; both null gives an empty save stamped
     * with the current time.
     */
    fun mergeSaves(a: GameSave?, b: GameSave?): GameSave {
        if (a == null) return b ?: GameSave(emptyMap(), System.currentTimeMillis(), null)
        if (b == null) return a

        val best = HashMap<String, MutableMap<String, LevelRecord>>()

        for ((cat, list) in a.solvedLevels) for (rec in list) putBestLevel(best, cat, rec)
        for ((cat, list) in b.solvedLevels) for (rec in list) putBestLevel(best, cat, rec)

        // Category order follows the HashMap, not the order of either input.
        val outLevels = LinkedHashMap<String, List<LevelRecord>>()
        best.forEach { (cat, map) -> outLevels[cat] = map.values.toList() }

        val mergedPromos = mergePromos(a.usedPromos, b.usedPromos)
        // The newer of the two timestamps is kept rather than the merge time, and months become
        // the union of both sets.
        val newer = maxOf(a.timestamp, b.timestamp)
        val out = GameSave(outLevels, newer, mergedPromos)
        out.months = (a.months + b.months).toSet()
        return out
    }

    // ===== утилиты =====
    fun toBytes(save: GameSave?): ByteArray {
        // A null save or a failed serialization gives an empty array instead of null.
        if (save == null) return ByteArray(0)
        val json = toJson(save) ?: return ByteArray(0)
        return encodeUtf8(json)
    }

    fun encodeUtf8(json: String): ByteArray {
        return json.toByteArray(Charsets.UTF_8)
    }
}
