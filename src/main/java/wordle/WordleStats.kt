package wordle

/**
 * The generated equals compares distributions by reference, since IntArray has no content
 * equality.
 */
data class WordleStats(
    val totalGames: Int,
    val wins: Int,
    val lastStreak: Int,
    val bestStreak: Int,
    val distributions: IntArray,
)
