/*
 * Offers the ways to get a hint (a letter, a word, a full reveal, a rewarded video, asking a
 * friend or opening the store) and passes each request to a host activity that implements
 * HintsListener. Letter, word and reveal requests check the balance from PreferenceSettings
 * against costs from RemoteConfig, then either dismiss and notify the listener or shake the
 * counter. Flags read from the arguments in onCreate switch to tutorial or mini mode, which hide
 * parts of the layout in onCreateView and onViewCreated. onResume subscribes to the hint balance
 * and, if an ad was shown within the last minute, starts a one-second countdown that keeps the
 * video button locked. onPause disposes both subscriptions, so they run only while the fragment is
 * resumed.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.layout.bind.HintsBinding
import ads.AdManager
import ads.GamesSync
import ads.PreferenceSettings
import ads.setVisible
import app.billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.store.StoreActivity
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class HintsDialogFragment : DialogFragment() {
    private val binding get() = _binding!!
    private var _binding: HintsBinding? = null

    /**
     * Set in onAttach only when the host implements HintsListener and cleared in onDetach; every
     * call uses ?., so with no listener the buttons do nothing except dismiss.
     */
    private var listener: HintsListener? = null
    private var shakeAnimation: Animation? = null
    private var soundButtons = false
    /**
     * In tutorial mode, letter and word hints cost 0, the video card and store button are hidden,
     * and the counter shows a plain label.
     */
    private var tutorialMode = false
    private var miniMode = false

    /**
     * Both always hold a value, so onPause can call dispose() on them before onResume has ever
     * subscribed.
     */
    private var timerSubscription: Disposable = Disposables.empty()
    private var hintsSubscription: Disposable = Disposables.empty()

    @Inject
    lateinit var prefs: PreferenceSettings
    @Inject
    lateinit var adHelper: AdManager
    @Inject
    lateinit var remoteConfigManager: RemoteConfig
    @Inject
    lateinit var gamesSync: GamesSync

    /**
     * Callbacks the host activity implements; letter and word requests carry the cost to charge,
     * which is 0 in tutorial mode.
     */
    interface HintsListener {
        fun onRevealHintRequested()
        fun onLetterHintRequested(count: Int)
        fun onWordHintRequested(count: Int)
        fun onAskFriendRequested(dialog: HintsDialogFragment)
        fun onVideoRequested(dialog: HintsDialogFragment)
    }

    private fun onVideoClick(view: View) {
        // isSelected acts as the lock flag that onResume sets while the post-ad countdown runs; a
        // locked button shows a toast instead of requesting a video. The dialog is not dismissed
        // in either case.
        if (!view.isSelected) {
            listener?.onVideoRequested(this)

        } else {
            App.showToast(activity, getString(R.string.toast_no_video_ad_available))
        }
    }

    private fun onLetterHintClick(view: View) {
        val hints = prefs.getHints()
        // With a balance of 3 and a cost of 5, the counter shakes and a toast appears; in tutorial
        // mode the cost is 0, so any non-negative balance passes.
        val count = if (tutorialMode) 0 else remoteConfigManager.getLetterHintCost()
        if (hints >= count) {
            dismiss()
            listener?.onLetterHintRequested(count)
        } else {
            startShakeAnimation()
            App.showToast(activity, getString(R.string.toast_not_enough_hints))
        }
    }

    private fun onWordHintClick(view: View) {
        val hints = prefs.getHints()
        val count = if (tutorialMode) 0 else remoteConfigManager.getWordHintCost()
        if (hints >= count) {
            dismiss()
            listener?.onWordHintRequested(count)
        } else {
            startShakeAnimation()
            App.showToast(activity, getString(R.string.toast_not_enough_hints))
        }
    }

    private fun onRevealHintClick(view: View) {
        val hints = prefs.getHints()
        // Unlike letter and word hints, the reveal cost is not waived in tutorial mode, and the
        // listener receives no count.
        if (hints >= remoteConfigManager.getRevealHintCost()) {
            dismiss()
            listener?.onRevealHintRequested()
        } else {
            startShakeAnimation()
            Toast.makeText(activity, R.string.toast_not_enough_hints, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onAskFriendClick(view: View) {
        listener?.onAskFriendRequested(this)
    }

    private fun onOpenStoreClick(view: View) {
        val intent = Intent(context, StoreActivity::class.java)
        // Passes the "novideo" flag to StoreActivity as an extra.
        intent.putExtra("novideo", true)
        startActivity(intent)
    }

    /**
     * In tutorial mode the label omits the balance, so the count, which may be null, is ignored.
     */
    private fun updateHintsLabel(count: Int?) {
        if (tutorialMode) {
            binding.hintsTotal.text = getString(R.string.hints)
        } else {
            binding.hintsTotal.text = getString(R.string.title_hints_count, count)
        }
    }

    /**
     * Observable.interval emits 0, 1, 2, … one second apart. With elapsed 15, the first tick (0)
     * shows progress 15 and text "45", the same as onResume set. The last tick (44) shows progress
     * 59 and text "1", after which completion calls resetTimerViews.
     */
    private fun updateTimer(elapsed: Long, tick: Long) {
        binding.timerProgress.progress = (elapsed + tick).toInt()
        binding.timerText.text = (60L - elapsed - tick).toString()
    }

    private fun onTimerError(e: Throwable) {
        Timber.e(e)
    }

    /**
     * Runs when the countdown completes; it unlocks the video button and hides the timer, matching
     * the unlocked branch of onResume.
     */
    private fun resetTimerViews() {
        binding.btnVideo.isSelected = false
        binding.timerLayout.visibility = View.GONE
        binding.timerText.text = ""
    }

    private fun startShakeAnimation() {
        // Skips the shake once the view is destroyed and _binding is null.
        if (_binding != null && binding.hintsTotal != null)
            binding.hintsTotal.startAnimation(shakeAnimation)
    }

    private fun bindClickListeners() {
        binding.btnVideo.setOnClickListener { view: View -> onVideoClick(view) }
        binding.btnLetter.setOnClickListener { view: View -> onLetterHintClick(view) }
        binding.btnWord.setOnClickListener { view: View -> onWordHintClick(view) }
        binding.btnReveal.setOnClickListener { view: View -> onRevealHintClick(view) }
        binding.btnClose.setOnClickListener { view: View -> onCloseClick(view) }
        binding.btnAskFriend.setOnClickListener { view: View -> onAskFriendClick(view) }
        binding.btnOpenStore.setOnClickListener { view: View -> onOpenStoreClick(view) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = HintsBinding.inflate(inflater, container, false)
        val rootView = binding.root
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The color is optional; only tint the counter when one was passed in
        val color = arguments?.let { if (it.containsKey("color")) it.getInt("color") else null }
        val textView = rootView.findViewById<View>(R.id.tv_hints_total)
        if (textView != null && color != null) {
            (textView.background as GradientDrawable).setColor(color)
        }
        if (tutorialMode) {
            val cardView = rootView.findViewById<View>(R.id.card_view_btn_video)
            if (cardView != null) {
                cardView.setVisible(false)
            }
            val button = rootView.findViewById<View>(R.id.btn_open_store)
            if (button != null) {
                button.setVisible(false)
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the subscriptions created in onResume; without disposal, each pause/resume
        // cycle would leave an earlier timer and balance subscriber running next to the new ones.
        timerSubscription.dispose()
        hintsSubscription.dispose()
    }

    override fun onResume() {
        super.onResume()
        hintsSubscription = prefs.getHintsObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { value: Int? ->
                updateHintsLabel(value)
            }
        // The video button stays locked for a minute after the last ad was shown
        val current = System.currentTimeMillis()
        // Integer division truncates, so an ad shown 15.7 s ago gives 15. Only values from 1 to 59
        // lock the button; 0 (shown less than a second ago), negative values and 60 or more take
        // the unlocked branch.
        val secondsAfterLast = (current - adHelper.getLastShownTime()) / 1000
        if (1L <= secondsAfterLast && secondsAfterLast < 60) {
            val secondsLeft = 60 - secondsAfterLast
            binding.timerProgress.progress = secondsAfterLast.toInt()
            binding.timerText.text = secondsLeft.toString()
            binding.timerLayout.visibility = View.VISIBLE
            binding.btnVideo.isSelected = true
            // take(secondsLeft) limits the countdown to exactly secondsLeft ticks, after which
            // onComplete calls resetTimerViews.
            timerSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                .take(secondsLeft)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tick -> updateTimer(secondsAfterLast, tick) },
                    { error -> onTimerError(error) },
                    { resetTimerViews() })
        } else {
            binding.btnVideo.isSelected = false
            binding.timerLayout.visibility = View.GONE
            binding.timerText.text = ""
        }
    }

    override fun onStart() {
        super.onStart()
        // Asks the ad manager to load rewarded ads each time the fragment starts.
        adHelper.loadRewardedAds(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The costs are shown on the button labels only outside tutorial mode; tutorial mode uses
        // fixed texts without costs.
        val letters = remoteConfigManager.getLetterHintCost()
        val letterTxt = letters.toString()
        val words = remoteConfigManager.getWordHintCost()
        val wordsTxt = words.toString()
        if (tutorialMode) {
            binding.cardViewBtnVideo.setVisible(false)
            binding.btnLetter.text = getString(R.string.dialog_hints_open_letter_tutor)
            binding.btnWord.text = getString(R.string.dialog_hints_open_word_tutor)
        } else {
            binding.btnVideo.text = getString(R.string.dialog_hints_show_video, remoteConfigManager.getVideoRewardHints().toString())
            binding.btnLetter.text = getString(R.string.dialog_hints_open_letter, letterTxt)
            binding.btnWord.text = getString(R.string.dialog_hints_open_word, wordsTxt)
        }
        // Mini mode hides the word hint, ask-a-friend and store options, leaving the video, letter
        // and reveal buttons.
        if (miniMode) {
            binding.cardHintWord.setVisible(false)
            binding.cardAskFriend.setVisible(false)
        }
        if (miniMode) {
            binding.btnOpenStore.visibility = View.GONE
        }
        bindClickListeners()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Clears the window background so that only the inflated layout is drawn.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HintsListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity().applicationContext as App).getAppComponent().injectHintsDialog(this)
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake)
        // A missing arguments bundle or missing key leaves each flag false.
        soundButtons = arguments?.getBoolean("sndbtn") ?: false
        tutorialMode = arguments?.getBoolean("tutorial") ?: false
        miniMode = arguments?.getBoolean("mini") ?: false
    }

    companion object {
        /**
         * Never sets "mini". The tutorial flag comes from the parameter, so this can also build a
         * normal dialog with the sound flag and an optional color.
         */
        fun newTutorialInstance(sndBtn: Boolean, color: Int?, tutorial: Boolean): HintsDialogFragment {
            val fragment = HintsDialogFragment()
            val args = Bundle().apply {
                putBoolean("sndbtn", sndBtn)
                putBoolean("tutorial", tutorial)
                if (color != null)
                    putInt("color", color)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Sets only "mini" and the optional color, so tutorial mode is off and normal hint costs
         * apply.
         */
        fun newMiniInstance(color: Int?): HintsDialogFragment {
            val fragment = HintsDialogFragment()
            val args = Bundle().apply {
                putBoolean("mini", true)
                if (color != null)
                    putInt("color", color)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
