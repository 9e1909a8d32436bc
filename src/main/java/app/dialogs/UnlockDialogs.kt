/*
 * Helpers for locked levels. buildLevelList produces a copy of a category's level list, cut short
 * for one-word categories, and passes it to LevelManager.applyCloudScores together with the stored
 * scores. The two dialog builders inflate similar unlock layouts, tint the header with the given
 * color and set the title from the level index. Their buttons dismiss the dialog before running
 * the caller's callback. Each builder shows its dialog before returning it.
 */
package app.dialogs

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.DbLevel
import com.elvevex.games.crosswords.spanish.R
import ads.LevelCategories as CrosswordConfig
import ads.LevelManager

object UnlockDialogs {
    /**
     * Entries are copied with copy(), so the returned list and its entries are separate objects
     * from local and its items.
     */
    fun buildLevelList(
        id: String,
        local: List<LevelInfo>,
        dbScores: List<DbLevel>
    ): List<LevelInfo> {

        val levelList = when {
            CrosswordConfig.isOneWordCategory(id) -> {
                // index of the first level without a saved score, -1 if all are solved
                var firstUnsolved = local.indexOfFirst { level ->
                    val fullName = Level.getFullName(
                        id,
                        level.file
                    )

                    // A level counts as solved when a stored score exists under its full name,
                    // which is built from the category id and the level file.
                    levelScores(dbScores, fullName) == null
                }

                // With 5 levels of which levels 0 and 1 are solved, firstUnsolved is 2 and becomes
                // 3, so levels 0 to 2 are kept. If all are solved, -1 becomes 4 and then 5, which
                // keeps every level. An empty local gives -1, then 0, so the result is an empty
                // list.
                if (firstUnsolved < 0) {
                    firstUnsolved = local.size - 1
                }
                // keep the solved levels and the first unsolved one
                firstUnsolved++

                local.subList(0, firstUnsolved).map {
                    it.copy()
                }.toMutableList()
            }

            else -> {
                local.map {
                    it.copy()
                }.toMutableList()
            }
        }

        LevelManager.applyCloudScores(id, levelList, dbScores)

        return levelList
    }

    /**
     * On duplicate names the first matching score wins, and the result is null when there is none.
     */
    private fun levelScores(dbScores: List<DbLevel>, fullName: String): DbLevel? =
        dbScores.find { it.levelName == fullName }

    fun createUnlockDialog(
        context: Activity, levelIndex: Int, colorHint: Int, unlock: () -> Unit
    ): AlertDialog {

        val layoutInflater = context.layoutInflater

        // The layout is inflated with no parent, and the dialog can be dismissed by back or by an
        // outside tap.
        val builder = AlertDialog.Builder(context)
            .setCancelable(true)

        val view = layoutInflater.inflate(R.layout.dialog_unlock, null)

        val titleTV = view.findViewById<View>(R.id.tv_unlock)
        if (titleTV is TextView) {
            // If the view with this id is not a TextView, the layout's title text stays as it is.
            titleTV.text = context.getString(R.string.unclock_level, levelIndex.toString())
        }

        builder.setView(view)

        val dialog = builder.create()

        // The header's background must be a GradientDrawable, otherwise the cast throws.
        view.findViewById<View>(R.id.title)?.let {
            (it.background as GradientDrawable).apply {
                setColor(colorHint)
            }
        }

        view.findViewById<View>(R.id.btn_unlock)?.setOnClickListener {
            // The dialog is dismissed before the callback runs, so the unlock code runs with the
            // dialog already closed.
            dialog.dismiss()
            unlock()
        }
        view.findViewById<View>(R.id.btn_hint_cancel)?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        return dialog
    }

    /**
     * Same flow as createUnlockDialog, but with a different layout and title string and an extra
     * button that runs watch.
     */
    fun createUnlockDialogWithAd(
        context: Activity,
        levelIndex: Int,
        colorHint: Int,
        unlock: () -> Unit,
        watch: () -> Unit
    ): AlertDialog {

        val layoutInflater = context.layoutInflater

        val builder = AlertDialog.Builder(context)
            .setCancelable(true)

        val view = layoutInflater.inflate(R.layout.dialog_unlock2, null)

        val titleTV = view.findViewById<View>(R.id.tv_unlock)
        if (titleTV is TextView) {
            titleTV.text = context.getString(R.string.unclock_level2, levelIndex.toString())
        }

        builder.setView(view)

        val dialog = builder.create()

        view.findViewById<View>(R.id.title)?.let {
            (it.background as GradientDrawable).apply {
                setColor(colorHint)
            }
        }

        view.findViewById<View>(R.id.btn_unlock)?.setOnClickListener {
            dialog.dismiss()
            unlock()
        }
        view.findViewById<View>(R.id.btn_ad)?.setOnClickListener {
            dialog.dismiss()
            watch()
        }
        view.findViewById<View>(R.id.btn_hint_cancel)?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        return dialog
    }
}
