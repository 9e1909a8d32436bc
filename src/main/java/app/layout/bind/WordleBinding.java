/*
 * Builds typed references for the word-guess screen: inflate creates the layout with no parent,
 * and bind resolves the grid, the loading indicator and the keyboard, in that order. A missing
 * child aborts with a NullPointerException naming its id, so the constructor only ever sees three
 * non-null views.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belmelor.android.crossword.view.GridWordleView;
import com.belmelor.android.crossword.view.WordleKeyboardView;
import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed references to the views of the activity_wordle layout.
 */
public final class WordleBinding {
    /**
     * Kept as LinearLayout so getRoot() returns that type without a cast at the call site.
     */
    private final LinearLayout rootView;
    public final GridWordleView gridWordle;
    public final View pbLoading;
    public final WordleKeyboardView keyboard;

    private WordleBinding(LinearLayout rootView, GridWordleView gridWordle, View pbLoading,
            WordleKeyboardView keyboard) {
        this.rootView = rootView;
        this.gridWordle = gridWordle;
        this.pbLoading = pbLoading;
        this.keyboard = keyboard;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WordleBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_wordle, null, false);
        return bind(root);
    }

    public static WordleBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.grid_wordle;
            GridWordleView gridWordle = ViewLookup.findChildViewById(rootView, id);
            if (gridWordle == null) {
                break missingId;
            }
            id = R.id.pb_loading;
            View pbLoading = ViewLookup.findChildViewById(rootView, id);
            if (pbLoading == null) {
                break missingId;
            }
            id = R.id.keyboard;
            WordleKeyboardView keyboard = ViewLookup.findChildViewById(rootView, id);
            if (keyboard == null) {
                break missingId;
            }
            // The root passed to bind must be a LinearLayout; any other root class makes this cast
            // throw ClassCastException, after all three children were already found.
            return new WordleBinding((LinearLayout) rootView, gridWordle, pbLoading, keyboard);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
