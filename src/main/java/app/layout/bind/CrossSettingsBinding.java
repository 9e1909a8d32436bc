/*
 * Inflates the cross settings screen and looks up six pairs of a row and its switch, one pair per
 * flag, keeping them as final fields. inflate is the only way to build a binding, and the layout
 * root must be a LinearLayout or the cast fails.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Typed references to the views of R.layout.activity_cross_settings: a row and its switch per flag.
 */
public final class CrossSettingsBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View rowSelectFirstEmptyCell;
    @NonNull
    public final SwitchCompat switchSelectFirstEmptyCell;
    @NonNull
    public final View rowJumpToFirstEmptyInWordEnd;
    @NonNull
    public final SwitchCompat switchJumpToFirstEmptyInWordEnd;
    @NonNull
    public final View rowLockSolvedWords;
    @NonNull
    public final SwitchCompat switchLockSolvedWords;
    @NonNull
    public final View rowSkipFilledSquares;
    @NonNull
    public final SwitchCompat switchSkipFilledSquares;
    @NonNull
    public final View rowJumpToNextWordAtTheEnd;
    @NonNull
    public final SwitchCompat switchJumpToNextWordAtTheEnd;
    @NonNull
    public final View rowClearBadWord;
    @NonNull
    public final SwitchCompat switchClearBadWord;

    private CrossSettingsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById searches the root and all its descendants, so the rows and switches may sit
        // at any depth of the layout.
        rowSelectFirstEmptyCell = rootView.findViewById(R.id.row_select_first_empty_cell);
        switchSelectFirstEmptyCell = rootView.findViewById(R.id.switch_select_first_empty_cell);
        rowJumpToFirstEmptyInWordEnd = rootView.findViewById(R.id.row_jump_to_first_empty_in_word_end);
        switchJumpToFirstEmptyInWordEnd = rootView.findViewById(R.id.switch_jump_to_first_empty_in_word_end);
        rowLockSolvedWords = rootView.findViewById(R.id.row_lock_solved_words);
        switchLockSolvedWords = rootView.findViewById(R.id.switch_lock_solved_words);
        rowSkipFilledSquares = rootView.findViewById(R.id.row_skip_filled_squares);
        switchSkipFilledSquares = rootView.findViewById(R.id.switch_skip_filled_squares);
        rowJumpToNextWordAtTheEnd = rootView.findViewById(R.id.row_jump_to_next_word_at_the_end);
        switchJumpToNextWordAtTheEnd = rootView.findViewById(R.id.switch_jump_to_next_word_at_the_end);
        rowClearBadWord = rootView.findViewById(R.id.row_clear_bad_word);
        // The fields are final and set once here, so a binding always refers to the view tree it
        // was inflated with; inflating again means a new binding.
        switchClearBadWord = rootView.findViewById(R.id.switch_clear_bad_word);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CrossSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with a null parent leaves the root unattached and ignores its layout_
        // attributes, so the caller supplies layout params when it adds the root, for example
        // through setContentView.
        return new CrossSettingsBinding((LinearLayout) inflater.inflate(R.layout.activity_cross_settings, null, false));
    }
}
