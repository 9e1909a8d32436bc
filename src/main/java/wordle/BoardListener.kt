/*
 * A view-side callback set; each Boolean separates a win from a loss, or a too-short guess from
 * another refusal.
 */
package wordle

/**
 * Told by WordleGame when the board changes, a guess is refused or the game ends.
 */
interface BoardListener {
    fun invalidate()
    fun onGameOver(solved: Boolean)
    fun onInvalidWord(tooShort: Boolean)
}
