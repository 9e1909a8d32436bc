package app.tour

import com.getkeepsafe.taptargetview.c_2

/**
 * TapTarget listener that moves the tour on to its next step.
 */
abstract class TourStepListener : c_2.m_2() {
    /**
     * Both overridden callbacks end the step, so the tour advances from either one.
     */
    override fun b(view: c_2) {
        super.b(view)
        onStepComplete()
    }

    override fun c(view: c_2) {
        super.c(view)
        onStepComplete()
    }

    abstract fun onStepComplete()
}
