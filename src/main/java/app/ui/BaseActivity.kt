/*
 * Base activity that records the current language tag and saved theme, sends hardware volume keys
 * to music playback and makes the toolbar home button act as back. onCreate applies the stored
 * theme mode. Each onResume compares that mode with the stored preference. If it changed, the new
 * theme is applied and the activity is recreated. Otherwise the activity subscribes to the
 * app-wide error stream so a storage-full error can show a toast. The single subscription field
 * holds whichever of the two was set up and is disposed in onPause, so it only lives between
 * resume and pause.
 */
package app.ui

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ads.ConnectivityUtils
import ads.LevelCategories as CrosswordConfig
import ads.LocaleUtils
import ads.PreferenceSettings
import ads.ThemeUtils
import com.belmelor.android.crossword.App
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.DisposableSingleObserver
import androidx.core.content.ContextCompat
import timber.log.Timber
import java.util.concurrent.TimeUnit

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Read in onCreate; subclasses can read it, but only this class assigns it.
     */
    protected var languageTag: String? = null
        private set
    /**
     * Starts as an already-empty disposable, so onPause can dispose it even when onResume never
     * subscribed.
     */
    private var subscription: Disposable = Disposables.empty()
    /**
     * Mode applied by this instance. onResume compares it with the stored value to detect a change
     * made elsewhere, and getCategoryColor uses category colors only while it is 0.
     */
    protected var themeMode: Int = 0

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        val uiMode = overrideConfiguration.uiMode
        // Copies the current configuration over the override but keeps the override's uiMode. The
        // only value the override still changes is day/night mode; locale, font scale and the rest
        // stay as the base context has them.
        overrideConfiguration.setTo(baseContext.resources.configuration)
        overrideConfiguration.uiMode = uiMode
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        LocaleUtils.getStoredLanguage()
        super.attachBaseContext(newBase)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.d("onConfigurationChanged")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate %s", this)
        languageTag = LocaleUtils.getLanguage()
        themeMode = PreferenceSettings.getSavedTheme()
        ThemeUtils.applyTheme(this, themeMode)
        // Hardware volume keys adjust the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy %s", this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause %s", this)
        subscription.dispose()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume %s", this)

        val theme = PreferenceSettings.getSavedTheme()
        // Differs when the theme preference was changed after this instance applied its own, e.g.
        // stored 1 while themeMode is still 0.
        if (themeMode != theme) {
            themeMode = theme
            ThemeUtils.applyTheme(this, theme)
            // recreate on the main thread once the new theme is applied
            subscription = Single.timer(0L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Long>() {
                    override fun onSuccess(t: Long) {
                        restartActivity()
                    }

                    // A timer error is ignored, and then no recreate happens.
                    override fun onError(e: Throwable) {
                    }
                })
        } else {
            // Empty messages are dropped; empty is also the value onLoadError writes back after
            // handling one.
            subscription = App.errorObservable()
                .filter { msg: String -> msg.isNotEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { msg: String? -> onLoadError(this, msg) }
        }
    }

    private fun onLoadError(activity: BaseActivity, msg: String?) {
        Timber.d("thread id %s", Thread.currentThread().id.toString())
        // Only this message shows a toast; any other non-empty message is just cleared.
        if ("NO_SPACE_LEFT" == msg) {
            Toast.makeText(activity, R.string.error_no_space_left, Toast.LENGTH_LONG).show()
        }
        // Cleared whether or not a toast was shown.
        App.setError("")
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart %s", this)
    }

    override fun onStop() {
        super.onStop()
        Timber.d("onStop %s", this)
    }

    /**
     * Called by ConsentDialog once its accept button closed it.
     */
    open fun onConsentAccepted() {
    }

    /**
     * Recreates the activity so the newly applied theme takes effect; subclasses may override it.
     */
    open fun restartActivity() {
        recreate()
    }

    fun getCategoryColor(category: String): Int {
        return try {
            var color: Int? = null
            // Category colors apply only in theme mode 0. In any other mode, or when the category
            // has no color (null), the theme's colorPrimary attribute is used.
            if (themeMode == 0) {
                color = CrosswordConfig.getCategoryColor(category)
            }
            if (color == null) {
                color = ConnectivityUtils.getThemeColor(this, R.attr.colorPrimary)
            }
            color
        } catch (e: Exception) {
            Timber.e(e, "loading color")
            ContextCompat.getColor(this, R.color.colorPrimary)
        }
    }
}
