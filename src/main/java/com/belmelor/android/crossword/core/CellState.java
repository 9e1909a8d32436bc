/*
 * Drawing states shared by crossword cells and the Wordle grid; Game moves crossword cells only
 * among Normal, Highlighted and Selected.
 */
package com.belmelor.android.crossword.core;

/**
 * How a cell is drawn: crossword cells use Normal/Highlighted/Selected (BLACK for blocked squares),
 * the Wordle grid the w_* marks.
 */
public enum CellState {
    BLACK, Normal, Highlighted, Selected, w_correct, w_used, w_unused
}
