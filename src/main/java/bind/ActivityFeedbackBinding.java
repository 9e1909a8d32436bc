/*
 * Inflates the feedback layout with no parent and, in the private constructor, reads the text
 * input and send button from it; inflate is the only way to obtain a binding.
 */
package bind;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Typed references to the views of R.layout.activity_feedback.
 */
public final class ActivityFeedbackBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final EditText feedbackInput;
    @NonNull
    public final Button sendButton;

    private ActivityFeedbackBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // Field and id names differ: feedbackInput comes from et_feedback and sendButton from
        // btn_send, and each result is cast to the field's type.
        feedbackInput = rootView.findViewById(R.id.et_feedback);
        sendButton = rootView.findViewById(R.id.btn_send);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return new ActivityFeedbackBinding(inflater.inflate(R.layout.activity_feedback, null, false));
    }
}
