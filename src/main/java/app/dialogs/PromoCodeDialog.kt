/*
 * Lets the user type a code and redeem it for hints or for unlocking the daily puzzles. onCreate
 * injects the dependencies and loads the shake animation; onCreateView wires the cancel and apply
 * buttons. onApply trims the input, first tests the fixed daily-puzzles keyword, then rejects
 * codes already recorded in promoPrefs, then searches the codes from remote config. A match adds
 * hints, records the code, tracks it, toasts, dismisses and syncs. Any failure shakes the field
 * and shows a toast.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.belmelor.android.crossword.App
import com.elvevex.games.crosswords.spanish.R
import ads.GamesSync
import ads.GpgPrefs
import ads.PreferenceSettings
import analytics.AnalyticsWrapper
import app.billing.RemoteConfig
import app.promo.PromoCode
import promo.PromoPrefs
import javax.inject.Inject

class PromoCodeDialog : DialogFragment() {

    @Inject
    lateinit var preferences: PreferenceSettings

    @Inject
    lateinit var gpgPrefs: GpgPrefs

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    @Inject
    lateinit var promoPrefs: PromoPrefs

    @Inject
    lateinit var gamesHelper: GamesSync

    /**
     * Loaded in onCreate, so it is null until then.
     */
    private var shakeAnimation: Animation? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.dialog_promo, container, false)
        val dialog = getDialog()
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val input = layout.findViewById<EditText>(R.id.et_input)
        layout.findViewById<View>(R.id.btn_cancel).setOnClickListener(View.OnClickListener { v: View ->
            this.onCancel(
                v
            )
        })
        layout.findViewById<View>(R.id.btn_action).setOnClickListener(View.OnClickListener { _: View ->
            this.onApply(
                input
            )
        })
        return layout
    }

    private fun onApply(et: EditText) {
        // Trimming means surrounding spaces never cause a mismatch; input that is only spaces
        // counts as empty.
        val text = et.text.toString().trim()
        if (text.isEmpty()) {
            et.startAnimation(shakeAnimation)
            return
        }

        // The keyword is checked before the used-codes check and is never recorded as used, so it
        // can be entered again.
        if (!checkDailyPuzzleCode(text)) {
            if (promoPrefs.isUsed(text)) {
                et.startAnimation(shakeAnimation)
                App.showToast(
                    activity,
                    getString(R.string.promo_code_already_used)
                )
            } else {
                // The comparison is exact and case-sensitive, and the first matching entry wins; a
                // later duplicate code is never reached.
                for (promoCode in remoteConfig.getPromoCodes()) {
                    if (promoCode.getCode() == text) {
                        preferences.addHints(promoCode.getHints())
                        promoPrefs.markUsed(text)
                        analyticsWrapper.trackPromoCode(promoCode)
                        App.showToast(
                            activity,
                            getString(R.string.toast_hints_earned)
                        )
                        dismiss()
                        // The sync runs only while an activity is still attached.
                        if (activity != null) {
                            gamesHelper.syncIfEnabled()
                        }
                        return
                    }
                }
                et.startAnimation(shakeAnimation)
                App.showToast(activity, getString(R.string.promo_code_not_found))
            }
        }
    }

    private fun checkDailyPuzzleCode(code: String): Boolean {
        // Matching ignores case, so "DAILY_PUZZLES" works too; it is tracked as a PromoCode worth
        // 0 hints.
        if ("daily_puzzles".equals(code, ignoreCase = true)) {
            preferences.unlockDailyPuzzles()
            analyticsWrapper.trackPromoCode(
                PromoCode(
                    code,
                    0
                )
            )
            App.showToast(activity, getString(android.R.string.ok))
            dismiss()
            return true
        }
        return false
    }

    private fun onCancel(v: View) {
        dismiss()
    }

    override fun onStop() {
        super.onStop()
        // The dialog is closed whenever the fragment stops, such as when the app goes to the
        // background, so it is not shown again on return.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = context?.applicationContext as App
        app.appComponent.injectPromoCodeDialog(this)
        // The activity is the context for loading the animation.
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake)
    }

}
