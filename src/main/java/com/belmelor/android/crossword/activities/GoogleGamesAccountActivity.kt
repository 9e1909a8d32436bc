/*
 * Drives the Play Games account screen through GamesSync. Clicks start sign-in, open the
 * achievements and leaderboards screens, or start a save or load, and the auto-sync checkbox
 * mirrors and sets GamesSync's setting. The activity registers as the listener in onCreate and
 * unregisters in onDestroy; sign-in state reaches it only through onSignedOut and
 * onPlayerIdChanged. Save and load disable both buttons and show a spinner until a syncCallback
 * method reports the outcome with a toast.
 */
package com.belmelor.android.crossword.activities

import android.os.Bundle
import android.view.View
import ads.GamesSync
import app.layout.bind.GoogleGamesBinding
import app.ui.BaseActivity
import com.belmelor.android.crossword.App
import com.google.android.gms.common.images.ImageManager
import com.elvevex.games.crosswords.spanish.R
import javax.inject.Inject

/**
 * Play Games account: sign in, the player's name, achievements, leaderboards, and saving or loading
 * the cloud save. GamesSync's listener callbacks switch the cards between signed out and signed in.
 */
class GoogleGamesAccountActivity : BaseActivity(), GamesSync.SyncListener {
    @Inject
    lateinit var gamesSync: GamesSync

    private lateinit var binding: GoogleGamesBinding

    /**
     * Every outcome goes through done, which hides the spinner and enables both buttons again.
     */
    private val syncCallback = object : GamesSync.SyncCallback {
        override fun onMerged() = done(R.string.games_loaded)
        override fun onNoData() = done(R.string.games_no_data)
        override fun onFailure() = done(R.string.games_save_failed)
        override fun onLoadFailed() = done(R.string.games_load_failed)
        override fun onSaved() = done(R.string.games_saved)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as App).appComponent.injectGoogleGamesAccountActivity(this)
        binding = GoogleGamesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.btnSignIn.setOnClickListener { gamesSync.signIn(this) }
        binding.cvAchievements.setOnClickListener { gamesSync.showAchievements(this) }
        binding.cvLeaderboards.setOnClickListener { gamesSync.showLeaderboards(this) }
        // The checkbox is set before its listener is attached, so restoring the stored state does
        // not call setSyncEnabled.
        binding.cbAutoSync.isChecked = gamesSync.isSyncEnabled()
        binding.cbAutoSync.setOnCheckedChangeListener { _, checked -> gamesSync.setSyncEnabled(checked) }
        binding.btnSave.setOnClickListener {
            showProgress(true)
            gamesSync.syncWithCloud(syncCallback)
        }
        binding.btnLoad.setOnClickListener {
            showProgress(true)
            gamesSync.loadSnapshot(syncCallback)
        }

        // The screen starts in the signed-out layout. refreshSignInState comes after
        // registerListener so that its answer reaches this listener and can switch the cards.
        showSignedIn(false)
        gamesSync.registerListener(this)
        gamesSync.refreshSignInState()
    }

    override fun onDestroy() {
        gamesSync.unregisterListener(this)
        super.onDestroy()
    }

    override fun onSignedOut() {
        showSignedIn(false)
    }

    override fun onPlayerIdChanged(id: String) {
        showSignedIn(true)
        binding.tvUserName.text = id
        // The avatar is loaded only when GamesSync has an icon URI; otherwise the view keeps
        // whatever it already shows.
        val iconUri = gamesSync.getPlayerIconUri()
        if (iconUri != null) {
            ImageManager.create(this).loadImage(binding.ivAvatar, iconUri)
        }
    }

    private fun showSignedIn(signedIn: Boolean) {
        val shown = if (signedIn) View.VISIBLE else View.GONE
        // The sign-in card is the inverse of the others, so either it or the account cards show,
        // never both.
        binding.cvSignIn.visibility = if (signedIn) View.GONE else View.VISIBLE
        binding.cvUser.visibility = shown
        binding.cvAchievements.visibility = shown
        binding.cvLeaderboards.visibility = shown
        binding.cvSavedGames.visibility = shown
    }

    private fun showProgress(busy: Boolean) {
        binding.pbSaveLoad.visibility = if (busy) View.VISIBLE else View.GONE
        binding.btnSave.isEnabled = !busy
        binding.btnLoad.isEnabled = !busy
    }

    /**
     * message is a string resource id.
     */
    private fun done(message: Int) {
        showProgress(false)
        App.showToast(this, getString(message))
    }
}
