/*
 * Shows the daily-puzzle calendar as a three-page month pager, lets the player pick a day and
 * starts the play screen for it. onCreate inflates the layout, injects the fields, builds the
 * pager through setupPager and may show a one-time info dialog. Each onResume starts a background
 * scan of stored daily levels; its result fills levelProgress, which the adapter reads back
 * through progressProvider, and gives per-month solved counts that markCompleteMonths saves to
 * ProgressStore before asking for a sync. onPause swaps the running scan for an empty disposable,
 * which cancels it.
 */
package com.belmelor.android.crossword.ui.daily

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import bind.DailyLevelsBinding
import app.ui.BaseActivity
import calendar.DateUtils as CalendarUtils
import calendar.MonthAdapter
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.play.PlayActivity
import com.elvevex.games.crosswords.spanish.R
import ads.ConnectivityUtils
import ads.DateUtils
import ads.GamesSync
import ads.GpgPrefs
import ads.LevelStorage
import ads.PreferenceSettings
import ads.SchedulerTransformers
import io.reactivex.Single
import timber.log.Timber
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.disposables.SerialDisposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import calendar.ProgressStore

class DailyLevelsActivity : BaseActivity() {
    /**
     * Filled by injectDailyLevelsActivity in onCreate, so these fields must not be read before
     * that call.
     */
    @Inject lateinit var prefs: PreferenceSettings
    @Inject lateinit var gpgPrefs: GpgPrefs
    @Inject lateinit var database: CrossDatabase
    @Inject lateinit var gamesHelper: GamesSync

    private lateinit var binding: DailyLevelsBinding
    private lateinit var pagerAdapter: MonthAdapter

    private var infoDialog: AlertDialog? = null

    /**
     * Page index equals list index: entry 0 is two months back and the last entry is the current
     * month, each set to day 1.
     */
    private val months: List<Calendar> by lazy { createMonths() }
    /**
     * Keys come from dateKey; days with no stored level info have no entry.
     */
    private var levelProgress: Map<Long, Int> = emptyMap()
    private var selectedDate: Calendar? = Calendar.getInstance()
    /**
     * Holds at most one progress subscription; set disposes whatever was held before.
     */
    private val disposables = SerialDisposable()
    /**
     * Reads levelProgress when called rather than capturing it, so the adapter sees the new map
     * after each reload once it rebinds.
     */
    private val progressProvider: (Calendar) -> Int = { dayPercentage(it) }

    private fun createMonths(): List<Calendar> {
        val result = mutableListOf<Calendar>()
        val today = Calendar.getInstance()
        // Offsets 0, 1 and 2 give the current and two previous months; the clone keeps today
        // unchanged, and Calendar.add rolls the year, so January minus one gives December of the
        // year before.
        repeat(3) { offset ->
            val month = (today.clone() as Calendar).apply {
                add(Calendar.MONTH, -offset)
                set(Calendar.DAY_OF_MONTH, 1)
            }
            result += month
        }
        // упорядочиваем: самый старый → самый свежий
        return result.reversed()
    }
    /** возвращает ключ yyyymmdd для поля levelProgress */
    private fun dateKey(cal: Calendar): Long {
        // MONTH is zero-based, hence the +1; with month field 2 and day 5 the key is year*10000 +
        // 305. dayPercentage repeats this formula, so the two must change together.
        return cal.get(Calendar.YEAR) * 10_000L +
                (cal.get(Calendar.MONTH) + 1) * 100L +
                cal.get(Calendar.DAY_OF_MONTH)
    }


    private fun setupPager() {
        // The day callback clones the tapped Calendar so selectedDate does not share the adapter's
        // object; the arrow callback adds dir to the current page and ignores targets outside the
        // three pages.
        pagerAdapter = MonthAdapter(months,
                { cal ->
                    selectedDate = cal.clone() as Calendar
                    pagerAdapter.setSelectedDate(selectedDate)
                },
                { dir ->
                    val target = binding.pager.currentItem + dir
                    if (target in months.indices) {
                        binding.pager.setCurrentItem(target, true)
                    }
                },
                progressProvider)
        binding.pager.adapter = pagerAdapter
        binding.pager.setCurrentItem(months.lastIndex, false) // текущий месяц — последняя страница
        pagerAdapter.setSelectedDate(selectedDate)
        binding.pager.setCurrentItem(months.lastIndex, false)
        pagerAdapter.setSelectedDate(selectedDate)

        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // monthStart is moved to the month's last day, for example 30 for a 30-day month,
                // so a past page preselects its final day.
                val monthStart = months[position].clone() as Calendar
                monthStart.set(Calendar.DAY_OF_MONTH, monthStart.getActualMaximum(Calendar.DAY_OF_MONTH))

                val today   = Calendar.getInstance()
                // Only year and month are compared, so on the current page the selection is today
                // rather than the month's last day.
                selectedDate = if (monthStart.get(Calendar.YEAR)  == today.get(Calendar.YEAR) &&
                    monthStart.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                    today            // держим уже точное «сегодня»
                } else {
                    monthStart
                }
                pagerAdapter.setSelectedDate(selectedDate)
            }
        })


        binding.openButton.setOnClickListener { openDay(it) }

        val primary = ContextCompat.getColor(this, R.color.colorPrimary)
        if (ConnectivityUtils.isTablet(this)) {
            binding.root.setBackgroundColor(ConnectivityUtils.adjustAlpha(primary, 0.7f))
            binding.root.fitsSystemWindows = true
        }
    }

    private fun openDay(v: View) {
        val date = selectedDate ?: run {
            Toast.makeText(this, "Выбери день", Toast.LENGTH_SHORT).show(); return
        }
        // apply returns the same object, so whatever setToNoon changes also changes selectedDate
        // and the millis put in the "date" extra.
        val date12 = date.apply { DateUtils.setToNoon(this) }
        // Same yyyy-MM-dd pattern that subscribeProgress uses as the level key, so the play screen
        // and the scan address the same file.
        val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(date12.time)
        val intent = PlayActivity.createIntent(
            this, "daily", dateStr, false
        )
        intent.putExtra("date", date.timeInMillis)
        startActivity(intent)
    }

    /**
     * Reads the level info for every day shown in the given months, builds per-day percentages and
     * per-month counts of fully solved days, and deletes daily files that match none of those
     * days.
     */
    private fun subscribeProgress(months: List<Calendar>): Disposable {
        val store = ProgressStore.getInstance(applicationContext)

        return Single.create<kotlin.Pair<Map<Long,Int>, Map<Calendar,Int>>> { emitter ->
            try {
                val shownDays = months.flatMap { CalendarUtils.buildMonthDays(it) }

                // All daily files by name; each one matched at 161 is removed from the map, so
                // only files for days outside the shown grids stay in it for deletion.
                val cacheFiles = LevelStorage.listLevelFiles("daily")
                    .filter { it.isFile }
                    .associateBy { it.name }.toMutableMap()

                val fmt   = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val percentByDay = HashMap<Long, Int>()
                val solvedByMonth= HashMap<Calendar, Int>()

                for (day in shownDays) {
                    // These checks let onPause stop the scan early without emitting or deleting
                    // more files.
                    if (emitter.isDisposed) return@create
                    val key  = fmt.format(day.time)
                    // Days without info are skipped and show 0 through dayPercentage.
                    val info = LevelStorage.readLevelInfo(
                        "daily", key) ?: continue

                    val percent = info.percentage
                    percentByDay[dateKey(day)] = percent
                    cacheFiles.remove("$key.json")
                    Timber.d("progress %s %s",key,percent)

                    if (percent == 100) {
                        // The count is keyed by the Calendar from months, not by day, so
                        // markCompleteMonths can look it up with the same instances.
                        months.firstOrNull {
                            it.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                                    it.get(Calendar.YEAR)  == day.get(Calendar.YEAR)
                        }?.let { mon -> solvedByMonth[mon] = (solvedByMonth[mon] ?: 0) + 1 }
                    }
                }
                // A month already marked done in the store counts as every day solved, so it stays
                // complete even after its files are gone.
                months.forEach { month ->
                    if (store.isMonthDone(month)){
                        solvedByMonth[month] = month.getActualMaximum(Calendar.DAY_OF_MONTH)
                    }
                }

                // удаляем устаревшие файлы
                for (file in cacheFiles.values) {
                    if (emitter.isDisposed) return@create
                    file.delete()
                    Timber.d("removed file %s",file.name)
                }

                if (!emitter.isDisposed) emitter.onSuccess(percentByDay to solvedByMonth)
            } catch (e: Throwable) {
                if (!emitter.isDisposed) emitter.onError(e)
            }

        }.compose(SchedulerTransformers.getSingleTransformer())
            .subscribe({ (percentByDay, solvedByMonth) ->
                levelProgress = percentByDay
                // notifyDataSetChanged rebinds the pages, so progressProvider now reads the new
                // levelProgress.
                pagerAdapter.setMonthProgress(solvedByMonth)
                pagerAdapter.notifyDataSetChanged()
                markCompleteMonths(solvedByMonth)
            }, { e: Throwable ->
                Timber.e(e,"loading daily progress")
            })
    }

    private fun onInfoConfirmed(dialog: DialogInterface, which: Int) {
        // Saving the confirmation stops onCreate from showing the dialog again.
        prefs.markDailyInfoConfirmed()
        dialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView

        super.onCreate(savedInstanceState)
        binding = DailyLevelsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Only saved theme value 1 gets the gray background.
        if (PreferenceSettings.getSavedTheme() == 1) {
            binding.root.setBackgroundColor(Color.GRAY)
        }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_daily_puzzles)

        (applicationContext as App).appComponent.injectDailyLevelsActivity(this)
        // Runs after injection; the pager needs months and the binding.
        setupPager()
        if (prefs.isDailyInfoConfirmed.not()) {
            // Not cancelable, so the only way out is OK, which records the confirmation.
            infoDialog = AlertDialog.Builder(this)
                .setTitle(R.string.dlg_daily_puzzles_fo_title)
                .setMessage(R.string.dlg_daily_puzzles_fo_message)
                .setPositiveButton(android.R.string.ok, this::onInfoConfirmed)
                .setCancelable(false)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        // Dismissing here keeps the dialog from outliving its window.
        infoDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Replacing the subscription disposes the running scan; onResume starts a new one, so
        // progress made on the play screen shows on return.
        disposables.set(Disposables.empty())
    }

    override fun onResume() {
        super.onResume()
        disposables.set(subscribeProgress(months))
    }

    /**
     * Returns 0 for any day missing from levelProgress.
     */
    private fun dayPercentage(date: Calendar): Int = levelProgress[
        date.get(Calendar.YEAR) * 10_000L +
            (date.get(Calendar.MONTH) + 1) * 100L +
            date.get(Calendar.DAY_OF_MONTH)] ?: 0

    /**
     * A month is full when its count reaches its actual day count, for example 30 of 30. Only
     * months not yet marked in the store set changed, so the sync runs at most once per call and
     * only when something new was recorded.
     */
    private fun markCompleteMonths(progress: Map<Calendar,Int>) {
        val store = ProgressStore.getInstance(applicationContext)
        var changed = false
        months.forEach { cal ->
            val done = progress[cal] ?: 0
            val isFull = done >= cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            if (isFull && !store.isMonthDone(cal)) {
                store.markMonthDone(cal); changed = true
            }
        }
        if (changed) gamesHelper.syncIfEnabled()
    }
}
