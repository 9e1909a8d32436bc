/*
 * Keeps typed references to the views of the activity_main layout, including two nested bindings
 * built from container views and one view that some layout variants lack. Callers inflate through
 * either inflate overload or pass an existing root to bind, the single place where views are
 * resolved. bind looks the views up in a fixed order; every required view must exist, or a
 * NullPointerException names the first absent id, while pane_categories may be absent and is then
 * stored as null. Callers must null-check paneCategories before use, and every other field is
 * guaranteed present once an instance exists.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.belmelor.android.crossword.view.RoundProgressBar;
import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

public final class MainBinding {
    /**
     * Layout root, set by the FrameLayout cast in bind, so the root of activity_main must be a
     * FrameLayout in every variant.
     */
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final CardView btnGenerator;
    /**
     * btnMore and btnSettings are ImageViews while the other btn fields are CardViews, so code
     * that treats all btn fields alike must allow for both types.
     */
    @NonNull
    public final ImageView btnMore;
    @NonNull
    public final CardView btnPlayEasy;
    @NonNull
    public final CardView btnPlayHard;
    @NonNull
    public final CardView btnPlayNormal;
    @NonNull
    public final CardView btnPlayTheme;
    @NonNull
    public final CardView btnPlayVeryEasy;
    @NonNull
    public final ImageView btnSettings;
    @NonNull
    public final CardView btnWordle;
    /**
     * The iv_icon views are resolved right after the btn views, one each for easy, generator,
     * hard, normal, theme, very easy and wordle.
     */
    @NonNull
    public final ImageView ivIconEasy;
    @NonNull
    public final ImageView ivIconGenerator;
    @NonNull
    public final ImageView ivIconHard;
    @NonNull
    public final ImageView ivIconNormal;
    @NonNull
    public final ImageView ivIconTheme;
    @NonNull
    public final ImageView ivIconVeryEasy;
    @NonNull
    public final ImageView ivIconWordle;
    /**
     * Nested binding built in bind from the view with id layout_main_btn_daily; that sub-layout's
     * views are reached through it rather than through this class.
     */
    @NonNull
    public final DailyButtonBinding dailyButton;
    /**
     * Nested binding built the same way from the view with id layout_main_coins.
     */
    @NonNull
    public final CoinsBinding coins;
    @NonNull
    public final CoordinatorLayout mainContent;
    /**
     * The only nullable field: bind stores whatever the pane_categories lookup returns, including
     * null, so code that uses it must check first.
     */
    @Nullable
    public final ScrollView paneCategories;
    @NonNull
    public final LinearLayout panelContinue;
    /**
     * Held with their declared RoundProgressBar type, so callers can use that class's methods
     * without casting.
     */
    @NonNull
    public final RoundProgressBar pbEasy;
    @NonNull
    public final RoundProgressBar pbHard;
    @NonNull
    public final RoundProgressBar pbNormal;
    @NonNull
    public final RoundProgressBar pbTheme;
    @NonNull
    public final RoundProgressBar pbVeryEasy;
    @NonNull
    public final RoundProgressBar pbWordle;
    /**
     * Description texts exist for easy, hard, normal, theme and very easy, but not for generator
     * or wordle, so code that iterates over modes must not assume every mode has a description.
     */
    @NonNull
    public final TextView tvDescEasy;
    @NonNull
    public final TextView tvDescHard;
    @NonNull
    public final TextView tvDescNormal;
    @NonNull
    public final TextView tvDescTheme;
    @NonNull
    public final TextView tvDescVeryEasy;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvTitleEasy;
    @NonNull
    public final TextView tvTitleHard;
    @NonNull
    public final TextView tvTitleNormal;
    @NonNull
    public final TextView tvTitleTheme;
    @NonNull
    public final TextView tvTitleVeryEasy;

    /**
     * Private; bind is its only caller and has already checked every argument marked NonNull
     * before calling.
     */
    private MainBinding(@NonNull FrameLayout rootView, @NonNull CardView btnGenerator,
            @NonNull ImageView btnMore, @NonNull CardView btnPlayEasy,
            @NonNull CardView btnPlayHard, @NonNull CardView btnPlayNormal,
            @NonNull CardView btnPlayTheme, @NonNull CardView btnPlayVeryEasy,
            @NonNull ImageView btnSettings, @NonNull CardView btnWordle,
            @NonNull ImageView ivIconEasy, @NonNull ImageView ivIconGenerator,
            @NonNull ImageView ivIconHard, @NonNull ImageView ivIconNormal,
            @NonNull ImageView ivIconTheme, @NonNull ImageView ivIconVeryEasy,
            @NonNull ImageView ivIconWordle, @NonNull DailyButtonBinding dailyButton,
            @NonNull CoinsBinding coins, @NonNull CoordinatorLayout mainContent,
            @Nullable ScrollView paneCategories, @NonNull LinearLayout panelContinue,
            @NonNull RoundProgressBar pbEasy, @NonNull RoundProgressBar pbHard,
            @NonNull RoundProgressBar pbNormal, @NonNull RoundProgressBar pbTheme,
            @NonNull RoundProgressBar pbVeryEasy, @NonNull RoundProgressBar pbWordle,
            @NonNull TextView tvDescEasy, @NonNull TextView tvDescHard,
            @NonNull TextView tvDescNormal, @NonNull TextView tvDescTheme,
            @NonNull TextView tvDescVeryEasy, @NonNull TextView tvTitle,
            @NonNull TextView tvTitleEasy, @NonNull TextView tvTitleHard,
            @NonNull TextView tvTitleNormal, @NonNull TextView tvTitleTheme,
            @NonNull TextView tvTitleVeryEasy) {
        this.rootView = rootView;
        this.btnGenerator = btnGenerator;
        this.btnMore = btnMore;
        this.btnPlayEasy = btnPlayEasy;
        this.btnPlayHard = btnPlayHard;
        this.btnPlayNormal = btnPlayNormal;
        this.btnPlayTheme = btnPlayTheme;
        this.btnPlayVeryEasy = btnPlayVeryEasy;
        this.btnSettings = btnSettings;
        this.btnWordle = btnWordle;
        this.ivIconEasy = ivIconEasy;
        this.ivIconGenerator = ivIconGenerator;
        this.ivIconHard = ivIconHard;
        this.ivIconNormal = ivIconNormal;
        this.ivIconTheme = ivIconTheme;
        this.ivIconVeryEasy = ivIconVeryEasy;
        this.ivIconWordle = ivIconWordle;
        this.dailyButton = dailyButton;
        this.coins = coins;
        this.mainContent = mainContent;
        this.paneCategories = paneCategories;
        this.panelContinue = panelContinue;
        this.pbEasy = pbEasy;
        this.pbHard = pbHard;
        this.pbNormal = pbNormal;
        this.pbTheme = pbTheme;
        this.pbVeryEasy = pbVeryEasy;
        this.pbWordle = pbWordle;
        this.tvDescEasy = tvDescEasy;
        this.tvDescHard = tvDescHard;
        this.tvDescNormal = tvDescNormal;
        this.tvDescTheme = tvDescTheme;
        this.tvDescVeryEasy = tvDescVeryEasy;
        this.tvTitle = tvTitle;
        this.tvTitleEasy = tvTitleEasy;
        this.tvTitleHard = tvTitleHard;
        this.tvTitleNormal = tvTitleNormal;
        this.tvTitleTheme = tvTitleTheme;
        this.tvTitleVeryEasy = tvTitleVeryEasy;
    }

    /**
     * Returns the FrameLayout root that bind received; it is the view to attach or display.
     */
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is not attached and gets no layout parameters from a
     * container.
     */
    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout root itself, which bind
        // needs; with true it would return the parent. The parent still supplies layout parameters
        // for the root.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Attaching happens here instead, after inflation; attachToParent set to true requires a
        // non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves each view in a fixed order and stops at the first required one that is missing. id
     * is assigned just before each required lookup, so a break out of the labeled block leaves it
     * holding the id that failed, and the error names that view rather than a later one. Example:
     * if every view through iv_icon_wordle is found but layout_main_btn_daily is not, id equals
     * R.id.layout_main_btn_daily at the break, neither nested binding is built, and the message
     * names that resource.
     */
    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        int id;
        // Completing this block by any route other than the final return means a required view was
        // missing; id is assigned before the first break, which keeps it definitely assigned on
        // the error path.
        missingId: {
            id = R.id.btn_generator;
            CardView btnGenerator = ViewLookup.findChildViewById(rootView, id);
            if (btnGenerator == null) {
                break missingId;
            }

            id = R.id.btn_more;
            ImageView btnMore = ViewLookup.findChildViewById(rootView, id);
            if (btnMore == null) {
                break missingId;
            }

            id = R.id.btn_play_easy;
            CardView btnPlayEasy = ViewLookup.findChildViewById(rootView, id);
            if (btnPlayEasy == null) {
                break missingId;
            }

            id = R.id.btn_play_hard;
            CardView btnPlayHard = ViewLookup.findChildViewById(rootView, id);
            if (btnPlayHard == null) {
                break missingId;
            }

            id = R.id.btn_play_normal;
            CardView btnPlayNormal = ViewLookup.findChildViewById(rootView, id);
            if (btnPlayNormal == null) {
                break missingId;
            }

            id = R.id.btn_play_theme;
            CardView btnPlayTheme = ViewLookup.findChildViewById(rootView, id);
            if (btnPlayTheme == null) {
                break missingId;
            }

            id = R.id.btn_play_very_easy;
            CardView btnPlayVeryEasy = ViewLookup.findChildViewById(rootView, id);
            if (btnPlayVeryEasy == null) {
                break missingId;
            }

            id = R.id.btn_settings;
            ImageView btnSettings = ViewLookup.findChildViewById(rootView, id);
            if (btnSettings == null) {
                break missingId;
            }

            id = R.id.btn_wordle;
            CardView btnWordle = ViewLookup.findChildViewById(rootView, id);
            if (btnWordle == null) {
                break missingId;
            }

            id = R.id.iv_icon_easy;
            ImageView ivIconEasy = ViewLookup.findChildViewById(rootView, id);
            if (ivIconEasy == null) {
                break missingId;
            }

            id = R.id.iv_icon_generator;
            ImageView ivIconGenerator = ViewLookup.findChildViewById(rootView, id);
            if (ivIconGenerator == null) {
                break missingId;
            }

            id = R.id.iv_icon_hard;
            ImageView ivIconHard = ViewLookup.findChildViewById(rootView, id);
            if (ivIconHard == null) {
                break missingId;
            }

            id = R.id.iv_icon_normal;
            ImageView ivIconNormal = ViewLookup.findChildViewById(rootView, id);
            if (ivIconNormal == null) {
                break missingId;
            }

            id = R.id.iv_icon_theme;
            ImageView ivIconTheme = ViewLookup.findChildViewById(rootView, id);
            if (ivIconTheme == null) {
                break missingId;
            }

            id = R.id.iv_icon_very_easy;
            ImageView ivIconVeryEasy = ViewLookup.findChildViewById(rootView, id);
            if (ivIconVeryEasy == null) {
                break missingId;
            }

            id = R.id.iv_icon_wordle;
            ImageView ivIconWordle = ViewLookup.findChildViewById(rootView, id);
            if (ivIconWordle == null) {
                break missingId;
            }

            // The container is looked up as a plain View because only its presence is checked
            // here; the view is then handed whole to DailyButtonBinding.bind.
            id = R.id.layout_main_btn_daily;
            View layoutMainBtnDailyView = ViewLookup.findChildViewById(rootView, id);
            if (layoutMainBtnDailyView == null) {
                break missingId;
            }
            // Runs only after the null check above, so DailyButtonBinding.bind always receives a
            // non-null view; whatever it returns is stored as dailyButton.
            DailyButtonBinding dailyButton = DailyButtonBinding.bind(layoutMainBtnDailyView);

            id = R.id.layout_main_coins;
            View layoutMainCoinsView = ViewLookup.findChildViewById(rootView, id);
            if (layoutMainCoinsView == null) {
                break missingId;
            }
            // Built after the daily button binding, so if both containers were missing, the error
            // would name layout_main_btn_daily, because the break happens before this lookup.
            CoinsBinding coins = CoinsBinding.bind(layoutMainCoinsView);

            id = R.id.main_content;
            CoordinatorLayout mainContent = ViewLookup.findChildViewById(rootView, id);
            if (mainContent == null) {
                break missingId;
            }

            // Optional: not present in every layout variant
            ScrollView paneCategories = ViewLookup.findChildViewById(rootView, R.id.pane_categories);

            // The pane_categories lookup just above neither assigns id nor breaks, so a missing
            // pane leaves paneCategories null without ending binding, and id still holds
            // R.id.main_content until it is reassigned here.
            id = R.id.panel_continue;
            LinearLayout panelContinue = ViewLookup.findChildViewById(rootView, id);
            if (panelContinue == null) {
                break missingId;
            }

            id = R.id.pb_easy;
            RoundProgressBar pbEasy = ViewLookup.findChildViewById(rootView, id);
            if (pbEasy == null) {
                break missingId;
            }

            id = R.id.pb_hard;
            RoundProgressBar pbHard = ViewLookup.findChildViewById(rootView, id);
            if (pbHard == null) {
                break missingId;
            }

            id = R.id.pb_normal;
            RoundProgressBar pbNormal = ViewLookup.findChildViewById(rootView, id);
            if (pbNormal == null) {
                break missingId;
            }

            id = R.id.pb_theme;
            RoundProgressBar pbTheme = ViewLookup.findChildViewById(rootView, id);
            if (pbTheme == null) {
                break missingId;
            }

            id = R.id.pb_very_easy;
            RoundProgressBar pbVeryEasy = ViewLookup.findChildViewById(rootView, id);
            if (pbVeryEasy == null) {
                break missingId;
            }

            id = R.id.pb_wordle;
            RoundProgressBar pbWordle = ViewLookup.findChildViewById(rootView, id);
            if (pbWordle == null) {
                break missingId;
            }

            id = R.id.tv_desc_easy;
            TextView tvDescEasy = ViewLookup.findChildViewById(rootView, id);
            if (tvDescEasy == null) {
                break missingId;
            }

            id = R.id.tv_desc_hard;
            TextView tvDescHard = ViewLookup.findChildViewById(rootView, id);
            if (tvDescHard == null) {
                break missingId;
            }

            id = R.id.tv_desc_normal;
            TextView tvDescNormal = ViewLookup.findChildViewById(rootView, id);
            if (tvDescNormal == null) {
                break missingId;
            }

            id = R.id.tv_desc_theme;
            TextView tvDescTheme = ViewLookup.findChildViewById(rootView, id);
            if (tvDescTheme == null) {
                break missingId;
            }

            id = R.id.tv_desc_very_easy;
            TextView tvDescVeryEasy = ViewLookup.findChildViewById(rootView, id);
            if (tvDescVeryEasy == null) {
                break missingId;
            }

            // tv_title is resolved between the tv_desc and tv_title_ groups; lookup order decides
            // only which missing id is reported first, not what the binding contains.
            id = R.id.tv_title;
            TextView tvTitle = ViewLookup.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_title_easy;
            TextView tvTitleEasy = ViewLookup.findChildViewById(rootView, id);
            if (tvTitleEasy == null) {
                break missingId;
            }

            id = R.id.tv_title_hard;
            TextView tvTitleHard = ViewLookup.findChildViewById(rootView, id);
            if (tvTitleHard == null) {
                break missingId;
            }

            id = R.id.tv_title_normal;
            TextView tvTitleNormal = ViewLookup.findChildViewById(rootView, id);
            if (tvTitleNormal == null) {
                break missingId;
            }

            id = R.id.tv_title_theme;
            TextView tvTitleTheme = ViewLookup.findChildViewById(rootView, id);
            if (tvTitleTheme == null) {
                break missingId;
            }

            // Last lookup; once it succeeds, nothing else in bind can fail except the root cast.
            id = R.id.tv_title_very_easy;
            TextView tvTitleVeryEasy = ViewLookup.findChildViewById(rootView, id);
            if (tvTitleVeryEasy == null) {
                break missingId;
            }

            // Reached only when every required lookup succeeded; paneCategories may still be null
            // here, and the cast to FrameLayout throws ClassCastException for any other root type.
            return new MainBinding((FrameLayout) rootView, btnGenerator, btnMore, btnPlayEasy,
                    btnPlayHard, btnPlayNormal, btnPlayTheme, btnPlayVeryEasy, btnSettings,
                    btnWordle, ivIconEasy, ivIconGenerator, ivIconHard, ivIconNormal, ivIconTheme,
                    ivIconVeryEasy, ivIconWordle, dailyButton, coins, mainContent, paneCategories,
                    panelContinue, pbEasy, pbHard, pbNormal, pbTheme, pbVeryEasy, pbWordle,
                    tvDescEasy, tvDescHard, tvDescNormal, tvDescTheme, tvDescVeryEasy, tvTitle,
                    tvTitleEasy, tvTitleHard, tvTitleNormal, tvTitleTheme, tvTitleVeryEasy);
        }
        // Reached only through a break; getResourceName converts the numeric id to its
        // package:type/entry name for the message and throws Resources.NotFoundException for an
        // unknown id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
