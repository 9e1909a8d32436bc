/*
 * Runs one round of a word-guessing game on a grid of Cell objects with six rows, each as wide as
 * word. Input arrives through onCellClicked, typeLetter and revealHint, which act only on
 * grid[currentRow] and do nothing once isGameOver is set. Submitting a row scores its cells, feeds
 * the three letter sets and moves currentRow down, and most changes end by asking the listener to
 * redraw. saveState and restoreState flatten the letters, flags and the current row's locks into a
 * Bundle and rebuild the cell colours from word on restore.
 */
package wordle

import android.os.Bundle
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.CellState
import com.belmelor.android.crossword.core.Word
import ads.PreferenceSettings
import ads.SoundPlayer
import app.billing.RemoteConfig
import timber.log.Timber

class WordleGame(
    val word: String,
    private val dictionary: Set<String>,
    private val listener: BoardListener?,
    private val config: RemoteConfig,
    private val settings: PreferenceSettings,
    private val soundPlayer: SoundPlayer?,
) {

    /**
     * Row index is the attempt number; every cell starts Normal and all cells share one empty
     * Word.
     */
    var grid: Array<Array<Cell?>> = createGrid(word)
        private set
    /**
     * Letters from scored guesses, grouped as absent, present elsewhere and in place; a letter can
     * sit in more than one set when a guess repeats it.
     */
    val badLetters = mutableSetOf<Char>()
    val normalLetters = mutableSetOf<Char>()
    val goodLetters = mutableSetOf<Char>()

    /**
     * Cell that receives the next typed letter; it is kept in the current row and shown as
     * Selected while its row-mates are Highlighted.
     */
    private var selectedCell: Cell? = null
    var isGameOver: Boolean = false
        private set
    var isSolved: Boolean = false
        private set
    var currentRow: Int = 0
        private set
    var hints: Int = 0
        private set

    private fun createGrid(word: String): Array<Array<Cell?>> {
        val length = word.length
        val grid = Array(6) { arrayOfNulls<Cell>(length) }
        val emptyWord = Word(0, 0, 0, "", "")

        for (rowCells in grid) {
            for (c in rowCells.indices) {
                rowCells[c] = Cell(emptyWord).apply {
                    state = CellState.Normal
                }
            }
        }
        return grid
    }

    /**
     * Highlighting the row first and selecting afterwards matters, because setSelectedCell
     * overrides Highlighted with Selected on the first cell.
     */
    init {
        grid.first().forEach {
            it?.state = CellState.Highlighted
        }
        setSelectedCell(grid.first().firstOrNull())

        notifyBoardChanged()
    }

    private fun notifyBoardChanged() {
        listener?.invalidate()
    }


    /**
     * Fills the selected cell with its correct letter, or, if that cell is locked, the first
     * unlocked cell after it, wrapping to the row start. The cell is then locked and
     * config.letterHintCost is taken through settings. Example: word "CRANE" with a locked
     * selection at index 2 and index 3 unlocked puts 'N' at index 3.
     */
    fun revealHint() {
        Timber.d("hintLetter")

        if (isGameOver) return

        val selected = selectedCell ?: return
        val currentRowCells = grid[currentRow]

        val pos = currentRowCells.indexOf(selected)
        var target: Cell? = selected
        if (selected.locked) {
            target = currentRowCells.drop(pos).firstOrNull { !it!!.locked }
                ?: currentRowCells.firstOrNull { !it!!.locked }
        }
        if (target == null) return

        val targetPos = currentRowCells.indexOf(target)
        target.letter = word[targetPos]
        goodLetters.add(word[targetPos])
        target.locked = true
        settings.addHints(-config.letterHintCost)
        hints += 1

        // Selection moves to the next unlocked cell to the right, otherwise to the first unlocked
        // cell in the row.
        var nextCell =
            currentRowCells.withIndex().firstOrNull { it.index > targetPos && !it.value!!.locked }?.value
        nextCell = nextCell ?: currentRowCells.firstOrNull { !it!!.locked }

        if (nextCell != null && selected != nextCell) {
            selected.state = CellState.Highlighted
            setSelectedCell(nextCell)
            soundPlayer?.play()
        } else if (nextCell == null) {
            isGameOver = true
            isSolved = true
            listener?.onGameOver(isSolved)
            soundPlayer?.play(4)
        }

        notifyBoardChanged()
    }

    fun onCellClicked(cell: Cell) {
        if (isGameOver) return
        // Clicks outside the current row, or on the already selected cell, change nothing.
        if (cell in grid[currentRow]) {
            if (cell != selectedCell) {
                selectedCell?.state = CellState.Highlighted
                setSelectedCell(cell)
                soundPlayer?.play()
                notifyBoardChanged()
            }
        }
    }

    /**
     * Control characters: '_' clears the row, '$' submits it, ' ' is backspace; any other
     * character is written as a letter.
     */
    fun typeLetter(c: Char) {
        if (isGameOver) return

        val rowCells = grid[currentRow]

        when (c) {
            '_' -> {
                // Hinted letters survive a clear because only unlocked cells are blanked.
                rowCells.filter { !it!!.locked }
                    .forEach {
                        it!!.letter = ' '
                        it.state = CellState.Highlighted
                    }
                setSelectedCell(rowCells.first { !it!!.locked })
                notifyBoardChanged()
                return
            }
            '$' -> {/* enter; handled below */
            }
            else -> {
                val isBackspace = c == ' '
                val selected = selectedCell
                var target: Cell? = null
                if (selected != null) {
                    val pos = rowCells.indexOf(selected)
                    // When the selection is locked, a backspace looks for an unlocked cell from it
                    // onward, while a letter takes the first unlocked cell before it; with 5 cells
                    // and pos 3, dropLast(2) leaves indices 0 to 2.
                    target = if (selected.locked) {
                        if (isBackspace) rowCells.drop(pos).firstOrNull { !it!!.locked }
                        else rowCells.dropLast(rowCells.size - pos)
                            .firstOrNull { !it!!.locked }
                    } else {
                        selected
                    }
                }

                if (target != null) {
                    val prevLetter = target.letter
                    target.letter = if (isBackspace) ' ' else c
                    val index = rowCells.indexOf(target)
                    var nextTarget: Cell? = null

                    if (index != -1) {
                        if (isBackspace) {
                            // Backspace on an empty cell steps back to the nearest unlocked cell
                            // on its left and clears that one too; on a filled cell it only clears
                            // it. Example: "AB___" with index 2 selected clears index 1 and
                            // selects it.
                            if ((prevLetter == ' ' || prevLetter == null) && index > 0) {
                                nextTarget = rowCells.dropLast(rowCells.size - index)
                                    .asReversed().firstOrNull { !it!!.locked }
                                nextTarget?.letter = ' '

                            }
                        } else {
                            // A letter moves the selection to the next unlocked cell on the right;
                            // on the last cell the selection stays.
                            if (index < rowCells.size - 1) {
                                nextTarget = rowCells.drop(index + 1).firstOrNull { !it!!.locked }
                            }
                        }
                    }

                    if (nextTarget != null && target != nextTarget) {
                        target.state = CellState.Highlighted
                        setSelectedCell(nextTarget)
                    }
                }

                notifyBoardChanged()
                return
            }
        }

        // c == '$' -> enter processing
        val solution = word.uppercase()
        val currentRowCells = grid[currentRow]
        // trim drops blanks at either end of the row, so such a row comes out shorter than the
        // grid width, while a blank in the middle stays as a space.
        val enteredWord = currentRowCells.joinToString("") { it?.letter?.toString() ?: "" }.trim()
        Timber.d("enteredWord ${enteredWord}")

        // too short
        if (enteredWord.length < grid.first().size) {
            Timber.d("too short")
            // true marks a row that is too short; this path returns without a redraw.
            listener?.onInvalidWord(true)
            return
        }

        // do not recognize
        if (enteredWord != solution && !dictionary.contains(enteredWord)) {
            // The solution is accepted even when the dictionary lacks it.
            listener?.onInvalidWord(false)
            notifyBoardChanged()
            return
        }

        // Letters are compared exactly, so only letters matching the upper-cased solution score.
        if (enteredWord == solution) {
            isGameOver = true
            isSolved = true
            currentRowCells.forEach {
                it!!.locked = true
                it.state = CellState.w_correct
            }
            listener?.onGameOver(isSolved)
            soundPlayer?.play(4)
        } else {
            // letters of the solution not yet matched; matched ones are blanked or removed
            var remaining = solution
            // mark letters
            currentRowCells.forEachIndexed { i, cell ->
                val letter = cell!!.letter!!
                // The first pass blanks every exact match in remaining so the second pass cannot
                // count it again. Example: solution "APPLE", guess "PAPPY": index 2 is correct and
                // remaining becomes "AP LE"; then P at 0 and A at 1 are present, while P at 3 and
                // Y are absent.
                if (solution[i] == letter) {
                    currentRowCells[i]?.state = CellState.w_correct
                    goodLetters.add(letter)
                    normalLetters.remove(letter)
                    remaining = remaining.replaceRange(i..i, " ")
                }
            }
            currentRowCells.forEachIndexed { i, cell ->
                if (cell!!.state != CellState.w_correct) {
                    val letter = currentRowCells[i]!!.letter!!
                    if (remaining.contains(letter)) {
                        currentRowCells[i]?.state = CellState.w_used
                        normalLetters.add(letter)
                        // Only this copy is used up, so a later duplicate is marked present
                        // only when the solution holds the letter once more.
                        remaining = remaining.replaceFirst(letter, ' ')
                    } else {
                        // A letter already scored correct elsewhere in this row can still land
                        // here.
                        currentRowCells[i]?.state = CellState.w_unused
                        badLetters.add(letter)
                    }
                }
            }

            // Reached only for a valid wrong guess; using the sixth row ends the game as lost and
            // leaves currentRow equal to grid.size.
            currentRow += 1

            if (currentRow > grid.size - 1) {
                isGameOver = true
                isSolved = false
                listener?.onGameOver(isSolved)
            } else {
                grid[currentRow].forEach { it?.state = CellState.Highlighted }
                setSelectedCell(grid[currentRow].firstOrNull())
            }
        }

        notifyBoardChanged()
    }

    /**
     * Helpers for saveState: each lock becomes "1" or "0" and each cell one character, with a null
     * letter written as a space.
     */
    private fun locked(cell: Cell?) = if (cell!!.locked) "1" else "0"
    private fun Array<Cell?>.toTokens(): String = this.joinToString("") { it!!.toChar() }
    private fun Cell.toChar(): String = "${this.letter ?: ' '}"


    /**
     * Cell states are not stored, only letters, flags and the current row's locks; restoreState
     * recolours rows from word.
     */
    fun saveState(outState: Bundle) {
        outState.run {
            putBoolean("solved", isSolved)
            putBoolean("gameOver", isGameOver)
            putInt("currentRow", currentRow)

            putString("goodLetters", goodLetters.joinToString(""))
            putString("normalLetters", normalLetters.joinToString(""))
            putString("badLetters", badLetters.joinToString(""))

            // After a loss currentRow equals grid.size, so there is no row whose locks could be
            // saved.
            if (currentRow < grid.size) {
                putString("locked", grid[currentRow].joinToString("") { locked(it) })
            }

            // All six rows are stored, joined by '|', including the untouched ones below the
            // current row.
            putString("grid", grid.joinToString(separator = "|") { it.toTokens() })
        }
    }

    /**
     * Expects a Bundle written by saveState for the same word; the letter sets are added to the
     * existing ones.
     */
    fun restoreState(state: Bundle) {
        isSolved = state.getBoolean("solved")
        isGameOver = state.getBoolean("gameOver")
        currentRow = state.getInt("currentRow", 0)

        goodLetters.addAll(state.getString("goodLetters")!!.toCharArray().toList())
        normalLetters.addAll(state.getString("normalLetters")!!.toCharArray().toList())
        badLetters.addAll(state.getString("badLetters")!!.toCharArray().toList())

        var locked = state.getString("locked")
        val tokens = state.getString("grid")!!.split("|")
        tokens.forEachIndexed { rowIdx, rowChars ->
            if (rowIdx <= currentRow) {
                val arr = rowChars.toCharArray()
                // As in scoring: letters of word not matched in place, each used up once present.
                var remaining = word.filterIndexed { i, ch -> ch != arr.getOrNull(i) }
                grid[rowIdx].forEachIndexed { c, cell ->
                    cell!!.letter = arr[c]
                    if (rowIdx != currentRow || isSolved) {
                        // Cell states aren't saved, so finished rows are recoloured from word:
                        // exact match, present among the remaining letters, or absent.
                        if (word[c] == arr[c]) grid[rowIdx][c]!!.state = CellState.w_correct
                        else if (remaining.contains(arr[c])) {
                            grid[rowIdx][c]!!.state = CellState.w_used
                            remaining = remaining.replaceFirst(arr[c], ' ')
                        } else grid[rowIdx][c]!!.state = CellState.w_unused
                    } else {
                        // Cells of the unfinished row become Highlighted and get their locks back
                        // only when "locked" was saved.
                        if (locked != null) {
                            grid[rowIdx][c]!!.state = CellState.Highlighted
                            if (locked.length > c) {
                                val isLocked = locked[c] == '1'
                                if (isLocked) grid[rowIdx][c]!!.locked = true
                            }
                        }
                    }
                }
            }
        }

        // The first cell is selected even if it is locked; after the game ends no cell is
        // selected.
        if (!isGameOver && currentRow < grid.size) {
            setSelectedCell(grid[currentRow].first())
        }

        notifyBoardChanged()
    }

    /**
     * The previously selected cell keeps its Selected state, so callers set it back to Highlighted
     * before calling this.
     */
    fun setSelectedCell(cell: Cell?) {
        selectedCell = cell
        cell?.state = CellState.Selected
    }
}
