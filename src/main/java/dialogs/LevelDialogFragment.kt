/*
 * A dialog fragment that carries a level number in its arguments and reports it to its activity
 * when dismissed.
 */
package dialogs

import android.content.DialogInterface
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * The older screens' level dialog: it holds a level number and tells the activity (a Listener)
 * when it is dismissed.
 */
class LevelDialogFragment : DialogFragment() {

    interface Listener {
        fun onLevelDialogDismissed(level: Int)
    }

    val level: Int
        get() = requireArguments().getInt("level")

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? Listener)?.onLevelDialogDismissed(level)
    }

    companion object {
        fun newInstance(level: Int) = LevelDialogFragment().apply { arguments = bundleOf("level" to level) }
    }
}
