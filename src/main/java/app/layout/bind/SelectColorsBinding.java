/*
 * Inflates the color-selection layout with no parent and resolves twelve children with
 * findViewById in the private constructor, the only place the fields are set. There is no separate
 * bind entry point, so a binding always owns a tree it inflated itself.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.android.crossword.view.GridWordView;
import com.elvevex.games.crosswords.spanish.R;

/**
 * Typed references to the views of R.layout.activity_select_colors.
 */
public final class SelectColorsBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final View mainLayout;
    @NonNull
    public final CompoundButton customPaneSwitch;
    @NonNull
    public final CompoundButton cellFillSwitch;
    @NonNull
    public final CompoundButton cellBorderSwitch;
    @NonNull
    public final CompoundButton cellTextSwitch;
    @NonNull
    public final View paneCustom;
    @NonNull
    public final GridWordView grid;
    @NonNull
    public final Spinner spinner;
    @NonNull
    public final RecyclerView colorList;
    @NonNull
    public final RecyclerView themeList;
    @NonNull
    public final RecyclerView bgRecycler;

    /**
     * findViewById searches the root and its descendants once; the results are not read again, so
     * views replaced later in the tree are not seen through these fields.
     */
    private SelectColorsBinding(@NonNull View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        mainLayout = rootView.findViewById(R.id.main_layout);
        // Field names differ from the ids here: the four CompoundButton fields read the switch_*
        // ids. Each view's class must match its field, because findViewById's generic result is
        // cast to the field type.
        customPaneSwitch = rootView.findViewById(R.id.switch_custom_pane);
        cellFillSwitch = rootView.findViewById(R.id.switch_cell_fill);
        cellBorderSwitch = rootView.findViewById(R.id.switch_cell_border);
        cellTextSwitch = rootView.findViewById(R.id.switch_cell_text);
        paneCustom = rootView.findViewById(R.id.pane_custom);
        grid = rootView.findViewById(R.id.grid);
        spinner = rootView.findViewById(R.id.spinner);
        colorList = rootView.findViewById(R.id.color_list);
        themeList = rootView.findViewById(R.id.theme_list);
        bgRecycler = rootView.findViewById(R.id.bg_recycler);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectColorsBinding inflate(@NonNull LayoutInflater inflater) {
        return new SelectColorsBinding(inflater.inflate(R.layout.activity_select_colors, null, false));
    }
}
