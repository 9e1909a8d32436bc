/*
 * A dialog that shows a clue's text. When it is opened for a generated clue, it also shows a trash
 * button that switches that clue's disabled flag in the database. onCreate reads the arguments,
 * injects the database and looks up the clue. onCreateDialog then builds the view, which depends
 * on the generated flag being set first. Each database write runs as a Completable through the
 * shared scheduler transformer.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbGenClue
import com.elvevex.games.crosswords.spanish.R
import ads.SchedulerTransformers
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import analytics.AnalyticsWrapper
import javax.inject.Inject

class WordInfoDialog : DialogFragment() {

    @Inject
    lateinit var database: CrossDatabase

    @Inject
    lateinit var analytics: AnalyticsWrapper

    private var word: String? = null
    private var text: String? = null
    private var generated: Boolean = false

    private var trashButton: View? = null

    /**
     * Stays null when the clue is not generated or no matching clue is found, which makes toggling
     * a no-op.
     */
    private var clue: DbGenClue? = null
    /**
     * disposable is never null, so onDestroy can always call dispose() on it.
     */
    private var disposable: Disposable = Disposables.empty()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        val view = inflater
            .inflate(R.layout.dialog_word_info, null)

        builder.setView(view)

        // Does not crash, just show nothing
        arguments?.let {
            // The shown text is read again from the arguments under "key_text", the same value as
            // the text field.
            view.findViewById<TextView>(R.id.tv_text).text = it.getString("key_text")
        }
        view.findViewById<View>(R.id.btn_close).setOnClickListener { this.onCloseClick() }


        // generated is already set here because onCreate runs before onCreateDialog.
        if (generated) {
            trashButton = view.findViewById<View>(R.id.btn_trash)?.also {
                it.setOnClickListener(this::onTrashClick)
            }
            trashButton?.visibility = View.VISIBLE
        }

        return builder.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the arguments set by newInstance, otherwise this throws.
        val args = arguments!!
        word = args.getString("key_word")
        text = args.getString("key_text")
        generated = args.getBoolean(KEY_GENERATED)

        val applicationContext = context!!.applicationContext
        val application = applicationContext as App

        application.appComponent.injectWordInfoDialog(this)
        // The generated clue shown is found by its word and text, so the trash button can toggle it.
        if (generated) clue = database.getGeneratorClue(word!!, text!!, "es")
    }

    private fun onCloseClick() {
        dismiss()
    }

    private fun onTrashClick(view: View) {
        // The button's activated state is the source of truth. The first click sets it to true and
        // disables the clue, and a second click sets it to false and enables the clue again.
        view.setActivated(!view.isActivated)

        toggleClueDisabled(view.isActivated)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        trashButton = null
    }

    private fun toggleClueDisabled(disabled: Boolean) {
        clue?.let {
            // The event is logged on every toggle, in either direction.
            analytics.logEvent("deactivate_clue", it.clue)
            // Each toggle overwrites this reference, so onDestroy disposes only the most recent
            // write.
            disposable = Completable
                .fromAction { updateClueDisabled(it, disabled) }
                .compose(SchedulerTransformers.getCompletableTransformer())
                .subscribe()
        }
    }

    private fun updateClueDisabled(clue: DbGenClue, disabled: Boolean) {
        // The flag is set on the held clue object before it is saved, so later toggles start from
        // the updated object.
        clue.isDisabled = disabled
        database.updateGenClue(clue)
    }

    companion object {
        private const val KEY_GENERATED: String = "key_generated"

        /**
         * The clue parameter is stored under "key_text", which is the text the dialog shows and
         * uses for the lookup in onCreate.
         */
        fun newInstance(word: String, clue: String, generated: Boolean): WordInfoDialog {
            val args = Bundle()
            args.putString("key_text", clue)
            args.putString("key_word", word)
            args.putBoolean(KEY_GENERATED, generated)

            val fragment = WordInfoDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
