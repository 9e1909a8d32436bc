/*
 * Looks up the layout_coins view under a root view and keeps both, so a missing view fails at bind
 * time and not later.
 */
package app.layout.bind;

import android.view.View;

import androidx.annotation.NonNull;

import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed reference to the hints panel of the included layout_main_coins.
 */
public final class CoinsBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View layoutCoins;

    private CoinsBinding(@NonNull View rootView, @NonNull View layoutCoins) {
        this.rootView = rootView;
        this.layoutCoins = layoutCoins;
    }

    @NonNull
    public View getRoot() {
        // Returns the view passed to bind, not layoutCoins.
        return rootView;
    }

    @NonNull
    public static CoinsBinding bind(@NonNull View rootView) {
        int id = R.id.layout_coins;
        View layoutCoins = ViewLookup.findChildViewById(rootView, id);
        if (layoutCoins == null) {
            // getResourceName gives the full resource name, so the exception names the missing
            // view rather than a raw number.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new CoinsBinding(rootView, layoutCoins);
    }
}
