/*
 * Shows a consent prompt that the user can only leave by accepting. onCreate injects the
 * preferences, onCreateView inflates the layout without a title bar, and onViewCreated wires the
 * three buttons and sizes the window. onCreateDialog blocks outside touches, cancelling and the
 * back key. Accepting writes to the preferences, dismisses, and tells a BaseActivity host. Both
 * links open in an external app if one can handle them, otherwise in WebViewActivity.
 */
package app.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.activities.WebViewActivity
import com.elvevex.games.crosswords.spanish.R
import ads.PreferenceSettings
import app.ui.BaseActivity
import javax.inject.Inject

class ConsentDialog : DialogFragment() {

    @Inject
    lateinit var prefs: PreferenceSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = requireContext().applicationContext
                as App
        // Injection runs here, before any view exists, so prefs is set before onAcceptClick can
        // ever be called.
        app.appComponent.injectConsentDialog(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_consent, container, false)
        val dialog = getDialog()
        // A window feature only takes effect before content is added to the window, so the title
        // is removed while the view is still being built.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_privacy_policy).setOnClickListener { v: View -> onPrivacyClick(v) }
        view.findViewById<View>(R.id.btn_terms).setOnClickListener(View.OnClickListener { v: View -> onTermsClick(v) })
        view.findViewById<View>(R.id.btn_accept).setOnClickListener(View.OnClickListener { v: View -> onAcceptClick(v) })
        val text = view.findViewById<TextView>(R.id.tv_msg)
        // Lets a message longer than the TextView scroll inside it instead of being cut off.
        text?.movementMethod = ScrollingMovementMethod()
        // System display metrics give the full display size in pixels, whatever the app's own
        // resources say.
        val screenRect = Rect(
            0, 0, Resources.getSystem().displayMetrics.widthPixels,
            Resources.getSystem().displayMetrics.heightPixels
        )
        val screenWidth = screenRect.width()
        // The dialog takes 80% of the screen width; on a 1080 px wide display that is 864 px.
        val width = (screenWidth * 0.80).toInt()
        val dialog = getDialog()
        // Height wraps the content, so only the width is fixed.
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun onAcceptClick(v: View) {
        prefs.setConsent(false)
        dismiss()
        // Only a BaseActivity host is notified; any other host just sees the dialog close.
        if (activity is BaseActivity) {
            (activity as BaseActivity).onConsentAccepted()
        }
    }

    private fun onTermsClick(v: View) {
        openUrl("https://site.example/terms_and_conditions_esp.html")
    }

    private fun onPrivacyClick(v: View) {
        openUrl("https://site.example/privacy_policy_esp.html")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setCanceledOnTouchOutside(false)
            // Not cancelable, so the framework will not close it on back or outside touch; the key
            // listener below also consumes the back key.
            dialog.setCancelable(false)
            dialog.setOnKeyListener { dialog, keyCode, event -> onBackKey(dialog, keyCode, event) }
        }
    }

    // Consumes the back key so the dialog can't be closed without accepting.
    private fun onBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Both the down and up events of the back key count; every other key returns false and is
        // handled normally.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    private fun openUrl(url: String) {
        val browseIntent = Intent(Intent.ACTION_VIEW)
        browseIntent.data = Uri.parse(url)
        // The same ACTION_VIEW intent is reused; the fallback only adds an explicit class, so
        // WebViewActivity receives the URL as the intent data.
        if (isIntentHandled(browseIntent)) {
            startActivity(browseIntent)
        } else {
            browseIntent.setClass(requireActivity(), WebViewActivity::class.java)
            startActivity(browseIntent)
        }
    }

    private fun isIntentHandled(intent: Intent): Boolean {
        val activity = getActivity()
        val list = activity?.packageManager?.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY)
        // Elvis binds before the comparison, so a missing activity or package manager gives 0,
        // which is false and sends the link to WebViewActivity.
        return list?.size ?: 0 > 0
    }
}
