/*
 * Wraps the hints dialog's view tree: inflate creates it, optionally adds it to a parent, and
 * passes it to bind. bind looks up fourteen children one by one and builds the binding only when
 * every one is found. The first absent id ends the lookup with a NullPointerException whose
 * message carries that id's resource name. All fields are final, so the references stay fixed for
 * the binding's life.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed references to the views of the dialog_hints layout (the hints dialog).
 */
public final class HintsBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final TextView hintsTotal;
    @NonNull
    public final ProgressBar timerProgress;
    @NonNull
    public final TextView timerText;
    @NonNull
    public final View timerLayout;
    @NonNull
    public final TextView btnVideo;
    @NonNull
    public final TextView btnLetter;
    @NonNull
    public final TextView btnWord;
    @NonNull
    public final View btnReveal;
    @NonNull
    public final View btnClose;
    @NonNull
    public final View btnAskFriend;
    @NonNull
    public final View btnOpenStore;
    @NonNull
    public final View cardViewBtnVideo;
    @NonNull
    public final View cardHintWord;
    @NonNull
    public final View cardAskFriend;

    private HintsBinding(@NonNull View rootView, TextView hintsTotal, ProgressBar timerProgress, TextView timerText, View timerLayout, TextView btnVideo, TextView btnLetter, TextView btnWord, View btnReveal, View btnClose, View btnAskFriend, View btnOpenStore, View cardViewBtnVideo, View cardHintWord, View cardAskFriend) {
        this.rootView = rootView;
        this.hintsTotal = hintsTotal;
        this.timerProgress = timerProgress;
        this.timerText = timerText;
        this.timerLayout = timerLayout;
        this.btnVideo = btnVideo;
        this.btnLetter = btnLetter;
        this.btnWord = btnWord;
        this.btnReveal = btnReveal;
        this.btnClose = btnClose;
        this.btnAskFriend = btnAskFriend;
        this.btnOpenStore = btnOpenStore;
        this.cardViewBtnVideo = cardViewBtnVideo;
        this.cardHintWord = cardHintWord;
        this.cardAskFriend = cardAskFriend;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true the parent must be non-null, since it receives addView; with
     * false it may be null.
     */
    @NonNull
    public static HintsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attachToParent false lets the inflater build the root's layout
        // params from that parent without adding it, and makes inflate return the new root rather
        // than the parent.
        View root = inflater.inflate(R.layout.dialog_hints, parent, false);
        if (attachToParent) {
            // Adding by hand keeps the inflated root, not the parent, as the view that bind
            // receives.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HintsBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so it survives the break: each step writes it
        // before its lookup, so after a break it holds the id that failed.
        int id;
        missingId: {
            id = R.id.tv_hints_total;
            // Each result is assigned to its declared type, so a view of another class under an id
            // throws ClassCastException at the assignment rather than in the constructor.
            TextView hintsTotal = ViewLookup.findChildViewById(rootView, id);
            if (hintsTotal == null) {
                // Leaving the block skips all later lookups and the constructor. If btn_reveal
                // were absent, the seven lookups before it would have run, id would equal
                // R.id.btn_reveal, and the message would name that id.
                break missingId;
            }
            id = R.id.timer_progress;
            ProgressBar timerProgress = ViewLookup.findChildViewById(rootView, id);
            if (timerProgress == null) {
                break missingId;
            }
            id = R.id.timer_text;
            TextView timerText = ViewLookup.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }
            id = R.id.timer_layout;
            View timerLayout = ViewLookup.findChildViewById(rootView, id);
            if (timerLayout == null) {
                break missingId;
            }
            id = R.id.btn_video;
            TextView btnVideo = ViewLookup.findChildViewById(rootView, id);
            if (btnVideo == null) {
                break missingId;
            }
            id = R.id.btn_letter;
            TextView btnLetter = ViewLookup.findChildViewById(rootView, id);
            if (btnLetter == null) {
                break missingId;
            }
            id = R.id.btn_word;
            TextView btnWord = ViewLookup.findChildViewById(rootView, id);
            if (btnWord == null) {
                break missingId;
            }
            id = R.id.btn_reveal;
            View btnReveal = ViewLookup.findChildViewById(rootView, id);
            if (btnReveal == null) {
                break missingId;
            }
            id = R.id.btn_close;
            View btnClose = ViewLookup.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.btn_ask_friend;
            View btnAskFriend = ViewLookup.findChildViewById(rootView, id);
            if (btnAskFriend == null) {
                break missingId;
            }
            id = R.id.btn_open_store;
            View btnOpenStore = ViewLookup.findChildViewById(rootView, id);
            if (btnOpenStore == null) {
                break missingId;
            }
            id = R.id.card_view_btn_video;
            View cardViewBtnVideo = ViewLookup.findChildViewById(rootView, id);
            if (cardViewBtnVideo == null) {
                break missingId;
            }
            id = R.id.card_hint_word;
            View cardHintWord = ViewLookup.findChildViewById(rootView, id);
            if (cardHintWord == null) {
                break missingId;
            }
            id = R.id.card_ask_friend;
            View cardAskFriend = ViewLookup.findChildViewById(rootView, id);
            if (cardAskFriend == null) {
                break missingId;
            }
            // Reached only when all fourteen lookups returned non-null, which is why the
            // constructor's parameters need no checks of their own.
            return new HintsBinding(rootView, hintsTotal, timerProgress, timerText, timerLayout, btnVideo, btnLetter, btnWord, btnReveal, btnClose, btnAskFriend, btnOpenStore, cardViewBtnVideo, cardHintWord, cardAskFriend);
        }
        // getResourceName gives the full resource name of the failed id for the message; it throws
        // Resources.NotFoundException instead if the id is unknown to the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
