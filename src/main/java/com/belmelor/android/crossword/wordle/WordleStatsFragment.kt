/*
 * Shows the stored Wordle statistics in a dialog and lets the player wipe them. Each database call
 * runs on the io scheduler and delivers its result to the main thread. The single disposable field
 * holds whichever call is current: load and the reset button dispose it before starting another,
 * and onDestroyView disposes the last one. After a reset the same view is reloaded, so the cleared
 * figures appear without reopening the dialog.
 */
package com.belmelor.android.crossword.wordle

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import ads.ColorOptions
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.db.CrossDatabase
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import wordle.WordleStats
import wordle.wordleStatsOf

/**
 * Wordle statistics: games, win rate, streaks and the guess distribution; they can be reset.
 */
class WordleStatsFragment : DialogFragment() {
    @Inject
    lateinit var database: CrossDatabase

    @Inject
    lateinit var colorOptions: ColorOptions

    private var disposable: Disposable = Disposables.empty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (requireContext().applicationContext as App).appComponent.injectWordleStatsFragment(this)
        val view = inflater.inflate(R.layout.dialog_wordle_stats, container, false)
        // Without a 'color' argument the title card keeps its layout colour.
        arguments?.let { if (it.containsKey("color")) view.findViewById<CardView>(R.id.cv_title).setCardBackgroundColor(it.getInt("color")) }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_reset).setOnClickListener {
            disposable.dispose()
            disposable = Completable.fromAction { database.wordleDao().resetStats() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { load(view) }
        }
        load(view)
        return view
    }

    private fun load(view: View) {
        disposable.dispose()
        disposable = Single.fromCallable { wordleStatsOf(database.wordleDao().getStats()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { stats -> show(view, stats) }
    }

    private fun show(view: View, stats: WordleStats) {
        view.findViewById<TextView>(R.id.tv_played).text = stats.totalGames.toString()
        // An integer percentage rounded down: 7 wins in 9 games gives 700 / 9 = 77, and no games
        // gives 0 instead of a division by zero.
        val rate = if (stats.totalGames > 0) stats.wins * 100 / stats.totalGames else 0
        view.findViewById<TextView>(R.id.tv_win_rate).text = getString(R.string.wordle_stats_percent, rate)
        view.findViewById<TextView>(R.id.tv_streak).text = stats.lastStreak.toString()
        view.findViewById<TextView>(R.id.tv_best_streak).text = stats.bestStreak.toString()
        val list = view.findViewById<LinearLayout>(R.id.ll_distribution)
        list.removeAllViews()
        // At least 1, so an all-zero or empty distribution never divides by zero.
        val max = maxOf(stats.distributions.maxOrNull() ?: 0, 1)
        stats.distributions.forEachIndexed { i, count ->
            val row = TextView(requireContext())
            // Rows are numbered from 1, one per guess count.
            row.text = getString(R.string.wordle_stats_row, i + 1, count)
            row.setTextColor(Color.WHITE)
            row.setBackgroundColor(resources.getColor(if (count == 0) R.color.wordle_absent else R.color.wordle_correct, null))
            // Bars run from 40 dp for zero to 200 dp for the largest count, using integer
            // division: count 3 with max 7 gives 40 + 480 / 7 = 108 dp.
            val width = (resources.displayMetrics.density * (40 + 160 * count / max)).toInt()
            row.layoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = 4 }
            list.addView(row)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Keeps a pending load or reset from calling show on a destroyed view.
        disposable.dispose()
    }

    companion object {
        fun newInstance(color: Int): WordleStatsFragment {
            val fragment = WordleStatsFragment()
            fragment.arguments = Bundle().apply { putInt("color", color) }
            return fragment
        }
    }
}
