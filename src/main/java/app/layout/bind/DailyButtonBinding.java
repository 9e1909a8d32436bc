/*
 * Finds the reward container, its icon and the countdown text under a root view and keeps them.
 * bind checks them in that order and throws for the first one that is absent, so a binding always
 * holds all three.
 */
package app.layout.bind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed references to the views of the included layout_main_btn_daily (reward icon and countdown).
 */
public final class DailyButtonBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View layoutReward;
    @NonNull
    public final ImageView ivReward;
    @NonNull
    public final TextView tvTimer;

    private DailyButtonBinding(@NonNull View rootView, @NonNull View layoutReward,
            @NonNull ImageView ivReward, @NonNull TextView tvTimer) {
        this.rootView = rootView;
        this.layoutReward = layoutReward;
        this.ivReward = ivReward;
        this.tvTimer = tvTimer;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DailyButtonBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break it still holds the id that was not found;
        // only full success returns from inside the block.
        missingId: {
            id = R.id.layout_reward;
            View layoutReward = ViewLookup.findChildViewById(rootView, id);
            if (layoutReward == null) {
                break missingId;
            }

            id = R.id.iv_reward;
            // The lookup result takes the declared type, so a view of another class under this id
            // throws ClassCastException here instead of being reported as missing.
            ImageView ivReward = ViewLookup.findChildViewById(rootView, id);
            if (ivReward == null) {
                break missingId;
            }

            id = R.id.tv_timer;
            TextView tvTimer = ViewLookup.findChildViewById(rootView, id);
            if (tvTimer == null) {
                break missingId;
            }

            return new DailyButtonBinding(rootView, layoutReward, ivReward, tvTimer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
