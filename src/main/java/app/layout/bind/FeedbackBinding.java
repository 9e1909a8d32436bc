/*
 * Binds the clue report dialog's eight views: a suggestion group, three reason buttons, the clue
 * text, a free-text answer field, and submit and cancel buttons. inflate and bind follow the same
 * path as the other bindings, with bind looking ids up in a fixed order and throwing for the first
 * one that is absent.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed references to the views of the dialog_feedback layout (report a clue). rbWrongClue is
 * the rb_bad_clue button.
 */
public final class FeedbackBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View suggestionGroup;
    @NonNull
    public final RadioButton rbOther;
    @NonNull
    public final RadioButton rbWrongClue;
    @NonNull
    public final RadioButton rbTooDifficult;
    @NonNull
    public final TextView clueText;
    @NonNull
    public final EditText customAnswer;
    @NonNull
    public final View btnSubmit;
    @NonNull
    public final View btnCancel;

    private FeedbackBinding(@NonNull View rootView, View suggestionGroup, RadioButton rbOther, RadioButton rbWrongClue, RadioButton rbTooDifficult, TextView clueText, EditText customAnswer, View btnSubmit, View btnCancel) {
        this.rootView = rootView;
        this.suggestionGroup = suggestionGroup;
        this.rbOther = rbOther;
        this.rbWrongClue = rbWrongClue;
        this.rbTooDifficult = rbTooDifficult;
        this.clueText = clueText;
        this.customAnswer = customAnswer;
        this.btnSubmit = btnSubmit;
        this.btnCancel = btnCancel;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against the parent gives the root layout params from the parent's type even
        // when the root is not attached.
        View root = inflater.inflate(R.layout.dialog_feedback, parent, false);
        if (attachToParent) {
            // This branch needs a non-null parent; with a null one it throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedbackBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order. For example, if both rb_other and clue_text are absent, the
        // exception names rb_other.
        missingId: {
            id = R.id.suggestion_group;
            View suggestionGroup = ViewLookup.findChildViewById(rootView, id);
            if (suggestionGroup == null) {
                break missingId;
            }
            id = R.id.rb_other;
            RadioButton rbOther = ViewLookup.findChildViewById(rootView, id);
            if (rbOther == null) {
                break missingId;
            }
            id = R.id.rb_bad_clue;
            RadioButton rbWrongClue = ViewLookup.findChildViewById(rootView, id);
            if (rbWrongClue == null) {
                break missingId;
            }
            id = R.id.rb_too_difficult;
            RadioButton rbTooDifficult = ViewLookup.findChildViewById(rootView, id);
            if (rbTooDifficult == null) {
                break missingId;
            }
            id = R.id.clue_text;
            // An EditText is also a TextView, so an EditText under clue_text passes this lookup as
            // well.
            TextView clueText = ViewLookup.findChildViewById(rootView, id);
            if (clueText == null) {
                break missingId;
            }
            id = R.id.custom_answer;
            // The view is typed as EditText so the entered answer can be read from it; a view of
            // another class under custom_answer throws ClassCastException rather than a
            // missing-view error.
            EditText customAnswer = ViewLookup.findChildViewById(rootView, id);
            if (customAnswer == null) {
                break missingId;
            }
            id = R.id.btn_submit;
            View btnSubmit = ViewLookup.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }
            id = R.id.btn_cancel;
            View btnCancel = ViewLookup.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }
            // Only a full set of eight found views reaches this return.
            return new FeedbackBinding(rootView, suggestionGroup, rbOther, rbWrongClue, rbTooDifficult, clueText, customAnswer, btnSubmit, btnCancel);
        }
        // The exception is a NullPointerException carrying the resource name, thrown before any
        // field is set.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
