/*
 * Creates the special-offer dialog's bindings: inflate builds the tree with the optional parent
 * and hands it to bind. bind requires btn_close, btn_offer_purchase, tv_amount and tv_message, in
 * that order. The first one missing stops the lookup and raises a NullPointerException naming its
 * id; otherwise the four views go to the private constructor.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed references to the views of the dialog_special_offer layout. btnOfferPurchase and
 * tvMessage carry no nullness annotation: callers use them both ways.
 */
public final class SpecialOfferBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View btnClose;
    public final TextView btnOfferPurchase;
    @NonNull
    public final TextView tvAmount;
    public final TextView tvMessage;

    private SpecialOfferBinding(@NonNull View rootView, View btnClose, TextView btnOfferPurchase, TextView tvAmount, TextView tvMessage) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnOfferPurchase = btnOfferPurchase;
        this.tvAmount = tvAmount;
        this.tvMessage = tvMessage;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * attachToParent true needs a non-null parent, because the root is added to it after
     * inflation; inflating with false first keeps the return value the new root.
     */
    @NonNull
    public static SpecialOfferBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_special_offer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpecialOfferBinding bind(@NonNull View rootView) {
        // Holds the id of the step in progress, so after a break it names the lookup that came
        // back null.
        int id;
        missingId: {
            id = R.id.btn_close;
            View btnClose = ViewLookup.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.btn_offer_purchase;
            TextView btnOfferPurchase = ViewLookup.findChildViewById(rootView, id);
            if (btnOfferPurchase == null) {
                break missingId;
            }
            id = R.id.tv_amount;
            TextView tvAmount = ViewLookup.findChildViewById(rootView, id);
            if (tvAmount == null) {
                break missingId;
            }
            id = R.id.tv_message;
            TextView tvMessage = ViewLookup.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }
            // Every view is non-null at this point, including the two unannotated fields, whenever
            // the binding comes from bind.
            return new SpecialOfferBinding(rootView, btnClose, btnOfferPurchase, tvAmount, tvMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // With tv_amount absent, btn_close and btn_offer_purchase are found first and the message
        // ends in the tv_amount resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
