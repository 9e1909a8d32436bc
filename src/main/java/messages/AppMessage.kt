/*
 * Immutable remote message whose fields come from JSON through fromJson.
 */
package messages

import org.json.JSONException
import org.json.JSONObject

/**
 * A message from remote config (appMessageJson), shown once per id to players whose played count
 * is at least minLevel and solved count at most maxLevel; its button may grant hints.
 */
class AppMessage(
    val id: Int,
    val title: String,
    val body: String,
    val positiveLabel: String,
    val hints: Int,
    val minLevel: Int,
    val maxLevel: Int
) {
    companion object {
        fun fromJson(json: String): AppMessage? {
            return try {
                // Only id is required: a missing id or malformed JSON throws JSONException and
                // yields null. Missing text fields become empty strings, the label becomes "OK",
                // hints and minLevel become 0, and maxLevel becomes Int.MAX_VALUE, so an absent
                // range sets no limit.
                val o = JSONObject(json)
                AppMessage(
                    o.getInt("id"),
                    o.optString("title"),
                    o.optString("body"),
                    o.optString("positiveLabel", "OK"),
                    o.optInt("hints", 0),
                    o.optInt("minLevel", 0),
                    o.optInt("maxLevel", Int.MAX_VALUE)
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
