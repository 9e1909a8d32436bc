/*
 * Binds views that are already inflated: bind takes the root holding the continue and daily
 * buttons and looks up six children in order, building the binding only when all are present.
 * There is no inflate method, so the caller owns and supplies the tree. The first absent id ends
 * the search with a NullPointerException naming it.
 */
package bindings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belmelor.android.crossword.view.LevelImageView;
import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed references to the continue and daily buttons inside activity_main's panel_continue.
 */
public final class MainButtonsBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View btnContinue;
    @NonNull
    public final LevelImageView continueLevel;
    @NonNull
    public final TextView continueName;
    @NonNull
    public final View btnDaily;
    @NonNull
    public final TextView dailyTitle;
    @NonNull
    public final TextView dailyDate;

    private MainButtonsBinding(@NonNull View rootView, @NonNull View btnContinue,
            @NonNull LevelImageView continueLevel, @NonNull TextView continueName,
            @NonNull View btnDaily, @NonNull TextView dailyTitle, @NonNull TextView dailyDate) {
        this.rootView = rootView;
        this.btnContinue = btnContinue;
        this.continueLevel = continueLevel;
        this.continueName = continueName;
        this.btnDaily = btnDaily;
        this.dailyTitle = dailyTitle;
        this.dailyDate = dailyDate;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MainButtonsBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so the value survives the break; each step stores its
        // id before the lookup.
        int id;
        missingId: {
            id = R.id.btn_continue;
            View btnContinue = ViewLookup.findChildViewById(rootView, id);
            if (btnContinue == null) {
                break missingId;
            }

            id = R.id.continue_level;
            // Assigning to LevelImageView means a view of another class under continue_level
            // throws ClassCastException here.
            LevelImageView continueLevel = ViewLookup.findChildViewById(rootView, id);
            if (continueLevel == null) {
                break missingId;
            }

            id = R.id.continue_name;
            TextView continueName = ViewLookup.findChildViewById(rootView, id);
            if (continueName == null) {
                break missingId;
            }

            id = R.id.btn_daily;
            View btnDaily = ViewLookup.findChildViewById(rootView, id);
            if (btnDaily == null) {
                break missingId;
            }

            id = R.id.daily_title;
            TextView dailyTitle = ViewLookup.findChildViewById(rootView, id);
            if (dailyTitle == null) {
                break missingId;
            }

            id = R.id.daily_date;
            TextView dailyDate = ViewLookup.findChildViewById(rootView, id);
            if (dailyDate == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed, so every @NonNull parameter is honored.
            return new MainButtonsBinding(rootView, btnContinue, continueLevel, continueName,
                    btnDaily, dailyTitle, dailyDate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // If daily_title is missing, the four lookups before it have run and the message ends in
        // that id's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
