/*
 * Keeps typed references to the views of the activity_play layout, whose variants differ:
 * btnPaneLeft, btnPaneRight, drawerLayout and paneTop may be null, and every other field must be
 * present. Either inflate overload ends in bind, which resolves views in a fixed order, wraps the
 * pane and optional pane_top containers in nested bindings, and throws a NullPointerException
 * naming the first missing required id. Callers must null-check the four nullable fields before
 * use.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.android.crossword.play.CluesRecyclerView;
import com.belmelor.android.crossword.view.GridWordView;
import com.belmelor.android.crossword.view.NewCustomKeyboardView;
import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

public final class PlayBinding {
    /**
     * Layout root from the FrameLayout cast in bind; the same object is also exposed as container.
     */
    @NonNull
    private final FrameLayout rootView;
    /**
     * Null when the current layout variant has no btnPaneLeft view; btnPaneRight follows the same
     * rule.
     */
    @Nullable
    public final ImageView btnPaneLeft;
    @Nullable
    public final ImageView btnPaneRight;
    @NonNull
    public final ImageView btnZoomIn;
    @NonNull
    public final ImageView btnZoomOut;
    @NonNull
    public final View content;
    /**
     * Null when the variant has no drawer_layout, so callers must not assume a drawer exists.
     */
    @Nullable
    public final DrawerLayout drawerLayout;
    @NonNull
    public final GridWordView grid;
    @NonNull
    public final NewCustomKeyboardView keyboardView;
    @NonNull
    public final CluesRecyclerView listClues;
    @NonNull
    public final RecyclerView listLeft;
    @NonNull
    public final RecyclerView listRight;
    /**
     * Always present, built by PaneBinding.bind from the required pane view.
     */
    @NonNull
    public final PaneBinding pane;
    /**
     * Null unless a pane_top view was found, in which case it wraps that view.
     */
    @Nullable
    public final PaneTopBinding paneTop;
    @NonNull
    public final ProgressBar pbLoading;
    /**
     * Not looked up by id: bind assigns the root itself here, so container and getRoot() return
     * the same FrameLayout.
     */
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final Toolbar toolbar;

    private PlayBinding(@NonNull FrameLayout rootView, @Nullable ImageView btnPaneLeft,
                        @Nullable ImageView btnPaneRight, @NonNull ImageView btnZoomIn, @NonNull ImageView btnZoomOut,
                        @NonNull View content, @Nullable DrawerLayout drawerLayout, @NonNull GridWordView grid,
                        @NonNull NewCustomKeyboardView keyboardView, @NonNull CluesRecyclerView listClues,
                        @NonNull RecyclerView listLeft, @NonNull RecyclerView listRight, @NonNull PaneBinding pane,
                        @Nullable PaneTopBinding paneTop, @NonNull ProgressBar pbLoading,
                        @NonNull FrameLayout container, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.btnPaneLeft = btnPaneLeft;
        this.btnPaneRight = btnPaneRight;
        this.btnZoomIn = btnZoomIn;
        this.btnZoomOut = btnZoomOut;
        this.content = content;
        this.drawerLayout = drawerLayout;
        this.grid = grid;
        this.keyboardView = keyboardView;
        this.listClues = listClues;
        this.listLeft = listLeft;
        this.listRight = listRight;
        this.pane = pane;
        this.paneTop = paneTop;
        this.pbLoading = pbLoading;
        this.container = container;
        this.toolbar = toolbar;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the inflater returns the layout root that bind needs rather
        // than the parent; the parent only supplies layout parameters.
        View root = inflater.inflate(R.layout.activity_play, parent, false);
        // Manual attach after inflation; parent must be non-null when this is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Required lookups set id first, so a break leaves it naming the failing view; optional
     * lookups skip that step and never break, so a missing optional view cannot end binding or
     * change the reported id. Example: if btnPaneLeft, btnPaneRight and btnZoomIn are all absent,
     * the two optional lookups just yield null and the error names R.id.btnZoomIn.
     */
    @NonNull
    public static PlayBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Optional views: not present in every layout variant
            ImageView btnPaneLeft = ViewLookup.findChildViewById(rootView, R.id.btnPaneLeft);
            ImageView btnPaneRight = ViewLookup.findChildViewById(rootView, R.id.btnPaneRight);
            // First assignment of id; it precedes the first break, which keeps id definitely
            // assigned on the error path.
            id = R.id.btnZoomIn;
            ImageView btnZoomIn = ViewLookup.findChildViewById(rootView, id);
            if (btnZoomIn == null) {
                break missingId;
            }

            id = R.id.btnZoomOut;
            ImageView btnZoomOut = ViewLookup.findChildViewById(rootView, id);
            if (btnZoomOut == null) {
                break missingId;
            }

            id = R.id.content;
            View content = ViewLookup.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            // Optional, like the pane buttons: no id assignment and no break.
            DrawerLayout drawerLayout = ViewLookup.findChildViewById(rootView, R.id.drawer_layout);

            id = R.id.grid;
            GridWordView grid = ViewLookup.findChildViewById(rootView, id);
            if (grid == null) {
                break missingId;
            }

            id = R.id.keyboardview;
            NewCustomKeyboardView keyboardView = ViewLookup.findChildViewById(rootView, id);
            if (keyboardView == null) {
                break missingId;
            }

            id = R.id.list_clues;
            CluesRecyclerView listClues = ViewLookup.findChildViewById(rootView, id);
            if (listClues == null) {
                break missingId;
            }

            id = R.id.list_left;
            RecyclerView listLeft = ViewLookup.findChildViewById(rootView, id);
            if (listLeft == null) {
                break missingId;
            }

            id = R.id.list_right;
            RecyclerView listRight = ViewLookup.findChildViewById(rootView, id);
            if (listRight == null) {
                break missingId;
            }

            id = R.id.pane;
            View pane = ViewLookup.findChildViewById(rootView, id);
            if (pane == null) {
                break missingId;
            }
            // Built only after pane passed its null check, so PaneBinding.bind never receives null
            // here.
            PaneBinding paneBinding = PaneBinding.bind(pane);

            // Starts null and is replaced only when pane_top exists, so the optional nested
            // binding is built only for variants that have it.
            PaneTopBinding paneTopBinding = null;
            View paneTopView = ViewLookup.findChildViewById(rootView, R.id.pane_top);
            if (paneTopView != null) {
                paneTopBinding = PaneTopBinding.bind(paneTopView);
            }

            id = R.id.pbLoading;
            ProgressBar pbLoading = ViewLookup.findChildViewById(rootView, id);
            if (pbLoading == null) {
                break missingId;
            }

            // The cast root doubles as container; if the root is not a FrameLayout, this throws
            // ClassCastException before the toolbar lookup.
            FrameLayout container = (FrameLayout) rootView;

            id = R.id.toolbar;
            Toolbar toolbar = ViewLookup.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when every required view was found; btnPaneLeft, btnPaneRight,
            // drawerLayout and paneTopBinding may still be null.
            return new PlayBinding((FrameLayout) rootView, btnPaneLeft, btnPaneRight, btnZoomIn,
                    btnZoomOut, content, drawerLayout, grid, keyboardView, listClues, listLeft,
                    listRight, paneBinding, paneTopBinding, pbLoading, container, toolbar);
        }
        // Reached only through a break; getResourceName turns the numeric id into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
