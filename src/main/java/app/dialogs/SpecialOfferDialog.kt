/*
 * Shows a limited-time offer of hints for purchase. onCreate injects the dependencies and asks the
 * billing manager to refresh. onCreateView inflates the binding, tints the title from an optional
 * color argument, shows the hint count from remote config, then reads the limited-offer product
 * and binds its description and price. The purchase button logs the click and launches the billing
 * flow; the close button dismisses. A host context that implements DismissListener is captured in
 * onAttach, called from onDismiss and cleared in onDetach.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.ProductDetails
import com.belmelor.android.crossword.App
import com.elvevex.games.crosswords.spanish.R
import ads.ColorOptions
import ads.PreferenceSettings
import analytics.AnalyticsWrapper
import app.billing.BillingManager
import app.billing.RemoteConfig
import app.layout.bind.SpecialOfferBinding
import javax.inject.Inject
import timber.log.Timber

/**
 * A dialog that shows a limited special offer and
 * notifies its [dismissListener] when dismissed.
 */
class SpecialOfferDialog : DialogFragment() {

    @Inject
    lateinit var preferences: PreferenceSettings

    @Inject
    lateinit var colorOptions: ColorOptions

    @Inject
    lateinit var remoteConfigManager: RemoteConfig

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    @Inject
    lateinit var storeHelper: BillingManager

    /**
     * Held only between onCreateView and onDestroyView, so no destroyed views stay referenced.
     */
    private var viewBinding: SpecialOfferBinding? = null

    /**
     * Null when the billing manager has no limited-offer product; then the texts keep their layout
     * defaults and purchase clicks do nothing.
     */
    private var productDetails: ProductDetails? = null

    private var dismissListener: DismissListener? = null

    /**
     * Callback to the attached context, notified when the dialog is dismissed.
     */
    interface DismissListener {
        /**
         * Callback method invoked when the dialog is dismissed.
         *
         * @param dialog the instance of the dismissed dialog
         */
        fun onOfferDismissed(dialog: SpecialOfferDialog)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val binding = SpecialOfferBinding.inflate(inflater, container, false)
        binding.run {
            val rootView = binding.root
            val dialog = getDialog()
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            val title = rootView.findViewById<View>(R.id.title)
            var color: Int? = null
            // The containsKey check tells an absent color apart from getInt's default of 0.
            if (arguments?.containsKey("color") == true) {
                color = arguments?.getInt("color")
            }
            if (title != null && color != null) {
                // The title's background has to be a GradientDrawable, otherwise this cast throws;
                // setColor fills the shape with the given color.
                val drawableBackground = title.background as GradientDrawable
                drawableBackground.setColor(color)
            }

            btnClose.setOnClickListener { onCloseClick(it) }
            btnOfferPurchase.setOnClickListener { onPurchaseClick(it) }

            val hints = remoteConfigManager.getSpecialOfferHints()
            tvAmount.setText(
                getString(
                    R.string.special_offer_hints,
                    hints
                )
            )

            // Stored before bindProductDetails runs, which needs it to reach the views.
            viewBinding = this
        }
        // Product details are read and bound only here, so details that arrive after this point
        // are not shown until the view is created again.
        productDetails = storeHelper.getLimitedOfferSku()
        bindProductDetails()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onDetach() {
        super.onDetach()
        dismissListener = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    /**
     * Invokes [dismissListener.onOfferDismissed(this)][DismissListener.onOfferDismissed]
     */
    override fun onDismiss(dialog: DialogInterface) {
        // The listener runs before super.onDismiss, while the fragment is still attached.
        dismissListener?.onOfferDismissed(this)
        super.onDismiss(dialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host implementing the interface gets the callback; any other host gets nothing.
        if (context is DismissListener) {
            dismissListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = requireContext().applicationContext
                as App
        app.appComponent.injectSpecialOfferDialog(this)
        // The refresh comes after injection, because storeHelper is only set by then.
        storeHelper.refresh()
    }

    private fun onCloseClick(ignored: View) {
        dismiss()
    }

    private fun onPurchaseClick(ignored: View) {
        // With no product details the click does nothing.
        productDetails?.let {
            analyticsWrapper.logPurchaseClick(it.productId)
            val activity = requireActivity()
            storeHelper.launchPurchaseFlow(it, activity)
            // This log follows the launch call returning; it does not mean a purchase completed.
            Timber.tag("checkout")
                .d("startPurchaseFlow: success")
        }
    }

    private fun bindProductDetails() {
        productDetails?.apply {
            viewBinding?.apply {
                // A space followed by a line break becomes a single space, so "Get \nhints" shows
                // as "Get hints".
                tvMessage?.text = description.replace(" \n", " ")
                btnOfferPurchase?.text =
                    oneTimePurchaseOfferDetails?.formattedPrice

            }
        }
    }

    companion object {

        fun newInstance(color: Int?): SpecialOfferDialog {
            val fragment = SpecialOfferDialog()
            val args = Bundle()
            // A null color is left out of the bundle, so onCreateView's containsKey check fails
            // and the title keeps its own color.
            if (color != null) {
                args.putInt("color", color)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
