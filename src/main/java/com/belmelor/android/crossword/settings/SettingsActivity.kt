/*
 * Shows the game's settings screen. Each row pairs a check box with a button. The box is loaded
 * from the injected preferences, and a tap on the button flips the box and writes the new value
 * straight back. onCreate inflates the binding, runs injection, fills every box from preferences
 * and then binds the click handlers. The activity also follows GamesSync sign-in changes from
 * onCreate until onDestroy, asks for the notification permission through an activity-result
 * launcher, and runs a background wipe of progress that onStop disposes. Picking a different theme
 * finishes the screen and starts a fresh copy, keeping mini mode.
 */
package com.belmelor.android.crossword.settings

import android.Manifest
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import app.dialogs.PromoCodeDialog
import app.layout.bind.SettingsBinding
import app.billing.RemoteConfig
import app.ui.BaseActivity
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.notif.NotificationHelper
import com.belmelor.android.crossword.theme.SelectColorsActivity
import com.google.android.gms.common.images.ImageManager
import com.google.android.ump.UserMessagingPlatform
import com.elvevex.games.crosswords.spanish.R
import ads.AdManager
import ads.ColorOptions
import ads.ConnectivityUtils
import ads.GamesSync
import ads.LevelStorage
import ads.PreferenceSettings
import ads.SchedulerTransformers
import ads.ThemeUtils
import analytics.AnalyticsWrapper
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import javax.inject.Inject

/**
 * Implements GamesSync.SyncListener so the games panel can show the connection state and player
 * name when GamesSync reports changes.
 */
class SettingsActivity : BaseActivity(), GamesSync.SyncListener {
    /**
     * Created as a field initializer so it is registered before the activity starts, which
     * registerForActivityResult requires; the grant flag goes to onNotificationPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        onNotificationPermissionResult(isGranted)
    }
    @Inject
    lateinit var preferences: PreferenceSettings
    @Inject
    lateinit var colorOptions: ColorOptions
    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject
    lateinit var gamesHelper: GamesSync
    @Inject
    lateinit var adHelper: AdManager
    @Inject
    lateinit var db: CrossDatabase
    @Inject
    lateinit var remoteConfig: RemoteConfig
    /**
     * True only when the screen was opened with the "mini" extra from createMiniIntent; it hides
     * several rows and is carried over when a theme change restarts the screen.
     */
    private var miniMode = false
    /**
     * Holds the clear-all or notification-settings dialog so onPause can dismiss it; the theme
     * dialog is not kept here.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Shown while clearAllData runs, nulled when the wipe completes, and dismissed in onStop.
     */
    private var progressDialog: ProgressDialog? = null
    private lateinit var binding: SettingsBinding
    /**
     * Set only by the permission result: true after a denial, so the next tap without a pending
     * rationale shows the go-to-settings dialog instead of asking again.
     */
    private var notifBlocked = false
    /**
     * Starts as an empty disposable so onStop can dispose it even when no wipe was ever started.
     */
    private var clearAllSubscription: Disposable = Disposables.empty()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        (applicationContext as App).appComponent.injectSettingsActivity(this)
        val extras = intent.extras
        // A missing extras bundle and a missing key both mean full mode.
        miniMode = extras != null && extras.getBoolean("mini")
        setSupportActionBar(findViewById(R.id.toolbar))
        val ab = supportActionBar
        ab!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_settings)
        findViewById<View>(R.id.btn_colors_editor).visibility = View.VISIBLE
        findViewById<View>(R.id.btn_theme).visibility = View.GONE
        // Inverted: the box is checked when isCustomKeyboard is false. While it is checked, the
        // vibration and hint-on-keyboard rows are disabled, matching what toggleCustomKeyboard
        // does later.
        binding.keyboardCheckBox.isChecked = !preferences.isCustomKeyboard
        if (binding.keyboardCheckBox.isChecked) {
            binding.keyboardVibroCheckBox.isEnabled = false
            binding.keyboardVibroButton.isEnabled = false
            binding.hintOnKeyboardCheckBox.isEnabled = false
            binding.hintOnKeyboardButton.isEnabled = false
        }
        binding.keyboardVibroCheckBox.isChecked = preferences.isKeyboardVibro
        binding.fullscreenCheckBox.isChecked = preferences.isFullscreen
        binding.hintOnKeyboardCheckBox.isChecked = preferences.isHintOnKeyboard
        val soundOption = preferences.isSound
        binding.soundCheckBox.isChecked = soundOption
        binding.gridZoomCheckBox.isChecked = preferences.isZoomOption
        binding.sidePanelsCheckBox.isChecked = preferences.isSidePanels
        binding.optionRoundSquaresCheckBox.isChecked = preferences.isOptRoundedC
        binding.soundCellCheckBox.isChecked = preferences.isOptSoundC
        // Also inverted: checked means personal ads are not allowed. togglePersonalAds reads the
        // value with the same argument, so both places see it the same way.
        binding.limitAdsCheckBox.isChecked = !preferences.isUserAllowedPersonalAds(true)
        binding.moreLinesCheckBox.isChecked = preferences.isMoreClueLines
        binding.keepScreenLockCheckBox.isChecked = preferences.isKeepScreenOn
        binding.largeFontCheckBox.isChecked = preferences.isLargeFont
        binding.notificationsCheckBox.isChecked = preferences.isNotif
        // The per-cell sound option depends on sound, so its row starts disabled when sound is
        // off; toggleSound keeps the two in step afterwards.
        if (!soundOption) {
            binding.soundCellCheckBox.isEnabled = false
            binding.soundCellButton.isEnabled = false
        }
        // Hidden only if the layout contains this view; the null check covers layouts without it.
        val found = findViewById<View>(R.id.btn_option_round_squares)
        if (found != null) {
            found.visibility = View.GONE
        }
        binding.themeText.text = ThemeUtils.getThemeNameById(
            this, themeMode
        )
        binding.gamesIcon.isActivated = true
        // The listener is registered before the refresh so that any callback from
        // refreshSignInState reaches this screen; it is removed in onDestroy.
        gamesHelper.registerListener(this)
        gamesHelper.refreshSignInState()
        findViewById<View>(R.id.panel_google_games)
            .setOnClickListener { v: View? -> openGoogleGames() }
        if (miniMode) {
            hideOptionalViews()
        }
        // There are three cases. With permission, the box is usable. If the system wants a
        // rationale, the box is shown unchecked but left enabled so it can be asked again.
        // Otherwise the box is disabled. onNotificationsClick branches on the same checks.
        if (NotificationHelper.canPostNotifications(this)) {
            binding.notificationsCheckBox.isEnabled = true
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                binding.notificationsCheckBox.isChecked = false
            } else {
                binding.notificationsCheckBox.isEnabled = false
            }
        }
        // Appends to the text of the row whose tap copies the remote config summary.
        binding.infoIdButton.append("1.8.0")
        bindClickListeners()
        val primaryColor =
            ConnectivityUtils.getThemeColor(this, R.attr.colorPrimary)
        // On tablets only, the root gets the theme's primary colour with its alpha adjusted by 0.7
        // as its background, and it fits system windows.
        if (ConnectivityUtils.isTablet(this)) {
            binding.root.setBackgroundColor(
                ConnectivityUtils.adjustAlpha(primaryColor, 0.7f)
            )
            binding.root.fitsSystemWindows = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerListener in onCreate, so GamesSync holds no reference to the
        // destroyed screen.
        gamesHelper.unregisterListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like back.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Dismisses whichever clear-all or settings dialog is held, so it does not stay open on a
        // screen that is no longer in front.
        alertDialog?.dismiss()
    }

    /**
     * Resets the panel to the disconnected state. isActivated true gives the signed-out look, and
     * onPlayerIdChanged sets it back to false.
     */
    override fun onSignedOut() {
        binding.gamesStateText.setText(R.string.disconnected)
        binding.gamesLoginText.text = ""
        binding.gamesIcon.isActivated = true
        // signed-out games icon
        binding.gamesIcon.setImageResource(
            R.drawable.ic_games_signed_out
        )
    }

    override fun onPlayerIdChanged(name: String) {
        binding.gamesStateText.setText(R.string.connected)
        binding.gamesLoginText.text = name
        binding.gamesIcon.isActivated = false
        // The player icon is loaded only when GamesSync has a URI; otherwise the image already in
        // the view stays.
        val iconUri = gamesHelper.getPlayerIconUri()
        if (iconUri != null) {
            val imageManager = ImageManager.create(this)
            imageManager.loadImage(binding.gamesIcon, iconUri)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the box when the user comes back, for example from the system app settings
        // opened by openNotificationSettings. It only ever enables the box here and never disables
        // it.
        if (NotificationHelper.canPostNotifications(this)) {
            binding.notificationsCheckBox.isEnabled = true
        }
    }

    override fun onStop() {
        super.onStop()
        // After dispose, the completion callback in clearAllData no longer runs, so the progress
        // dialog is dismissed here instead.
        progressDialog?.dismiss()
        clearAllSubscription.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result, whatever its request code, to GamesSync.
        gamesHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Lists the themes with the saved one preselected. The saved theme id is used directly as the
     * list position, so theme ids must equal positions in ThemeAdapter.
     */
    private fun showThemeDialog(mini: Boolean) {
        val theme = PreferenceSettings.getSavedTheme()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.title_select_theme)
        val adapter = ThemeAdapter(this, theme)
        // The captured current theme lets onThemeSelected do nothing but close the dialog when the
        // same item is tapped.
        builder.setSingleChoiceItems(adapter, theme) { dialog, which ->
            onThemeSelected(theme, mini, dialog, which)
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun showClearAllDialog() {
        // Stored in alertDialog so onPause can dismiss it; the dialog is shown in the same chain.
        alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.btn_clear_all_desc)
                .setPositiveButton(R.string.dialog_rate_yes_like) { dialog: DialogInterface, which: Int ->
                    onClearAllConfirmed(
                        dialog, which
                    )
                }
                .setNegativeButton(android.R.string.no) { dialog: DialogInterface, which: Int ->
                    onClearAllCancelled(
                        dialog, which
                    )
                }
                .show()
    }

    /**
     * Flips sound and stores it, then mutes ad audio when sound is off and sets the ad volume to
     * 0.5 when on or 0 when off. The per-cell sound box follows: turning sound off unchecks and
     * disables it without changing its stored value, and turning sound on reloads it from
     * preferences. So off then on keeps the earlier per-cell choice.
     */
    private fun toggleSound() {
        binding.soundCheckBox.toggle()
        val option = binding.soundCheckBox.isChecked
        preferences.setSound(option)
        adHelper.setMuted(!option)
        adHelper.setVolume(if (option) 0.5f else 0f)
        binding.soundCellCheckBox.isEnabled = option
        binding.soundCellButton.isEnabled = option
        if (!option) {
            binding.soundCellCheckBox.isChecked = false
        } else {
            binding.soundCellCheckBox.isChecked = preferences.isOptSoundC
        }
    }

    /**
     * Mini mode hides the legal links, the games panel, clear-all and hint-on-keyboard. Their
     * listeners stay bound, but gone views cannot be tapped.
     */
    private fun hideOptionalViews() {
        findViewById<View>(R.id.btn_terms_of_use).visibility = View.GONE
        findViewById<View>(R.id.btn_privacy_policy).visibility = View.GONE
        findViewById<View>(R.id.panel_google_games).visibility = View.GONE
        findViewById<View>(R.id.btn_clear_all).visibility = View.GONE
        findViewById<View>(R.id.btn_hint_on_keyboard).visibility = View.GONE
    }

    /**
     * Shows a blocking progress dialog, then runs the wipe on the schedulers supplied by
     * SchedulerTransformers and dismisses the dialog when it completes.
     */
    private fun clearAllData() {
        progressDialog = ProgressDialog(this)
        progressDialog!!.show()
        // The level directories are deleted through the application context rather than the
        // activity.
        val context: Context = applicationContext
        clearAllSubscription = Completable.fromAction {
            LevelStorage.deleteCategoryDirs(context)
            db.clearAllSolved()
            preferences.setSolvedCount(0)
            // Hints are reset before they are published, so what gets published is the reset
            // value.
            preferences.resetHints()
            preferences.publishHints()
        }
                .compose(SchedulerTransformers.getCompletableTransformer())
                .subscribe {
                    // The dialog is nulled after dismissal so a later wipe creates a fresh one.
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                }
    }

    /**
     * Clicks go to each row's button, not its check box. Toggle handlers flip the matching box and
     * save it, and the other handlers open screens or dialogs.
     */
    private fun bindClickListeners() {
        binding.crossSettingsButton.setOnClickListener { v: View? -> openCrossSettings() }
        binding.privacyPolicyButton.setOnClickListener { v: View? -> openPrivacyPolicy() }
        binding.termsOfUseButton.setOnClickListener { v: View? -> openTermsPage() }
        binding.limitAdsButton.setOnClickListener { v: View? -> togglePersonalAds() }
        binding.keyboardButton.setOnClickListener { v: View? -> toggleCustomKeyboard() }
        binding.keyboardVibroButton.setOnClickListener { v: View? -> toggleKeyboardVibro() }
        binding.largeFontButton.setOnClickListener { v: View? -> toggleLargeFont() }
        binding.allowNotificationsButton.setOnClickListener { v: View? -> onNotificationsClick() }
        binding.fullscreenButton.setOnClickListener { v: View? -> toggleFullscreen() }
        binding.hintOnKeyboardButton.setOnClickListener { v: View? -> toggleHintOnKeyboard() }
        binding.keepScreenLockButton.setOnClickListener { v: View? -> toggleKeepScreenOn() }
        binding.soundButton
            .setOnClickListener { v: View? -> onSoundClick() }
        binding.soundCellButton.setOnClickListener { v: View? -> toggleSoundCell() }
        binding.optionRoundSquaresButton.setOnClickListener { v: View? -> toggleRoundSquares() }
        binding.moreLinesButton.setOnClickListener { v: View? -> toggleMoreLines() }
        binding.colorsEditorButton.setOnClickListener { v: View? -> openSelectColors() }
        binding.themeButton.setOnClickListener { v: View? -> openThemeDialog() }
        binding.clearAllButton.setOnClickListener { v: View? -> openClearAllDialog() }
        binding.promoCodeButton.setOnClickListener { v: View? -> showPromoCodeDialog() }
        binding.gridZoomButton.setOnClickListener { v: View? -> toggleGridZoom() }
        binding.sidePanelsButton.setOnClickListener { v: View? -> toggleSidePanels() }
        binding.resetConsentButton.setOnClickListener { v: View? -> resetConsent() }
        binding.infoIdButton.setOnClickListener { v: View? -> copyRemoteConfigValue() }
    }

    private fun openCrossSettings() {
        val intent = Intent(this, CrossSettingsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Opens the page in whichever app handles ACTION_VIEW for the URI.
     */
    private fun openPrivacyPolicy() {
        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://app-docs.example/privacy_policy_esp.html"))
        startActivity(intent)
    }

    private fun openTermsPage() {
        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://app-docs.example/terms_and_conditions_esp.html"))
        startActivity(intent)
    }

    /**
     * Reads the allowance, inverts it and saves it. The box then shows the inverse (checked means
     * limited), and the new allowance goes to AdManager. Example: if allowed was true, it becomes
     * false, the box is checked and setPersonalizedAds(false) is called.
     */
    private fun togglePersonalAds() {
        preferences.setUserAllowedPersonalAds(!preferences.isUserAllowedPersonalAds(true))
        binding.limitAdsCheckBox.isChecked = !preferences.isUserAllowedPersonalAds(true)
        adHelper.setPersonalizedAds(preferences.isUserAllowedPersonalAds(true))
    }

    /**
     * After the flip, checked means the custom keyboard is off, so the stored value and the
     * enabled state of the four dependent controls all take the inverse. Example: going from
     * unchecked to checked stores false and disables the vibration and hint-on-keyboard rows.
     */
    private fun toggleCustomKeyboard() {
        binding.keyboardCheckBox.toggle()
        preferences.setCustomKeyboard(!binding.keyboardCheckBox.isChecked)
        binding.keyboardVibroCheckBox.isEnabled = !binding.keyboardCheckBox.isChecked
        binding.keyboardVibroButton.isEnabled = !binding.keyboardCheckBox.isChecked
        binding.hintOnKeyboardCheckBox.isEnabled = !binding.keyboardCheckBox.isChecked
        binding.hintOnKeyboardButton.isEnabled = !binding.keyboardCheckBox.isChecked
    }

    private fun toggleKeyboardVibro() {
        binding.keyboardVibroCheckBox.toggle()
        preferences.setKeyboardVibro(binding.keyboardVibroCheckBox.isChecked)
    }

    private fun toggleLargeFont() {
        binding.largeFontCheckBox.toggle()
        preferences.setLargeFont(binding.largeFontCheckBox.isChecked)
    }

    /**
     * With permission, this toggles and stores the preference. If a rationale is due, it asks
     * again at once. Otherwise it asks, unless the last answer was a denial, in which case it
     * shows a dialog leading to the app's system settings.
     */
    private fun onNotificationsClick() {
        if (NotificationHelper.canPostNotifications(this)) {
            binding.notificationsCheckBox.toggle()
            preferences.setNotif(binding.notificationsCheckBox.isChecked)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            if (notifBlocked) {
                // Dismisses any dialog already held, so replacing the reference does not leave an
                // earlier one open.
                alertDialog?.dismiss()
                alertDialog = AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title)
                    .setMessage(R.string.notif_settings)
                    .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, which: Int ->
                        this.openNotificationSettings(dialog, which)
                    }
                    .show()
            } else {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Closes the dialog before leaving for system settings; onResume re-enables the box if the
     * permission was granted there.
     */
    private fun openNotificationSettings(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        NotificationHelper.openAppSettings(this)
    }

    private fun toggleFullscreen() {
        binding.fullscreenCheckBox.toggle()
        preferences.setFullscreen(binding.fullscreenCheckBox.isChecked)
    }

    private fun toggleHintOnKeyboard() {
        binding.hintOnKeyboardCheckBox.toggle()
        preferences.setHintOnKeyboard(binding.hintOnKeyboardCheckBox.isChecked)
    }

    private fun toggleKeepScreenOn() {
        binding.keepScreenLockCheckBox.toggle()
        preferences.setKeepScreenOn(binding.keepScreenLockCheckBox.isChecked)
    }

    private fun onSoundClick() {
        toggleSound()
    }

    private fun toggleSoundCell() {
        binding.soundCellCheckBox.toggle()
        preferences.setOptSoundC(binding.soundCellCheckBox.isChecked)
    }

    private fun toggleRoundSquares() {
        binding.optionRoundSquaresCheckBox.toggle()
        preferences.setOptRoundedC(binding.optionRoundSquaresCheckBox.isChecked)
    }

    private fun toggleMoreLines() {
        binding.moreLinesCheckBox.toggle()
        preferences.setMoreClueLines(binding.moreLinesCheckBox.isChecked)
    }

    private fun openSelectColors() {
        startActivity(Intent(this, SelectColorsActivity::class.java))
    }

    private fun openThemeDialog() {
        showThemeDialog(miniMode)
    }

    private fun openClearAllDialog() {
        showClearAllDialog()
    }

    private fun showPromoCodeDialog() {
        // Adds the dialog fragment with no tag, so each tap adds a new instance.
        supportFragmentManager.beginTransaction().add(PromoCodeDialog(), null).commit()
    }

    private fun toggleGridZoom() {
        binding.gridZoomCheckBox.toggle()
        preferences.setZoomOption(binding.gridZoomCheckBox.isChecked)
    }

    private fun toggleSidePanels() {
        binding.sidePanelsCheckBox.toggle()
        preferences.setSidePanels(binding.sidePanelsCheckBox.isChecked)
    }

    /**
     * Clears the consent state stored by the User Messaging Platform; this method does not request
     * consent again.
     */
    private fun resetConsent() {
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.reset()
    }

    /**
     * Copies remoteConfig.configSummary() to the clipboard as plain text, then confirms with a
     * toast.
     */
    private fun copyRemoteConfigValue() {
        val clipboard = (getSystemService(
            CLIPBOARD_SERVICE
        ) as ClipboardManager)
        val clip = ClipData.newPlainText("label", remoteConfig.configSummary())
        clipboard.setPrimaryClip(clip)
        App.showToast(this, this.getString(R.string.copied))
    }

    /**
     * Logs the outcome as the analytics event prm_notif with "true" or "false". A grant enables
     * the box, and a denial disables it and sets notifBlocked. Neither changes the box's checked
     * state or the stored preference.
     */
    private fun onNotificationPermissionResult(isGranted: Boolean) {
        Timber.d("Permission is granted %s", isGranted)
        analyticsWrapper.logEvent("prm_notif", isGranted.toString())
        binding.notificationsCheckBox.isEnabled = isGranted
        notifBlocked = !isGranted
    }

    /**
     * The miniMode parameter shadows the field and comes from showThemeDialog. On a different
     * pick, this saves the theme, resets and refreshes the colour options, reports the theme name,
     * then finishes and starts a new SettingsActivity, in mini form if needed, so the screen is
     * rebuilt with the saved theme. On the same pick it only dismisses.
     */
    private fun onThemeSelected(
        currentTheme: Int, miniMode: Boolean, dialog: DialogInterface, which: Int
    ) {
        dialog.dismiss()
        if (currentTheme != which) {
            preferences.setTheme(which)
            colorOptions.reset()
            colorOptions.refresh()
            val theme = ThemeUtils.getThemeNameById(this, which)
            analyticsWrapper.setTheme(theme)
            finish()
            if (miniMode) {
                startActivity(createMiniIntent(applicationContext))
            } else {
                startActivity(Intent(applicationContext, SettingsActivity::class.java))
            }
        }
    }

    private fun onClearAllConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        clearAllData()
    }

    private fun onClearAllCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun openGoogleGames() {
        startActivity(Intent(this, GoogleGamesAccountActivity::class.java))
    }

    /**
     * Shows theme names by position, so row n holds the name of theme id n. Only the row equal to
     * selected is drawn checked.
     */
    class ThemeAdapter(private val context: Context, private val selected: Int) : BaseAdapter() {
        override fun getItem(position: Int): String {
            return ThemeUtils.getThemeNameById(context, position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            // A fixed count, so positions 0 to 5 are listed and getItem is only asked for theme
            // ids in that range.
            return 6
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // convertView is ignored, so every call inflates a new row. The layout's root must be
            // a CheckedTextView or the cast below throws.
            val itemView =
                LayoutInflater.from(
                    context
                )
            .inflate(R.layout.dialog_item_theme, parent, false)
            val item = itemView as CheckedTextView
            item.text = getItem(position)
            item.isChecked = position == selected
            return item
        }
    }

    companion object {
        /**
         * Opens this screen with the "mini" extra set to true, which onCreate reads into miniMode.
         */
        fun createMiniIntent(context: Context?): Intent {
            return Intent(context, SettingsActivity::class.java).putExtra("mini", true)
        }
    }
}
