/*
 * A settings dialog for the game screen that turns the host activity's button presses into calls
 * on a SettingsListener, and handles the sound toggle and color picker itself. The fragment
 * lifecycle sets it up in order. onAttach captures the listener, onCreate injects the dependencies
 * and reads the "mini" flag, onCreateDialog makes the window transparent, and onCreateView wires
 * every button. The arguments come from newInstance. If the host activity does not implement
 * SettingsListener, every listener call is a no-op, but the buttons that also dismiss the dialog
 * still close it.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belmelor.android.crossword.App
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.elvevex.games.crosswords.spanish.R
import ads.AdManager
import ads.ColorOptions
import ads.PreferenceSettings
import ads.setVisible
import app.billing.RemoteConfig
import app.layout.bind.DialogSettingsBinding
import analytics.AnalyticsWrapper
import javax.inject.Inject

class GameSettingsDialog : DialogFragment() {

    /**
     * Filled by the injection call in onCreate, so it is usable from onCreateView onward but not
     * in onAttach.
     */
    @Inject
    lateinit var prefs: PreferenceSettings

    @Inject lateinit var adHelper: AdManager

    @Inject lateinit var colorOptions: ColorOptions

    @Inject lateinit var remoteConfig: RemoteConfig

    @Inject lateinit var analytics: AnalyticsWrapper

    /**
     * Set only when the attaching context implements SettingsListener, and cleared in onDetach so
     * no click reaches a detached host.
     */
    private var listener: SettingsListener? = null
    private var alertDialog: AlertDialog? = null

    /**
     * Read from the arguments in onCreate, which runs before onCreateView, so the check below sees
     * the final value.
     */
    private var mini: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DialogSettingsBinding.inflate(inflater, container, false)
        val view = binding.root

        // requestFeature has to run before the dialog's content view is set, which is why it is
        // called here while the view is still being built.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // HIDDEN
        binding.btnChangeBgOld.visibility = View.GONE

        view.findViewById<View>(R.id.btn_colors_editor).apply {
            visibility = View.VISIBLE
            setOnClickListener { onColorsEditorClick() }
        }

        val totalHintsView = view.findViewById<View>(R.id.tv_hints_total)
        // containsKey is checked because getInt returns 0 for a missing key, and 0 is itself a
        // valid color, fully transparent black.
        val color = arguments?.let { if (it.containsKey("color")) it.getInt("color") else null }
        if (totalHintsView != null && color != null) {
            // The badge background must be a GradientDrawable, otherwise this cast throws.
            val drawable = totalHintsView.background as GradientDrawable
            drawable.setColor(color)
        }

        binding.btnSound.isChecked = prefs.isSound

        // Toggle sound
        binding.btnChangeBg.setOnClickListener {
            // The switch is flipped first and then read back, so the preference and the ad audio
            // follow the new state. For example, checked true becomes false, which stores false,
            // sets the volume to 0.0 and mutes the audio.
            binding.btnSound.isChecked = !binding.btnSound.isChecked

            val soundSwitchOn = binding.btnSound.isChecked
            prefs.setSound(soundSwitchOn)

            adHelper.setVolume(if (soundSwitchOn) 0.5f else 0.0f)
            adHelper.setMuted(!soundSwitchOn)
        }

        binding.btnClose.setOnClickListener { dismiss() }
        binding.btnClearLevel.setOnClickListener { listener?.onClearLevelRequested(this) }
        binding.btnClear.setOnClickListener { listener?.onClearRequested() }
        binding.btnHelp.setOnClickListener { openHelp() }
        // The listener is told before the dialog closes, while this dialog is still attached.
        binding.btnHints.setOnClickListener {
            listener?.onHintsRequested()
            dismiss()
        }
        binding.btnMoreSettings.setOnClickListener { listener?.onMoreSettingsRequested(this) }
        binding.btnBack.setOnClickListener {
            dismiss()
            listener?.onBackRequested()
        }
        binding.btnColors.setOnClickListener { showColorPicker() }
        // Mini mode hides six controls and leaves close, clear, hints, sound and colors usable.
        if (mini) {
            binding.btnChangeBgOld.setVisible(false)
            binding.btnColorsEditor.setVisible(false)
            binding.btnHelp.setVisible(false)
            binding.btnClearLevel.setVisible(false)
            binding.btnMoreSettings.setVisible(false)
            binding.btnBack.setVisible(false)
        }

        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStop() {
        super.onStop()
        alertDialog?.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SettingsListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens here rather than in onAttach, and the cast requires the application
        // class to be App.
        requireContext().applicationContext.let { it as App }.appComponent.injectGameSettingsDialog(this)
        mini = arguments?.getBoolean("mini") ?: false
    }

    private fun openHelp() {
        listener?.onHelpRequested(this@GameSettingsDialog)
    }

    /**
     * The picker is shown on the activity, not on this fragment, so the dismiss at the end closes
     * only the settings dialog and leaves the picker open.
     */
    private fun showColorPicker() {
        val activity = activity

        val currentLevelColor = colorOptions.getCurrentColor(activity)

        ColorPickerDialog.newBuilder()
            .setDialogType(ColorPickerDialog.TYPE_PRESETS)
            .setAllowPresets(true)
            .setPresets(colorOptions.getPresetColors(activity))
            .setColor(currentLevelColor)
            .setShowAlphaSlider(false)
            .setShowColorShades(false)
            .setPresetsButtonText(R.string.dialog_color_preset)
            .setCustomButtonText(R.string.dialog_color_custom)
            .setSelectedButtonText(R.string.dialog_color_select)
            .setDialogTitle(R.string.dialog_color_title).show(activity)

        dismiss()
    }

    /**
     * Callbacks that receive the dialog let the host act on this instance, for example to dismiss
     * it or to show something over it.
     */
    interface SettingsListener {
        fun onHelpRequested(dialog: GameSettingsDialog)

        fun onHintsRequested()

        fun onClearLevelRequested(dialog: GameSettingsDialog)
        fun onColorsEditorRequested()
        fun onMoreSettingsRequested(dialog: GameSettingsDialog)

        fun onBackRequested()
        fun onClearRequested()
    }

    private fun onColorsEditorClick()  {
        listener?.onColorsEditorRequested()
        dismiss()
    }

    companion object {
        /**
         * A null color is left out of the bundle, so onCreateView keeps the badge color defined by
         * the layout.
         */
        fun newInstance(
            color: Int?,
            mini: Boolean = false
        ): GameSettingsDialog {
            val dialog = GameSettingsDialog()

            val args = Bundle().apply {
                color?.let {
                    putInt("color", it)
                }
                putBoolean("mini", mini)
            }
            dialog.arguments = args

            return dialog
        }
    }
}
