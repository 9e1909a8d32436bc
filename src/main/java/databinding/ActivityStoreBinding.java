/*
 * Looks up every view of the store layout once and keeps it in a final field, so callers don't
 * repeat findViewById. inflate builds the layout without a parent, casts its root to FrameLayout
 * and passes it to the private constructor. getRoot returns that root, e.g. for setContentView.
 * The four store slots are parallel sets numbered 1 to 4, each a button row with a title,
 * description and price. One offer block with its own title and info follows.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Typed references to the views of the activity_store layout (StoreActivity).
 */
public final class ActivityStoreBinding {
    /**
     * The inflated root, which getRoot also returns.
     */
    public final FrameLayout storeRoot;
    public final LinearLayout storeDialog;
    public final TextView btnClose;
    public final TextView txtSubtitle;
    public final ProgressBar progress;
    public final LinearLayout btnStore1;
    public final LinearLayout btnStore2;
    public final LinearLayout btnStore3;
    public final LinearLayout btnStore4;
    public final TextView txtTitle1;
    public final TextView txtTitle2;
    public final TextView txtTitle3;
    public final TextView txtTitle4;
    public final TextView txtDescription1;
    public final TextView txtDescription2;
    public final TextView txtDescription3;
    public final TextView txtDescription4;
    public final TextView txtPrice1;
    public final TextView txtPrice2;
    public final TextView txtPrice3;
    public final TextView txtPrice4;
    public final LinearLayout btnOffer;
    public final TextView txtOfferTitle;
    public final TextView txtOfferInfo;

    /**
     * Each lookup searches under the root. An id missing from the layout leaves its field null
     * instead of failing here.
     */
    private ActivityStoreBinding(FrameLayout root) {
        storeRoot = root;
        storeDialog = root.findViewById(R.id.store_dialog);
        btnClose = root.findViewById(R.id.btn_close);
        txtSubtitle = root.findViewById(R.id.txt_subtitle);
        progress = root.findViewById(R.id.progress);
        btnStore1 = root.findViewById(R.id.btn_store_1);
        btnStore2 = root.findViewById(R.id.btn_store_2);
        btnStore3 = root.findViewById(R.id.btn_store_3);
        btnStore4 = root.findViewById(R.id.btn_store_4);
        txtTitle1 = root.findViewById(R.id.txt_title_1);
        txtTitle2 = root.findViewById(R.id.txt_title_2);
        txtTitle3 = root.findViewById(R.id.txt_title_3);
        txtTitle4 = root.findViewById(R.id.txt_title_4);
        txtDescription1 = root.findViewById(R.id.txt_description_1);
        txtDescription2 = root.findViewById(R.id.txt_description_2);
        txtDescription3 = root.findViewById(R.id.txt_description_3);
        txtDescription4 = root.findViewById(R.id.txt_description_4);
        txtPrice1 = root.findViewById(R.id.txt_price_1);
        txtPrice2 = root.findViewById(R.id.txt_price_2);
        txtPrice3 = root.findViewById(R.id.txt_price_3);
        txtPrice4 = root.findViewById(R.id.txt_price_4);
        btnOffer = root.findViewById(R.id.btn_offer);
        txtOfferTitle = root.findViewById(R.id.txt_offer_title);
        txtOfferInfo = root.findViewById(R.id.txt_offer_info);
    }

    public FrameLayout getRoot() {
        return storeRoot;
    }

    /**
     * The root of activity_store must be a FrameLayout, or the cast throws ClassCastException.
     * With a null parent and attachToRoot false, the view comes back unattached, for the caller to
     * place.
     */
    public static ActivityStoreBinding inflate(LayoutInflater inflater) {
        return new ActivityStoreBinding((FrameLayout) inflater.inflate(R.layout.activity_store, null, false));
    }
}
