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

/**
 * Stats of the finished games, newest first: the current win streak counts back from the
 * newest game; distributions[i] is the number of wins on row i + 1.
 */
fun wordleStatsOf(games: List<com.belmelor.android.crossword.db.DbWordle>): WordleStats {
    val distributions = IntArray(6)
    var lastStreak = -1
    var run = 0
    var bestStreak = 0
    for (game in games) {
        if (game.win == 1L) {
            run++
            if (game.tries in 1L..6L) distributions[game.tries.toInt() - 1]++
        } else {
            if (lastStreak < 0) lastStreak = run
            run = 0
        }
        bestStreak = maxOf(bestStreak, run)
    }
    if (lastStreak < 0) lastStreak = run
    return WordleStats(games.size, games.count { it.win == 1L }, lastStreak, bestStreak, distributions)
}
