/*
 * Collects a player's feedback about a word or clue and records it through the analytics wrapper.
 * The factory methods store name, word and clue as fragment arguments, and onCreate reads them
 * back and injects the analytics dependency. onViewCreated decides from word and clue whether the
 * clue-specific choices appear, then wires the buttons. Submitting checks which radio button is
 * checked and calls one of three send methods before dismissing. The view binding is only valid
 * between onCreateView and onDestroyView.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import app.layout.bind.FeedbackBinding
import ads.ConnectivityUtils
import analytics.AnalyticsWrapper
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.core.Word
import com.elvevex.games.crosswords.spanish.R
import javax.inject.Inject

class FeedbackDialogFragment : DialogFragment() {
    /**
     * Throws if read outside the view lifetime, because _binding is set in onCreateView and
     * cleared in onDestroyView.
     */
    private val binding get() = _binding!!
    private var _binding: FeedbackBinding? = null

    private var playerName: String? = null
    private var word: String? = null
    private var clue: String? = null
    private var shakeAnimation: Animation? = null

    @Inject
    lateinit var analytics: AnalyticsWrapper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FeedbackBinding.inflate(inflater, container, false)
        val view = binding.root
        // The dialog is null when the fragment is not shown as a dialog, hence the safe calls.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without both a word and a clue, the clue-specific choices are hidden and "other" is
        // preselected, so only a free-text answer can be sent; newWordleInstance never stores a
        // clue, so Wordle feedback always takes this branch.
        if (ConnectivityUtils.isEmpty(word) || ConnectivityUtils.isEmpty(clue)) {
            binding.suggestionGroup.visibility = View.GONE
            binding.rbOther.isChecked = true
        } else {
            binding.clueText.text = clue
        }
        if (binding.rbOther.isChecked) {
            binding.rbOther.requestFocus()
        }
        binding.btnSubmit.setOnClickListener { v -> onSubmitClick(v) }
        binding.btnCancel.setOnClickListener { v -> onCancelClick(v) }
        binding.rbWrongClue.setOnClickListener { v -> onWrongClueSelected(v) }
        binding.rbTooDifficult.setOnClickListener { v -> onTooDifficultSelected(v) }
        binding.rbOther.setOnClickListener { v -> onOtherReasonSelected(v) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity().applicationContext as App).getAppComponent().injectFeedbackDialog(this)
        val arguments = arguments
        // arguments!! throws if the fragment was built without the factories, which always set
        // arguments; Bundle.getString returns "unknown" both when the key is absent and when a
        // null name was stored.
        playerName = arguments!!.getString("name", "unknown")
        word = arguments.getString("word", null)
        clue = arguments.getString("clue", null)
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake)
    }

    private fun submitFeedback() {
        // Strip leading and trailing spaces and control characters
        val text = binding.customAnswer.text.toString().trim { it <= ' ' }
        if (binding.rbOther.isChecked) {
            // The limit applies after trimming, so "  ab  " becomes "ab" (length 2), the field
            // shakes and the dialog stays open.
            if (text.length < 4) {
                binding.customAnswer.startAnimation(shakeAnimation)
            } else {
                sendCustomAnswer(text)
                dismiss()
            }
        } else if (binding.rbTooDifficult.isChecked) {
            sendTooDifficult()
            dismiss()
        } else if (binding.rbWrongClue.isChecked) {
            sendWordReport()
            dismiss()
        }
    }

    /**
     * Visibility changes only for the button that is now checked; the free-text field is shown
     * only for "other".
     */
    private fun updateCustomAnswerVisibility(button: RadioButton) {
        val isChecked = button.isChecked
        when (button.id) {
            R.id.rb_bad_clue, R.id.rb_too_difficult -> if (isChecked) {
                binding.customAnswer.visibility = View.GONE
            }
            R.id.rb_other -> if (isChecked) {
                binding.customAnswer.visibility = View.VISIBLE
            }
        }
    }

    private fun onSubmitClick(view: View) {
        submitFeedback()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onWrongClueSelected(view: View) {
        (view as? RadioButton)?.let { updateCustomAnswerVisibility(it) }
    }

    private fun onTooDifficultSelected(view: View) {
        (view as? RadioButton)?.let { updateCustomAnswerVisibility(it) }
    }

    private fun onOtherReasonSelected(view: View) {
        (view as? RadioButton)?.let { updateCustomAnswerVisibility(it) }
    }

    private fun sendWordReport() {
        // When word is empty, nothing is logged and no toast appears, but submitFeedback still
        // dismisses the dialog.
        if (ConnectivityUtils.isNotEmpty(word)) {
            analytics.logBadClue(playerName, word)
            App.showToast(activity, getString(R.string.thanks_for_feedback))
        }
    }

    private fun sendCustomAnswer(text: String) {
        if (ConnectivityUtils.isNotEmpty(word)) {
            // With text "typo" and word "CASA", the logged message is "typo (CASA)".
            analytics.logFeedback(
                playerName,
                String.format("%s (%s)", text, word)
            )
        } else {
            analytics.logFeedback(playerName, text)
        }
        App.showToast(activity, getString(R.string.thanks_for_feedback))
    }

    private fun sendTooDifficult() {
        if (ConnectivityUtils.isNotEmpty(word)) {
            analytics.logTooDifficult(playerName, word)
            App.showToast(activity, getString(R.string.thanks_for_feedback))
        }
    }

    companion object {
        /**
         * Word and clue are stored only for a non-null word, with the clue taken from
         * word.getClue(clue); a null word therefore opens the free-text-only layout.
         */
        fun newInstance(name: String?, word: Word?, clue: String?): DialogFragment {
            val instance = FeedbackDialogFragment()
            val args = Bundle()
            args.putString("name", name)
            if (word != null) {
                args.putString("word", word.getAnswer())
                args.putString("clue", word.getClue(clue))
            }
            instance.arguments = args
            return instance
        }

        /**
         * Stores the name "wordle" and no clue, so the dialog opens in free-text mode with the
         * word attached to the custom answer.
         */
        fun newWordleInstance(word: String): DialogFragment {
            val instance = FeedbackDialogFragment()
            val args = Bundle()
            args.putString("name", "wordle")
            args.putString("word", word)
            instance.arguments = args
            return instance
        }
    }
}
