/*
 * Holds the player's score and solved counts; solvedByCategory returns the constructor's map
 * itself, not a copy.
 */
package ads

/**
 * Progress summary: total score and, per category id, the levels fully solved.
 */
data class LevelStats(
    val totalScore: Int,
    val solvedLevels: Int = 0,
    val solvedWords: Int = 0,
    private val _categories: Map<String, Int>
) {
    val solvedByCategory: Map<String, Int>
        get() = _categories
}
