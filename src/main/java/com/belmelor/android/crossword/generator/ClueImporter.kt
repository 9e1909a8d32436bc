/*
 * Loads word–clue pairs into the generator's clue table and keeps that table in step with two
 * sources: a zipped asset and a remotely configured removal list. The asset's first zip entry is a
 * run of records, each a length byte followed by that many bytes, which unscrambleLine turns into
 * "word - clue" text. importClues stores the parsed pairs in batches, while applyUpdate groups the
 * stored clues by word, inserts only unseen pairs through mergeClues and then deletes stored pairs
 * the asset no longer holds. applyRemoteRemovals deletes listed pairs once per remote version
 * number, remembered in the preferences. All clues are handled under the "es" language code.
 */
package com.belmelor.android.crossword.generator

import android.content.Context
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbGenClue
import app.billing.RemoteConfig
import ads.PreferenceSettings
import timber.log.Timber
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no instance state; all work is done by the companion object, called as
 * ClueImporter.importClues and the like.
 */
abstract class ClueImporter {
    companion object Loader {
        private val defaultCategory = "Other"
        private val puzzle = "puzzle"

        /**
         * Read-only access to the fixed default category name; importClues uses whatever category
         * it is given and does not fall back to this value.
         */
        val DEFAULT_CATEGORY: String
            get() = defaultCategory

        /**
         * Expects the remote value as a JSON object with an integer "v" and a string array
         * "values" whose entries read "word - clue"; a missing key throws JSONException, which is
         * logged and leaves the stored version unchanged, so the next call tries again.
         */
        fun applyRemoteRemovals(
            remoteConfig: RemoteConfig,
            prefs: PreferenceSettings,
            db: CrossDatabase
        ) {
            val excludedJson = remoteConfig.excludedClues()
            if (excludedJson != null && excludedJson.isNotEmpty()) {
                try {
                    val jobj = JSONObject(excludedJson)
                    val version = jobj.getInt("v")

                    // -- remove clue
                    val countClues = db.getCluesCount("es")
                    // Runs only when the remote version differs from the one last applied and the
                    // table already holds clues; with an empty table the version is not recorded,
                    // so the removals are applied after a later import.
                    if (prefs.excludedCluesVersion != version && countClues > 0) {
                        val values = jobj.getJSONArray("values")
                        var entry: String
                        var dbKey: String
                        var dbValue: String
                        var dbClue: DbGenClue?
                        var pos = 0
                        val posend = values.length()
                        while (pos < posend) {
                            entry = values.getString(pos)
                            pos++
                            val ipos = entry.indexOf(" - ")
                            // An entry without the separator names no clue and is skipped.
                            if (ipos < 0) continue
                            // Splits at the first separator only, so for "sol - astro - rey" the
                            // word is "sol" and the clue "astro - rey".
                            dbKey = entry.substring(0, ipos)
                            dbValue = entry.substring(ipos + 3)
                            // Entries with no matching stored pair are ignored, so a version may
                            // list pairs that are already gone.
                            dbClue = db.getGeneratorClue(dbKey, dbValue, "es")
                            if (dbClue != null) {
                                if (db.deleteGenClue(dbClue)){
                                    Timber.d("removed: %s - %s", dbClue.word, dbClue.clue)
                                }
                            }
                        }
                        // Recorded only after the whole array is processed, so an exception midway
                        // leaves the version unset and the complete list is retried next time.
                        prefs.excludedCluesVersion = version
                    }
                } catch (e: JSONException) {
                    Timber.e(e)
                }
            }
        }

        // saves clues missing from oldList; clues already stored are taken out of oldList
        private fun mergeClues(
            newList: List<DbGenClue>,
            oldList: HashMap<String, ArrayList<DbGenClue>>,
            db: CrossDatabase
        ) {
            // Each matched stored clue is struck from its word's list, so after all batches
            // oldList holds only stored clues that no new pair matched; applyUpdate deletes those.
            for (clue in newList) {
                val elist = oldList[clue.word]
                if (elist == null || elist.isEmpty()) {
                    db.saveClueForGenerator(clue)
                    Timber.d("insert clue %s", clue.clue)
                    // A word whose stored list was already emptied has its key dropped here.
                    elist?.let { oldList.remove(clue.word) }
                    continue
                }
                var exist: DbGenClue? = null
                for (item in elist) {
                    // Matching compares clue text exactly, so a reworded clue counts as new and
                    // the old wording stays in oldList for deletion.
                    if (item.clue == clue.clue) {
                        exist = item
                        break
                    }
                }
                // If the new list holds the same pair twice, the second copy finds no match and is
                // saved again.
                if (exist != null) {
                    elist.remove(exist)
                    if (elist.isEmpty()) {
                        oldList.remove(clue.word)
                    }
                } else {
                    db.saveClueForGenerator(clue)
                    Timber.d("insert clue %s", clue.clue)
                }
            }
        }

        /**
         * Rebuilds one record as "word - clue": the first character minus 5 must be a single hex
         * digit giving the word length (0 to 15), e.g. '8' gives '3', a length of 3; the next len
         * characters form the word and the rest the clue.
         */
        private fun unscrambleLine(value: String, sb: StringBuilder): String {
            // The caller's builder is reused across records, so it is cleared first; the returned
            // String does not depend on it afterwards.
            sb.setLength(0)
            // first char holds the word length in hex, shifted by 5
            val len = "${value[0]-5}".toInt(16)
            // each following char is shifted by its position
            for (i in 0 until len) {
                // Character i is lowered by i up to i = 10, then by i % 10, so i = 11 is lowered
                // by 1 and i = 20 by 0; the clue part restarts this count at 0.
                val j = if (i > 10) i%10 else i
                sb.append((value[1 + i] - j))
            }
            sb.append(" - ")
            for (i in 0 until value.length - len - 1) {
                val j = if (i > 10) i%10 else i
                sb.append((value[len + 1 + i] - j))
            }

            return sb.toString()
        }

        // reads until buffer is full or the stream ends; returns bytes read, or -1 if none
        private fun readFully(`is`: InputStream, buffer: ByteArray): Int {
            val size = buffer.size
            var actual = 0
            while (actual < size) {
                // read may return fewer bytes than asked, so it loops; a short final read returns
                // the partial count, which the callers treat as a broken record and stop on.
                val byteCount = `is`.read(buffer, actual, size - actual)
                if (byteCount == -1) {
                    return if (actual == 0) -1 else actual
                }
                actual += byteCount
            }
            return size
        }

        /**
         * Requires stored clues: with an empty table it returns before opening the asset, so a
         * first load has to go through importClues.
         */
        fun applyUpdate(context: Context, db: CrossDatabase, fileName: String) {
            val list = ArrayList<DbGenClue>()
            val listDB = HashMap<String, ArrayList<DbGenClue>>()
            val clueList = db.getAllGenClues()
            if (clueList.size == 0) return

            // Groups stored clues by word so mergeClues can look up and strike off pairs still
            // present in the asset.
            for (item in clueList) {
                var wordClues = listDB[item.word]
                if (wordClues == null) {
                    wordClues = ArrayList<DbGenClue>()
                }
                wordClues.add(item)
                listDB[item.word] = wordClues
            }

            var deserializedLine: String
            var key:String
            var value: String
            val sb = StringBuilder()
            val inputStream = context.assets.open(fileName)
            val zipInputStream = ZipInputStream(inputStream)
            // Only the first zip entry is read; the record stream starts right after it.
            zipInputStream.nextEntry
            var bytes: ByteArray
            do {
                // A single decompressed byte gives the record length, 0 to 255; -1 marks the end
                // of the entry.
                val len = zipInputStream.read()
                if (len == -1) {
                    break
                }
                bytes = ByteArray(len)
                if (len == readFully(zipInputStream, bytes)) {
                    // deserialize
                    deserializedLine = unscrambleLine(String(bytes, Charsets.UTF_8), sb)
                    // Records without the separator are skipped; the clue is taken from the text
                    // after the first separator, so any later " - " stays in it.
                    val parts = deserializedLine.split(" - ")
                    if (parts.size > 1) {
                        key = parts[0]
                        value = deserializedLine.substring(parts[0].length + 3)
                        list.add(DbGenClue(key, value, "es"))
                    }
                    // Flushes every 31 pairs to bound the pending list; mergeClues still works on
                    // the shared map across batches.
                    if (list.size > 30) {
                        mergeClues(list, listDB, db)
                        list.clear()
                    }
                } else {
                    break
                }
            } while (true)
            zipInputStream.closeEntry()
            zipInputStream.close()
            // The last partial batch has to be merged before the deletion pass, or the stored
            // pairs it matches would be deleted as stale.
            if (list.size > 0){
                mergeClues(list, listDB, db)
            }
            Timber.d("old clues keys size ${listDB.keys.size}")
            // Iterates over a copied key list because entries are removed from the map inside the
            // loop; what remains are stored pairs absent from the asset, and each is deleted.
            for (item in listDB.keys.toList()) {
                val wordClues: ArrayList<DbGenClue>? = listDB[item]
                if (wordClues == null || wordClues.isEmpty()) {
                    Timber.d("empty $item")
                } else {
                    // -- remove old clue
                    for (clue in wordClues) {
                        db.deleteGenClue(clue)
                        Timber.d("clue removed: ${clue.word} - ${clue.clue}")
                    }
                    listDB.remove(item)
                }
            }
        }

        /**
         * Reads the same record format as applyUpdate but saves every parsed pair without checking
         * here for existing ones, tagging each with the given category (null when omitted);
         * IOException from opening or reading the asset reaches the caller.
         */
        @Throws(IOException::class)
        fun importClues(context: Context, db: CrossDatabase, fileName: String, category: String? = null) {
            var deserializedLine: String
            var key:String
            var value: String
            val sb = StringBuilder()
            val inputStream = context.assets.open(fileName)
            val zipInputStream = ZipInputStream(inputStream)
            zipInputStream.nextEntry
            val list = ArrayList<DbGenClue>()
            var bytes: ByteArray
            do {
                val len = zipInputStream.read()
                if (len == -1) {
                    break
                }
                bytes = ByteArray(len)
                if (len == readFully(zipInputStream, bytes)) {
                    // deserialize
                    deserializedLine = unscrambleLine(String(bytes, Charsets.UTF_8), sb)
                    val parts = deserializedLine.split(" - ")
                    if (parts.size > 1) {
                        key = parts[0]
                        value = deserializedLine.substring(parts[0].length + 3)
                        val clue = DbGenClue(key, value, "es")
                        clue.category = category
                        list.add(clue)
                    }
                    // Saves in batches of 31 through the list call; the list is cleared only after
                    // the save returns.
                    if (list.size > 30) {
                        db.saveCluesForGenerator(list)
                        list.clear()
                    }
                } else {
                    break
                }
            } while (true)
            zipInputStream.closeEntry()
            zipInputStream.close()
            if (list.size > 0){
                db.saveCluesForGenerator(list)
            }
        }
    }
}
