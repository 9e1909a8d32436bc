/*
 * Offers a bottom sheet for resuming a level already in progress. newInstance packs a LevelInfo
 * into the argument bundle, and onCreate reads it back into fields, using empty strings for
 * missing values. onViewCreated builds the title and progress texts from those fields, and
 * onCreateDialog makes the sheet open fully expanded once shown. The resume button starts
 * PlayActivity for the stored category and level file, then dismisses the sheet.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.play.PlayActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.elvevex.games.crosswords.spanish.R
import ads.LevelCategories as CrosswordConfig

class ResumePlayDialog : BottomSheetDialogFragment() {

    /**
     * These start empty and are filled in onCreate, which runs before onViewCreated reads them.
     */
    private var levelName: String = ""
    private var levelFile: String = ""
    private var title: String = ""
    private var progress: String = ""
    private var category: String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_resume_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A known category prefixes its name to the level name, so category "Easy" with level "12"
        // gives "Easy 12"; an unknown category leaves just the level name.
        val cat = CrosswordConfig.findCategory(category)
        title = if (cat != null) {
            cat.name + " " + levelName
        } else {
            levelName
        }
        view.findViewById<TextView>(R.id.tv_title).text = getString(
            R.string.resume_title,
            title
        )
        view.findViewById<TextView>(R.id.tv_progress).text = getString(
            R.string.resume_progress,
            progress
        )
        view.findViewById<View>(R.id.btn_resume).setOnClickListener { _: View -> this.resumeGame() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The state is set on show because the sheet's container view is only in place by then.
        dialog.setOnShowListener { shownDialog: DialogInterface ->
            expandBottomSheet(
                shownDialog
            )
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        levelName = arguments?.getString(nameArgKey) ?: ""
        levelFile = arguments?.getString(fileArgKey) ?: ""
        progress = arguments?.getString(progressArgKey) ?: ""
        category = arguments?.getString(categoryArgKey) ?: ""
    }

    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val dialog = dialogInterface as BottomSheetDialog
        // design_bottom_sheet is the Material library's id for the sheet container; if it is
        // absent the sheet keeps its default state.
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // Expanded state opens the whole sheet at once instead of a partial peek.
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun resumeGame() {
        val intent = PlayActivity.createIntent(
            requireActivity(),
            category,
            levelFile,
            false
        )
        startActivity(intent)
        dismiss()
    }

    companion object {
        /**
         * The same keys are used for writing in newInstance and reading in onCreate.
         */
        val fileArgKey = "ARGS_FILE"
        val nameArgKey = "ARGS_NAME"
        val categoryArgKey = "ARGS_CATEGORY"
        val progressArgKey = "ARGS_PROGRESS"

        fun newInstance(levelInfo: LevelInfo): ResumePlayDialog {
            val fragment = ResumePlayDialog()
            val args = Bundle()
            args.putString(fileArgKey, levelInfo.file)
            args.putString(nameArgKey, levelInfo.name)
            args.putString(categoryArgKey, levelInfo.category)
            // Progress is stored already formatted as solved/total, so 7 solved of 20 words gives
            // "7/20".
            args.putString(progressArgKey, levelInfo.solvedWords.toString() + "/" + levelInfo.totalWords)
            fragment.arguments = args
            return fragment
        }
    }
}
