package app.tour

import com.getkeepsafe.taptargetview.TapTargetView

/**
 * TapTarget listener that moves the tour on to its next step.
 */
abstract class TourStepListener : TapTargetView.Listener() {
    /**
     * Both overridden callbacks end the step, so the tour advances from either one.
     */
    override fun onTargetClick(view: TapTargetView) {
        super.onTargetClick(view)
        onStepComplete()
    }

    override fun onTargetCancel(view: TapTargetView) {
        super.onTargetCancel(view)
        onStepComplete()
    }

    abstract fun onStepComplete()
}
