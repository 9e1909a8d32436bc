/*
 * Builds a set of view references from an inflated generator layout: inflate creates the tree and
 * passes it to bind, which looks up ten child ids in a fixed order and hands them to the private
 * constructor. The lookup stops at once with a NullPointerException naming the first id that is
 * absent, so a binding never holds a null child. The fields are public and final, so callers read
 * the views directly and cannot swap them.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.belmelor.android.crossword.view.LevelImageView;
import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed references to the views of the activity_generator layout.
 */
public final class GeneratorBinding {
    private final View rootView;
    public final View panel;
    public final View progress;
    public final View lblClues;
    public final Spinner spinnerClueSet;
    public final View lblDifficulty;
    public final Spinner spinnerDifficulty;
    public final Spinner spinnerSize;
    public final View generateButton;
    public final View continueButton;
    public final LevelImageView lvlImageContinue;

    private GeneratorBinding(View rootView, View panel, View progress, View lblClues, Spinner spinnerClueSet,
            View lblDifficulty, Spinner spinnerDifficulty, Spinner spinnerSize, View generateButton,
            View continueButton, LevelImageView lvlImageContinue) {
        this.rootView = rootView;
        this.panel = panel;
        this.progress = progress;
        this.lblClues = lblClues;
        this.spinnerClueSet = spinnerClueSet;
        this.lblDifficulty = lblDifficulty;
        this.spinnerDifficulty = spinnerDifficulty;
        this.spinnerSize = spinnerSize;
        this.generateButton = generateButton;
        this.continueButton = continueButton;
        this.lvlImageContinue = lvlImageContinue;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The inflated tree gets no parent and is not attached; whoever receives the binding must
     * attach getRoot() itself.
     */
    public static GeneratorBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_generator, null, false));
    }

    public static GeneratorBinding bind(View rootView) {
        // Slot order is the contract with the constructor call below: slots 3, 5 and 6 are cast to
        // Spinner and slot 9 to LevelImageView, so moving an id here without moving its argument
        // there feeds a view of the wrong type into a cast.
        int[] ids = {R.id.panel, R.id.progress, R.id.lbl_clues, R.id.spinner_clue_set, R.id.lbl_difficulty,
                R.id.spinner_difficulty, R.id.spinner_size, R.id.generate_button, R.id.continue_button,
                R.id.lvl_image_continue};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewLookup.findChildViewById(rootView, ids[i]);
            // The loop stops at the first null, so with both lbl_clues and spinner_size absent
            // only lbl_clues is reported.
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // Each cast throws ClassCastException if the view under that id has another class.
        return new GeneratorBinding(rootView, views[0], views[1], views[2], (Spinner) views[3], views[4],
                (Spinner) views[5], (Spinner) views[6], views[7], views[8], (LevelImageView) views[9]);
    }
}
