/*
 * Shows the levels of one category in a grid and lets the player open or unlock them. onCreate
 * reads the category and lock flag from saved state or arguments, picks the column count and
 * builds the adapter over the levels list. onResume calls reloadLevels, which joins stored level
 * infos with database scores and the hide-solved preference and refills the grid through
 * showLevels whenever either changes. A click on an activated cell offers an unlock: paying hints
 * unlocks and then opens the level, while the rewarded-ad path keeps pendingLevel, unlocks in
 * onReward and opens the level in onDismissed.
 */
package com.belmelor.android.crossword.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.core.Level;
import com.belmelor.android.crossword.core.LevelInfo;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.db.DbCategory;
import com.belmelor.android.crossword.play.PlayActivity;
import com.elvevex.games.crosswords.spanish.R;

import ads.AdManager;
import ads.ConnectivityUtils;
import ads.LevelCategories;
import ads.GpgPrefs;
import ads.LevelManager;
import ads.LevelStorage;
import ads.LoadLevelData;
import ads.PreferenceSettings;

import adapters.LevelsAdapter;

import analytics.AnalyticsWrapper;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import app.billing.RemoteConfig;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

import io.reactivex.observers.DisposableObserver;

import app.tour.GuideTour2;

import ui.BaseFragment;
import app.dialogs.UnlockDialogs;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Passed to the adapter as this, and registered with the AdManager as its ad listener only while a
 * rewarded ad for a level is showing.
 */
public class SelectLevelFragment extends BaseFragment implements View.OnClickListener, AdManager.AdCloseListener,
        AdManager.AdDismissListener {

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_HAVE_LOCK = "key_have_lock";
    private static final String EXTRAS_LAYOUT_MANAGER_STATE = "EXTRAS_LAYOUT_MANAGER_STATE";
    private static final String CAT = "cat";
    private static final String FILE = "file";
    /**
     * Replaced in onCreate from resources according to orientation. The span lookup and the spacing
     * decoration both read it.
     */
    int spanCount = 3;
    private RecyclerView recyclerView;
    @Inject
    CrossDatabase database;
    @Inject
    PreferenceSettings prefs;
    @Inject
    GpgPrefs gpgPrefs;
    @Inject
    AnalyticsWrapper analytics;
    @Inject
    RemoteConfig featureFlags;
    @Inject
    AdManager adManager;
    /**
     * The adapter is built over this same list, so showLevels and setCategory change it in place
     * and then notify the adapter; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List levels = new ArrayList();
    private LevelsAdapter adapter;
    private String categoryId = "";
    private boolean haveLock;
    /**
     * Both start as empty disposables, so dispose can be called in onPause, onDestroyView and
     * before each new load without a null check.
     */
    private Disposable levelsSubscription = Disposables.empty();
    private Disposable unlockSubscription = Disposables.empty();
    /**
     * Captured in onPause while the view exists and written out in onSaveInstanceState.
     */
    private Parcelable layoutManagerState;
    /**
     * While true, the grid cannot scroll and onClick accepts only adapter position 1, the cell the
     * tooltip is attached to.
     */
    private boolean tooltipVisible = false;
    private GuideTour2 tooltip;
    private GridLayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Bundle from onViewStateRestored, held until the first non-empty level list arrives so the
     * scroll position is restored against real rows, then cleared.
     */
    private Bundle savedState;
    private AlertDialog alertDialog;
    private AlertDialog dialog;
    /**
     * Text from describeSolved on the latest load, sent with each unlock event to analytics.
     */
    private String lastLevelName = "";
    /**
     * Category and file of the level a rewarded ad is unlocking.
     */
    private Pair pendingLevel;
    private View emptyView;
    /**
     * Set in onReward after the unlock is requested; onDismissed opens the level only while it is
     * set, and openLevel clears it.
     */
    private boolean unlockPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // inflate ui elements
        View v = inflater.inflate(R.layout.fragment_select_level, container, false);
        recyclerView = v.findViewById(android.R.id.list);
        progressBar = v.findViewById(R.id.pbLoading);
        emptyView = v.findViewById(R.id.empty_view);
        if (PreferenceSettings.getSavedTheme() == 1) {
            v.setBackgroundColor(Color.DKGRAY);
        }

        // recycler view
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);

        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Scrolling is turned off while the tooltip is showing, so the highlighted cell stays
        // under it.
        layoutManager = new GridLayoutManager(getActivity(), spanCount) {
            @Override
            public boolean canScrollVertically() {
                return !tooltipVisible;
            }
        };
        layoutManager.setUsingSpansToEstimateScrollbarDimensions(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is created in onCreate, before the view, so it exists whenever a layout
                // pass asks for span sizes.
                int type = adapter.getItemViewType(position);
                // the banner and header rows fill a whole row
                if (type == LevelsAdapter.TYPE_BANNER || type == LevelsAdapter.TYPE_HEADER) {
                    return spanCount;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Takes spanCount as it is now, which onCreate has already set from resources.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(ConnectivityUtils.dp(60), spanCount));

        adapter.setBannerEnabled(featureFlags.isBannerEnabled());
        // Premium categories show as locked unless gpgPrefs reports the generator mode.
        if (LevelCategories.isPremiumCategory(categoryId) && !gpgPrefs.isGenerator()) {
            adapter.setPremiumLocked(true);
        }

        // The listener runs on every layout pass and is removed only after showTooltip finds the
        // cell at position 1 and shows the tour, so early passes before that cell exists simply
        // retry.
        if (prefs.isFirstPlay() && featureFlags.isTooltipFeatureEnabled() && featureFlags.isTooltipEnabled()) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (showTooltip()) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Disposed before the views are nulled, so a late onNext cannot reach a null recyclerView.
        levelsSubscription.dispose();
        super.onDestroyView();
        // reloadLevels and showLevels check progressBar for null to tell that no view exists.
        recyclerView = null;
        progressBar = null;
        emptyView = null;
        layoutManager = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        levelsSubscription.dispose();
        // After disposal an in-flight unlock no longer delivers onUnlockComplete, so the level is
        // not opened automatically once the fragment is paused.
        unlockSubscription.dispose();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (recyclerView != null) {
            // The scroll position is captured while the view still exists, so onSaveInstanceState can store it.
            layoutManagerState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a level shows its updated solved state.
        reloadLevels();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (layoutManagerState != null) {
            outState.putParcelable(EXTRAS_LAYOUT_MANAGER_STATE, layoutManagerState);
        }
        outState.putBoolean(KEY_HAVE_LOCK, haveLock);
        outState.putString(KEY_TYPE, categoryId);
        // The pending level is stored as two strings. onCreate rebuilds it only when both have text.
        if (pendingLevel != null) {
            outState.putString(CAT, (String) pendingLevel.getFirst());
            outState.putString(FILE, (String) pendingLevel.getSecond());
        }
        Timber.d("onSaveInstanceState %s", toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onClosed() {
        // do nothing
    }

    @Override
    public void onReward(int rewardAmount) {
        // The ad unlock costs 0 hints, so requestUnlock passes its check whenever the hint count
        // is not negative; modifyList false keeps onUnlockComplete from opening the level, which
        // is left to onDismissed.
        if (this.pendingLevel != null) {
            requestUnlock(pendingLevel, 0, false);
            analytics.logEvent("unlock_ad");
            unlockPending = true;
        }
    }

    @Override
    public void onDismissed() {
        // Opens the level only if a reward arrived for this ad; closing an ad early just
        // unregisters the listeners.
        if (pendingLevel != null && unlockPending) {
            unlockPending = false;
            openLevel((String) pendingLevel.getFirst(), (String) pendingLevel.getSecond(), false);
        }
        adManager.removeListener(this);
        adManager.setDismissListener(null);
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving after onDestroyView are ignored.
        if (recyclerView == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        // NO_POSITION covers a view whose adapter position is being updated; with the tooltip
        // showing, only position 1 reacts.
        if (position != RecyclerView.NO_POSITION && (!tooltipVisible || position == 1)) {
            LevelInfo info = adapter.getItem(position);
            // An activated cell is treated as locked and leads to the unlock dialog; any other
            // cell opens at once.
            if (view.isActivated()) {
                promptUnlock(info);
            } else {
                openLevel(info.getCategory(), info.getFile(), info.getSolvedInCloud());
            }
            // Any accepted click ends the tooltip, which also turns grid scrolling back on.
            tooltipVisible = false;
            if (tooltip != null) {
                tooltip.dismiss();
                tooltip = null;
            }
        }
    }

    public void showPrizeDialog() {
        // Stored in dialog so onPause can dismiss it.
        dialog = new AlertDialog.Builder(requireContext())
                .setMessage(R.string.dialog_prize_get_text)
                .setPositiveButton(android.R.string.ok, this::onPrizeDialogOk)
                .setCancelable(true)
                .show();
    }

    public void reloadLevels() {
        // A null progressBar means no view exists, and the method returns before starting a load.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        if (ConnectivityUtils.isEmpty(categoryId)) {
            return;
        }
        // The grid is hidden only while nothing is shown yet, so a reload over existing content
        // keeps it visible.
        if (levels.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
        // Cancels the previous load so only one stream feeds the list.
        levelsSubscription.dispose();
        // The stream emits again on each score or hide-solved change, so onNext can run many times
        // for one call.
        levelsSubscription = (Disposable) loadLevels(categoryId, haveLock, prefs.getLevelForward())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LoadLevelData>() {
                    @Override
                    public void onNext(LoadLevelData data) {
                        int firstUnsolved = data.getFirstUnSolvedLvl();
                        List list = data.getData();
                        lastLevelName = LevelManager.INSTANCE.describeSolved(categoryId, list);
                        showLevels(list, firstUnsolved, data.getAllSolved());
                        if (list.isEmpty()) {
                            Timber.w("empty level data %s", categoryId);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        // On a failed load the spinner is hidden and the grid shown with whatever
                        // it held before.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) requireContext().getApplicationContext();
        // Fills the @Inject fields; it must run before the adapter below is created, since the
        // adapter takes prefs.
        app.getAppComponent().injectSelectLevelFragment(this);
        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments, so a recreated fragment keeps the
            // category it last showed, including one set later through setCategory.
            categoryId = savedInstanceState.getString(KEY_TYPE);
            haveLock = savedInstanceState.getBoolean(KEY_HAVE_LOCK);
            String cat = savedInstanceState.getString(CAT);
            String file = savedInstanceState.getString(FILE);
            // The pending level is rebuilt only when both strings have text; otherwise it stays
            // null and no ad unlock is resumed.
            if (ConnectivityUtils.isNotEmpty(cat) && ConnectivityUtils.isNotEmpty(file)) {
                pendingLevel = new Pair(cat, file);
            }
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                categoryId = bundle.getString(KEY_TYPE);
                haveLock = bundle.getBoolean(KEY_HAVE_LOCK);
            }
        }
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = resources.getInteger(R.integer.lvls_columns_count_land);
        } else {
            spanCount = resources.getInteger(R.integer.lvls_columns_count);
        }
        // The adapter exists from here on, before onCreateView, which sets it on the grid and
        // reads item types from it.
        adapter = new LevelsAdapter(levels, this, prefs);
    }

    private void promptUnlock(final LevelInfo info) {
        // The price comes from remote config and is charged in hints only on the dialog's OK path.
        final int price = featureFlags.getUnlockCost();
        final Pair level = new Pair(info.getCategory(), info.getFile());
        try {
            final FragmentActivity activity = requireActivity();
            ConnectivityUtils.getThemeColor(activity, R.attr.colorAccent);
            int categoryColor = LevelCategories.getCategoryColor(categoryId);
            // OK charges the price and opens the level after the unlock (modifyList true).
            Function0<Unit> ok = () -> unlockWithHints(level, price);
            if (featureFlags.isAdUnlockEnabled()) {
                dialog = UnlockDialogs.INSTANCE.createUnlockDialogWithAd(activity, price, categoryColor, ok,
                        () -> prepareAdUnlock(level, activity));
            } else {
                dialog = UnlockDialogs.INSTANCE.createUnlockDialog(activity, price, categoryColor, ok);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private Observable loadLevels(final String categoryId, final boolean haveLock, Pair dayLevel) {
        // Runs on the io scheduler that reloadLevels subscribes on, so reading stored level infos
        // stays off the main thread.
        return Single.fromCallable(() -> {
            Timber.d("start loading levels %s", categoryId);
            long start = System.currentTimeMillis();
            Map levelMap = LevelStorage.loadLevelInfos(categoryId);
            List levelsOfCategory = new ArrayList(levelMap.values());

            // dayLevel holds "<category>_<file>"; a matching solved level gets a prize
            if (dayLevel != null && dayLevel.getFirst() != null) {
                String cat = (String) dayLevel.getFirst();
                // The split is at the first underscore, so "cat_lvl_5" gives tag "cat" and file
                // "lvl_5"; a string with no underscore or with nothing after it gives no prize.
                int indexUnderscore = cat.indexOf('_');
                if (indexUnderscore != -1) {
                    String tag = cat.substring(0, indexUnderscore);
                    String file = cat.substring(indexUnderscore + 1);
                    if (categoryId.equals(tag) && !file.isEmpty()) {
                        for (Object obj : levelsOfCategory) {
                            LevelInfo info = (LevelInfo) obj;
                            if (info.isSolved() && file.equals(info.getFile())) {
                                info.setHasPrize(true);
                                // Only the first solved level with that file gets the prize.
                                break;
                            }
                        }
                    }
                }
            }
            // Sorted once here, before scores are combined in.
            Collections.sort(levelsOfCategory, new LevelCategories.LevelInfoComparator(categoryId));
            Timber.d("end loading levels %s", (System.currentTimeMillis() - start));
            return levelsOfCategory;
        }).flatMapObservable(levelInfos -> {
            // Turns the one-time list into a stream that stays open for score and preference
            // updates.
            return combineLevelsAndState(categoryId, haveLock, levelInfos);
        });
    }

    private Unit unlockWithHints(Pair levelName, int unlockCost) {
        // modifyList true makes onUnlockComplete open the level once the hints are spent.
        requestUnlock(levelName, unlockCost, true);
        return null;
    }

    private Unit prepareAdUnlock(Pair level, FragmentActivity activity) {
        // Remembered so that onReward, onDismissed and onSaveInstanceState know which level the ad is for.
        pendingLevel = level;
        // The fragment listens for the reward and the dismissal only for this ad; onDismissed and
        // openLevel unregister it.
        adManager.addListener(this);
        adManager.setDismissListener(this);
        adManager.showRewardedAd(activity);
        analytics.logEvent("try_unlock_ad");
        return null;
    }

    private ObservableSource combineLevelsAndState(String categoryId, boolean haveLock,
                                                   List levelInfos) {
        // combineLatest emits only after each source has emitted once, then again whenever scores
        // or the hide-solved flag change; distinctUntilChanged skips repeats of an equal value.
        return Observable.combineLatest(
                Observable.just(levelInfos),
                database.observeScores().distinctUntilChanged(),
                prefs.getHideSolvedObservable().distinctUntilChanged(),
                (levels, stateInfos, hideSolved) -> {
                    List lvls = UnlockDialogs.INSTANCE.buildLevelList(categoryId, (List) levels,
                            (List) stateInfos);
                    return LevelManager.INSTANCE.partitionLevels(lvls, (Boolean) hideSolved, haveLock);
                });
    }

    private void unlockLevel(Pair levelName, int price) {
        // The full name uses the fragment's current categoryId and the pair's file; the pair's
        // category is not used here.
        String pathName = Level.getFullName(categoryId, (String) levelName.getSecond());
        // save state
        database.makeUnlocked(pathName);
        // modify hints
        prefs.addHints(-price);

        analytics.logUnlock(pathName, lastLevelName);
        // Only an exact count of 0 after the deduction logs that no hints are left.
        if (prefs.getHints() == 0) {
            analytics.logNoHintsLeft(null);
        }
    }

    private void onUnlockComplete(boolean modifyList, Pair levelName) {
        // isAdded stops the fragment from starting an activity after it has been detached.
        if (isAdded() && modifyList) {
            openLevel((String) levelName.getFirst(), (String) levelName.getSecond(), false);
        }
    }

    private void onPrizeDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.dialog = null;
    }

    private void scrollToPosition(int pos) {
        // Scrolls only when the grid is still at the top, so it does not override the player's own
        // scroll.
        if (recyclerView != null && recyclerView.computeVerticalScrollOffset() == 0) {
            recyclerView.smoothScrollToPosition(pos + 2);
        }
    }

    private void requestUnlock(Pair levelName, int price, boolean modifyList) {
        // With price 0, as on the ad path, the check passes whenever the hint count is not
        // negative.
        if (prefs.getHints() >= price) {
            unlockSubscription.dispose();
            // The database write and hint change run on io, and the completion callback returns to
            // the main thread.
            unlockSubscription = Completable.fromAction(() -> unlockLevel(levelName, price))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> onUnlockComplete(modifyList, levelName));
        } else {
            App.showToast(getActivity(), getString(R.string.toast_not_enough_hints));
        }
    }

    private void showLevels(List levelInfos, int firstUnsolved, boolean allSolved) {
        // Replaced in place because the adapter holds this list.
        levels.clear();
        levels.addAll(levelInfos);
        // Without a view the list is still updated, but nothing is redrawn.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);

            // The all-solved flag is set only for a non-empty list in which every level is solved.
            adapter.setAllSolved(!levelInfos.isEmpty() && allSolved);
            adapter.notifyDataSetChanged();
            if (ConnectivityUtils.hasItems(levelInfos)) {
                // A restored scroll position wins over jumping to the first unsolved level, and is
                // used only once.
                if (savedState != null) {
                    restoreLayoutState(savedState);
                    savedState = null;
                } else if (firstUnsolved >= 0) {
                    // Posted so the scroll runs after the grid has laid out the new items.
                    recyclerView.post(() -> scrollToPosition(firstUnsolved));
                }
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openLevel(String category, String file, boolean solvedInCloud) {
        Intent intent = PlayActivity.LevelIntentFactory.createIntent(getActivity(), category, file, solvedInCloud);
        startActivity(intent);
        // Opening a level also ends any ad flow, so a later dismissal does not open it a second
        // time.
        adManager.removeListener(this);
        adManager.setDismissListener(null);
        unlockPending = false;
    }

    private void restoreLayoutState(Bundle savedInstanceState) {
        // Does nothing when the bundle has no saved grid state or the view is gone.
        Parcelable state = savedInstanceState != null ? savedInstanceState.getParcelable(EXTRAS_LAYOUT_MANAGER_STATE) : null;
        if (state != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(state);
        }
    }

    private boolean showTooltip() {
        FragmentActivity activity = getActivity();
        // Returns null until position 1 is laid out, which makes the layout listener retry.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(1);
        if (!featureFlags.isTooltipEnabled() || holder == null || activity == null || holder.itemView == null) {
            return false;
        }
        tooltip = new GuideTour2(activity, prefs, analytics);
        tooltip.showFirstLevelTour(holder.itemView);
        tooltipVisible = true;
        return true;
    }

    public void setCategory(DbCategory category) {
        // Changing the category clears the shown list at once, so old levels do not show while the
        // new ones load.
        this.categoryId = category.id;
        this.haveLock = category.haveLock;
        levels.clear();
        // Before onCreate there is no adapter yet; onCreate builds it over the cleared list.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Without a view this returns early, and onResume loads the new category later.
        reloadLevels();
    }

    private static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int spanCount;

        public GridSpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Rows are counted from itemCount minus one. With 10 items and 3 columns, rows =
            // ceil(9 / 3) = 3, so positions 7 to 9 get the bottom spacing.
            int rows = (int) Math.ceil((parent.getAdapter().getItemCount() - 1) / (double) spanCount);
            if (parent.getChildAdapterPosition(view) > (rows - 1) * spanCount) {
                outRect.bottom = spacing;
            } else {
                outRect.bottom = 0;
            }
        }
    }
}
