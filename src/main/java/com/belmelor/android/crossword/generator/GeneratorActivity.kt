/*
 * Lets the user pick a grid size and either a clue category or a difficulty, then builds a
 * crossword, saves it and opens it in PlayActivity. onResume disables both buttons and calls
 * loadStats, which loads the last generated level and the level progress through an Rx Single,
 * stores them in levelInfo and levelStats, and calls bindViews to fill the category spinner,
 * restore saved choices and re-enable the buttons. generate reads the spinners and hands size,
 * categories and difficulty to startGeneration, which runs generateLevel and routes the outcome to
 * onGenerated or onGenerateError. onPause writes the spinner choices back to prefs so that the
 * next bindViews restores them, and onDestroy disposes any pending work.
 */
package com.belmelor.android.crossword.generator

import ads.LevelCategories as CrosswordConfig
import ads.GpgPrefs
import ads.LevelManager
import ads.LevelStats
import ads.LevelStorage
import ads.PreferenceSettings
import ads.SchedulerTransformers
import ads.setVisible
import timber.log.Timber
import analytics.AnalyticsWrapper
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbCategory
import com.belmelor.android.crossword.play.PlayActivity
import com.elvevex.games.crosswords.spanish.R
import app.billing.RemoteConfig
import app.layout.bind.GeneratorBinding
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.io.IOException
import javax.inject.Inject
import app.ui.BaseActivity

class GeneratorActivity : BaseActivity() {
    private lateinit var binding: GeneratorBinding

    @Inject
    lateinit var db: CrossDatabase

    @Inject
    lateinit var prefs: PreferenceSettings

    @Inject
    lateinit var gamePrefs: GpgPrefs

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Stays null until loadStats succeeds; generate returns at once while it is null, so the
     * Generate button does nothing before the stats arrive.
     */
    private var levelStats: LevelStats? = null

    /**
     * Last generated level; Continue opens it only when it is non-null, and bindViews enables
     * Continue only while it is unsolved.
     */
    private var levelInfo: LevelInfo? = null

    /**
     * Spinner entry that stands for every completed category plus the default one; bindViews
     * inserts it at index 0 only when the list has at least two entries.
     */
    private val allLabel = "All"

    /**
     * Both start as empty disposables so onDestroy can dispose them even if no load or generation
     * has run yet.
     */
    private var statsDisposable: Disposable = Disposables.empty()
    private var generateDisposable: Disposable = Disposables.empty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseActivity>.onCreate(savedInstanceState)

        binding = GeneratorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val app = applicationContext as App
        // The injected lateinit fields would throw if read before this call, and prefs is read a
        // few lines below.
        app.appComponent.injectGeneratorActivity(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.title_generator)

        var adapter = ArrayAdapter.createFromResource(
            this,
            R.array.spinner_generator_puzzle_sizes, android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerSize.adapter = adapter
        // Position 2 is only the first default; bindViews replaces it with prefs.generatorSize.
        binding.spinnerSize.setSelection(2)

        adapter = ArrayAdapter.createFromResource(
            this,
            R.array.spinner_difficulty, android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerDifficulty.adapter = adapter
        binding.spinnerDifficulty.setSelection(adapter.count - 1)
        // Clamps the saved difficulty to the last adapter index so bindViews never selects past
        // the end; with 4 entries, a saved value of 5 becomes 3.
        if (prefs.generatorDifficulty > adapter.count - 1) {
            prefs.generatorDifficulty = adapter.count - 1
        }

        binding.generateButton.setOnClickListener { generate() }
        // Reopens the saved generator level by its file name, the same route onGenerated takes
        // after a new level is built.
        binding.continueButton.setOnClickListener {
            val info = levelInfo
            if (info != null) {
                val intent = PlayActivity.createIntent(
                    this,
                    "generator", info.file, false
                )
                startActivity(intent)
            }
        }

        // Runs here while levelStats is still null, so the clue-set spinner is filled only by the
        // later call from loadStats.
        bindViews()
    }

    private fun bindViews() {
        // Theme 1 gets a grey panel background
        if (PreferenceSettings.getSavedTheme() == 1) {
            binding.panel.setBackgroundColor(Color.GRAY)
        }

        // The extra defaults to true; true shows the clue-set controls and hides difficulty, false
        // does the reverse.
        val hasCategories = intent.getBooleanExtra("BY_CATEGORIES", true)
        val stats = levelStats
        binding.progress.setVisible(false)
        binding.lblClues.setVisible(hasCategories)
        binding.spinnerClueSet.setVisible(hasCategories)
        binding.lblDifficulty.setVisible(!hasCategories)
        binding.spinnerDifficulty.setVisible(!hasCategories)
        if (stats != null && hasCategories) {
            val list = completedCategories(stats).map { category -> category.name }
                .toMutableList()
            // The default category is always added, so fewer than two entries means no completed
            // categories: with none completed the list is just the default and the spinner is
            // hidden; with A and B completed it becomes All, A, B, default.
            list.add(ClueImporter.DEFAULT_CATEGORY)
            if (list.size < 2) {
                binding.spinnerClueSet.isVisible = false
                binding.lblClues.isVisible = false
            } else {
                binding.spinnerClueSet.isVisible = true
                binding.lblClues.isVisible = true
                list.add(0, allLabel)
            }

            val adapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                list
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.spinnerClueSet.adapter = adapter
            // Restores the saved category by name; if it is no longer listed, the spinner keeps
            // its first entry.
            val index = list.indexOf(prefs.generatorCategory)
            if (index >= 0) {
                binding.spinnerClueSet.setSelection(index)
            }
        }
        binding.spinnerSize.setSelection(prefs.generatorSize)
        binding.spinnerDifficulty.setSelection(prefs.generatorDifficulty)
        val info: LevelInfo? = this.levelInfo
        // Generate is re-enabled here because onResume disabled it until this point.
        binding.continueButton.isEnabled = info != null && !info.isSolved
        binding.generateButton.isEnabled = true
        binding.lvlImageContinue.clear()
        binding.lvlImageContinue.setLevel(levelInfo)
        binding.lvlImageContinue.setVisible(info != null && !info.isSolved)
    }

    override fun onDestroy() {
        super<BaseActivity>.onDestroy()
        statsDisposable.dispose()
        generateDisposable.dispose()
    }

    override fun onPause() {
        super<BaseActivity>.onPause()
        // selectedItem is null when the spinner was never filled, and then the saved category is
        // kept.
        val item = binding.spinnerClueSet.selectedItem as? String
        if (item != null) {
            prefs.generatorCategory = item
        }
        prefs.generatorSize = binding.spinnerSize.selectedItemPosition
        prefs.generatorDifficulty = binding.spinnerDifficulty.selectedItemPosition
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super<BaseActivity>.onResume()
        // Both buttons remain disabled until loadStats reaches bindViews; its error path only
        // hides the progress bar.
        binding.generateButton.isEnabled = false
        binding.continueButton.isEnabled = false
        loadStats()
    }

    private fun generate() {
        val stats = levelStats ?: return

        val categories = CrosswordConfig.getCategories(gamePrefs)
        val item = binding.spinnerClueSet.selectedItem as? String
        var selCategories: MutableList<DbCategory> = ArrayList<DbCategory>()
        if (item != null) {
            val defCat = ClueImporter.DEFAULT_CATEGORY
            // All gives every completed category plus a placeholder default DbCategory; the
            // default label gives only that placeholder.
            if (item == allLabel) {
                selCategories = completedCategories(stats)
                    .toMutableList()
                selCategories.add(DbCategory(defCat, "", 0, false))
            } else if (item == defCat) {
                selCategories.add(DbCategory(defCat, "", 0, false))
            }
            // A real category whose name matches the selection replaces whatever was chosen above
            // with just that category; a selection that matches nothing leaves the list empty.
            for (category in categories) {
                if (category.name == item) {
                    selCategories = ArrayList()
                    selCategories.add(category)
                    break
                }
            }
        }

        // Each size entry is parsed from its first part, so an entry such as 15x15 gives 15; 13 is
        // used when no valid position is selected, such as -1.
        var size = 13
        val array = resources.getStringArray(R.array.spinner_generator_puzzle_sizes)
        val position = binding.spinnerSize.selectedItemPosition
        if (position >= 0 && position < array.size) {
            size = array[position].split("x")[0].toInt()
        }
        if (size > 0) {
            // The difficulty spinner position is passed straight through as the difficulty level.
            startGeneration(size, selCategories, binding.spinnerDifficulty.selectedItemPosition)
        }
    }

    @SuppressLint("CheckResult")
    private fun startGeneration(
        size: Int,
        categories: List<DbCategory>,
        difficulty: Int
    ) {
        val context = applicationContext
        // Used by both result handlers to log the elapsed time in seconds.
        val startTime = System.currentTimeMillis()
        binding.progress.setVisible(true)
        binding.generateButton.isEnabled = false
        // The name counts on from the solved total, so with 7 solved the new level is named #8.
        val name = "#" + (prefs.solvedCount + 1)
        // defer with fromCallable makes generateLevel run only at subscription, with scheduling
        // set by SchedulerTransformers; an exception thrown inside reaches onGenerateError.
        generateDisposable = Single.defer {
            Single.fromCallable<LevelData> {
                generateLevel(
                    this,
                    context, size, categories, name, difficulty
                )
            }
        }
            .compose(SchedulerTransformers.getSingleTransformer<LevelData>())
            .subscribe(
                { data ->
                    onGenerated(
                        this,
                        context, size, startTime, categories, data
                    )
                },
                { e -> onGenerateError(this, startTime, e) })
    }

    // Categories whose saved levels are at least 95% solved
    private fun completedCategories(stats: LevelStats): List<DbCategory> {
        // A missing count is taken as 0. With 40 saved levels a category needs 38 solved (40 ×
        // 0.95 = 38.0), and a category with 0 saved levels always qualifies because 0 ≥ 0.
        val list: MutableList<DbCategory> = ArrayList<DbCategory>()
        for (category in CrosswordConfig.getCategories(gamePrefs)) {
            val solved = stats.solvedByCategory[category.id] ?: 0
            if (solved >= (category.savedLevelsCount * 0.95)) {
                list.add(category)
            }
        }
        return list
    }

    @SuppressLint("CheckResult")
    private fun loadStats() {
        binding.progress.setVisible(true)
        // Both loads run in one callable and return as a pair; either half may be null.
        statsDisposable = Single.fromCallable {
            val info = CrosswordGenerator.loadResult()

            val progress = LevelManager.buildProgress(
                this,
                db, prefs, gamePrefs
            )
            Pair<LevelStats?, LevelInfo?>(progress, info)
        }
            .compose(SchedulerTransformers.getSingleTransformer<Pair<LevelStats?, LevelInfo?>>())
            .subscribe({ pair ->
                levelStats = pair.first
                levelInfo = pair.second
                // This call fills the clue-set spinner and re-enables Generate.
                bindViews()
            },
                { e ->
                    Timber.e(e, "load stats")
                    // Only the progress bar is hidden here, so both buttons stay disabled after a
                    // failed load.
                    binding.progress.setVisible(false)
                })
    }

    /**
     * These helpers take the activity as an explicit argument instead of reading its state through
     * this.
     */
    companion object {
        @Throws(IOException::class)
        private fun generateLevel(
            activity: GeneratorActivity,
            context: Context?,
            size: Int,
            categories: List<DbCategory>,
            name: String,
            difficulty: Int
        ): LevelData {
            // Runs on every generation, before the layout is built from the database.
            ClueImporter.applyRemoteRemovals(activity.remoteConfig, activity.prefs, activity.db)
            // context!! throws if context is null; startGeneration always passes
            // applicationContext.
            val generateResult =
                CrosswordGenerator.generateLayout(context!!, size, activity.db, categories)
            val data: LevelData = generateResult.data
            data.name = name
            // The first save writes the level before any keys are filled; a failed save throws,
            // which ends in onGenerateError.
            if (!LevelStorage.saveLevelData(
                    data,
                    "generator",
                    "result"
                )
            ) {
                throw RuntimeException("failed to save file")
            }
            data.file = "result"
            // Clue usage times are recorded only after the first save has succeeded.
            activity.db.updateGeneratorCluesTime(generateResult.usedClues)
            // Below 3, keys are filled and the same file is saved again with the difficulty set;
            // at 3 or above, the first save stands and the difficulty field is not set here.
            if (difficulty < 3) {
                CrosswordGenerator.fillKeys(data, difficulty)
                data.difficulty = difficulty
                if (!LevelStorage.saveLevelData(
                        data,
                        "generator", data.file
                    )
                ) {
                    throw RuntimeException("failed to save file")
                }
            }
            return data
        }

        private fun onGenerated(
            activity: GeneratorActivity,
            context: Context,
            size: Int,
            startTime: Long,
            categories: List<DbCategory>,
            data: LevelData?
        ) {
            // Whole seconds by integer division, so 2500 ms gives 2.
            val time = ((System.currentTimeMillis() - startTime) / 1000).toString()
            if (data != null) {
                activity.startActivity(
                    PlayActivity.createIntent(
                        context, "generator",
                        data.file, false
                    )
                )
                // Category ids are joined with the default comma separator, and a null difficulty
                // is logged as 0.
                activity.analyticsWrapper.logGenerated(
                    size,
                    time,
                    categories.joinToString { it.id },
                    data.difficulty ?: 0
                )
                val levelForward = activity.prefs.levelForward
                val levelName =
                    Level.getFullName("generator", data.file)
                // A pending hint reward that names this generator level and holds a positive count
                // is granted, then cleared so it is granted only once.
                if (levelForward != null
                    && levelForward.first == levelName && levelForward.second > 0
                ) {
                    activity.prefs.addHintsAndNotify(levelForward.second, false)
                    activity.prefs.setLevelForward(null, 0)
                }
            } else {
                // A null result shows an error and logs the same failed event as onGenerateError.
                App.showMessage(activity, activity.getString(R.string.error))
                activity.analyticsWrapper.logEvent("failed", time)
            }
            // Both branches hide the progress bar and re-enable Generate.
            activity.binding.progress.setVisible(false)
            activity.binding.generateButton.isEnabled = true
        }

        /**
         * Handles any exception from generateLevel, including failed saves, and restores the same
         * UI state as onGenerated.
         */
        private fun onGenerateError(activity: GeneratorActivity, startTime: Long, e: Throwable) {
            Timber.e(e)
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show()
            activity.binding.progress.setVisible(false)
            val time = ((System.currentTimeMillis() - startTime) / 1000).toString()
            activity.analyticsWrapper.logEvent("failed", time)
            activity.binding.generateButton.isEnabled = true
        }
    }
}
