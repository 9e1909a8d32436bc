/*
 * Keeps typed references to every view the activity_google_games layout must contain, so callers
 * reach them through fields instead of repeated id lookups. Both inflate overloads end in bind,
 * and bind can also be called on a root inflated elsewhere; bind is the one path where every view
 * is checked. bind resolves the views one at a time in a fixed order and builds an instance only
 * if none is missing; otherwise it throws a NullPointerException naming the first absent id in
 * that order. All fields are final, so a binding keeps pointing at the same views for its whole
 * life.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

public final class GoogleGamesBinding {
    /**
     * The layout root: private, read through getRoot, and set from the cast in bind, which
     * requires the root to be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnLoad;
    @NonNull
    public final Button btnSave;
    @NonNull
    public final Button btnSignIn;
    @NonNull
    public final CheckBox cbAutoSync;
    @NonNull
    public final CardView cvAchievements;
    @NonNull
    public final CardView cvLeaderboards;
    @NonNull
    public final CardView cvSavedGames;
    @NonNull
    public final CardView cvSignIn;
    @NonNull
    public final CardView cvUser;
    @NonNull
    public final ImageView icSvgm;
    @NonNull
    public final ImageView ivAvatar;
    @NonNull
    public final LinearLayout llTitle;
    @NonNull
    public final ProgressBar pbSaveLoad;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvTitleSvgm;
    @NonNull
    public final TextView tvUserName;

    /**
     * Private so instances come only from bind, which passes only views it has already
     * null-checked; the constructor just stores them.
     */
    private GoogleGamesBinding(@NonNull LinearLayout rootView, @NonNull Button btnLoad,
            @NonNull Button btnSave, @NonNull Button btnSignIn, @NonNull CheckBox cbAutoSync,
            @NonNull CardView cvAchievements, @NonNull CardView cvLeaderboards,
            @NonNull CardView cvSavedGames, @NonNull CardView cvSignIn, @NonNull CardView cvUser,
            @NonNull ImageView icSvgm, @NonNull ImageView ivAvatar, @NonNull LinearLayout llTitle,
            @NonNull ProgressBar pbSaveLoad, @NonNull Toolbar toolbar,
            @NonNull TextView tvTitleSvgm, @NonNull TextView tvUserName) {
        this.rootView = rootView;
        this.btnLoad = btnLoad;
        this.btnSave = btnSave;
        this.btnSignIn = btnSignIn;
        this.cbAutoSync = cbAutoSync;
        this.cvAchievements = cvAchievements;
        this.cvLeaderboards = cvLeaderboards;
        this.cvSavedGames = cvSavedGames;
        this.cvSignIn = cvSignIn;
        this.cvUser = cvUser;
        this.icSvgm = icSvgm;
        this.ivAvatar = ivAvatar;
        this.llTitle = llTitle;
        this.pbSaveLoad = pbSaveLoad;
        this.toolbar = toolbar;
        this.tvTitleSvgm = tvTitleSvgm;
        this.tvUserName = tvUserName;
    }

    /**
     * Returns the view bind was given, which is the one to attach or show; the public fields were
     * all found from it.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root gets no layout parameters from a
     * container.
     */
    @NonNull
    public static GoogleGamesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GoogleGamesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here even when attaching is requested, because with true the
        // inflater would return the parent rather than the layout root that bind expects; the
        // parent is still passed so the root gets matching layout parameters.
        View root = inflater.inflate(R.layout.activity_google_games, parent, false);
        // Attaching is done by hand instead, after inflation, and parent must then be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Before each lookup, id is set to that view's id, so when a lookup returns null and control
     * breaks out of the labeled block, id still names the view that failed. For example, if
     * btn_load and btn_save are found but btn_sign_in is not, the break leaves id equal to
     * R.id.btn_sign_in, the exception names that resource, and the later views are never looked
     * up.
     */
    @NonNull
    public static GoogleGamesBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block by any route other than the final return means a required view was
        // missing; id stays definitely assigned on that route because it is set before the first
        // break.
        missingId: {
            id = R.id.btn_load;
            Button btnLoad = ViewLookup.findChildViewById(rootView, id);
            if (btnLoad == null) {
                break missingId;
            }

            id = R.id.btn_save;
            Button btnSave = ViewLookup.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.btn_sign_in;
            Button btnSignIn = ViewLookup.findChildViewById(rootView, id);
            if (btnSignIn == null) {
                break missingId;
            }

            id = R.id.cb_auto_sync;
            CheckBox cbAutoSync = ViewLookup.findChildViewById(rootView, id);
            if (cbAutoSync == null) {
                break missingId;
            }

            id = R.id.cv_achievements;
            CardView cvAchievements = ViewLookup.findChildViewById(rootView, id);
            if (cvAchievements == null) {
                break missingId;
            }

            id = R.id.cv_leaderboards;
            CardView cvLeaderboards = ViewLookup.findChildViewById(rootView, id);
            if (cvLeaderboards == null) {
                break missingId;
            }

            id = R.id.cv_saved_games;
            CardView cvSavedGames = ViewLookup.findChildViewById(rootView, id);
            if (cvSavedGames == null) {
                break missingId;
            }

            id = R.id.cv_sign_in;
            CardView cvSignIn = ViewLookup.findChildViewById(rootView, id);
            if (cvSignIn == null) {
                break missingId;
            }

            id = R.id.cv_user;
            CardView cvUser = ViewLookup.findChildViewById(rootView, id);
            if (cvUser == null) {
                break missingId;
            }

            id = R.id.ic_svgm;
            ImageView icSvgm = ViewLookup.findChildViewById(rootView, id);
            if (icSvgm == null) {
                break missingId;
            }

            id = R.id.iv_avatar;
            ImageView ivAvatar = ViewLookup.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.ll_title;
            LinearLayout llTitle = ViewLookup.findChildViewById(rootView, id);
            if (llTitle == null) {
                break missingId;
            }

            id = R.id.pb_save_load;
            ProgressBar pbSaveLoad = ViewLookup.findChildViewById(rootView, id);
            if (pbSaveLoad == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewLookup.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tv_title_svgm;
            TextView tvTitleSvgm = ViewLookup.findChildViewById(rootView, id);
            if (tvTitleSvgm == null) {
                break missingId;
            }

            id = R.id.tv_user_name;
            TextView tvUserName = ViewLookup.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the cast throws ClassCastException if the
            // root is not a LinearLayout.
            return new GoogleGamesBinding((LinearLayout) rootView, btnLoad, btnSave, btnSignIn,
                    cbAutoSync, cvAchievements, cvLeaderboards, cvSavedGames, cvSignIn, cvUser,
                    icSvgm, ivAvatar, llTitle, pbSaveLoad, toolbar, tvTitleSvgm, tvUserName);
        }
        // getResourceName turns the numeric id into its full package:type/entry name so the
        // message is readable, and it throws Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
