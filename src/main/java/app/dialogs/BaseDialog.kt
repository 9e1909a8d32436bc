/*
 * Subclasses override onDoubleAvailable to react to the doubled hint count; the default does
 * nothing.
 */
package app.dialogs

import androidx.fragment.app.DialogFragment

/**
 * Base of the reward dialogs. The host calls onDoubleAvailable when the rewarded ad has paid.
 */
abstract class BaseDialog : DialogFragment() {
    open fun onDoubleAvailable(hints: Int) {}
}
