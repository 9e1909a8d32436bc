/*
 * Declares the injection contract that callers use: one void method per injectable class, plus one
 * accessor for the AnalyticsWrapper. It names no providers. AppComponentImpl supplies each body by
 * forwarding to a private helper that sets that class's fields. The caller passes an object it
 * already built and gets nothing back, so the object is filled in place.
 */
package app.di;

import ui.BaseFragment;
import app.dialogs.ConsentDialog;
import app.dialogs.FeedbackDialogFragment;
import app.dialogs.GameSettingsDialog;
import app.dialogs.HintsDialogFragment;
import app.dialogs.PromoCodeDialog;
import app.dialogs.SpecialOfferDialog;
import app.dialogs.WordInfoDialog;
import app.ui.GameActivity;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity;
import com.belmelor.android.crossword.fragments.SelectLevelFragment;
import com.belmelor.android.crossword.generator.GeneratorActivity;
import com.belmelor.android.crossword.main.FeedbackActivity;
import com.belmelor.android.crossword.play.LevelCompleteDialog;
import com.belmelor.android.crossword.play.PlayActivity;
import com.belmelor.android.crossword.play.PlayPresenter;
import com.belmelor.android.crossword.settings.CrossSettingsActivity;
import com.belmelor.android.crossword.settings.SettingsActivity;
import com.belmelor.android.crossword.store.StoreActivity;
import com.belmelor.android.crossword.theme.SelectColorsActivity;
import com.belmelor.android.crossword.ui.daily.DailyLevelsActivity;
import com.belmelor.android.crossword.ui.start.StartActivity;
import com.belmelor.android.crossword.view.GridWordView;
import com.belmelor.android.crossword.view.GridWordleView;
import com.belmelor.android.crossword.wordle.WordleActivity;
import com.belmelor.android.crossword.wordle.WordleStatsFragment;

import analytics.AnalyticsWrapper;

/**
 * Entry points for injection. Each method fills the given object's fields from shared providers.
 * The parameter type decides which members are set.
 */
public interface AppInjector {
    /**
     * GridWordView and GridWordleView are the two view types here; both receive prefs and color
     * options.
     */
    void injectGridWordView(GridWordView gridWordView);

    void injectFeedbackActivity(FeedbackActivity feedbackActivity);

    void injectPlayPresenter(PlayPresenter playPresenter);

    void injectPlayActivity(PlayActivity playActivity);

    void injectGameActivity(GameActivity gameActivity);

    void injectStartActivity(StartActivity startActivity);

    void injectPromoCodeDialog(PromoCodeDialog promoCodeDialog);

    void injectDailyLevelsActivity(DailyLevelsActivity dailyLevelsActivity);

    /**
     * Java picks the method by the declared parameter type. A subclass passed here gets only what
     * injectFragmentMembers sets, even if it has extra fields.
     */
    void injectBaseFragment(BaseFragment baseFragment);

    void injectConsentDialog(ConsentDialog consentDialog);

    void injectGoogleGamesAccountActivity(GoogleGamesAccountActivity googleGamesAccountActivity);

    void injectWordInfoDialog(WordInfoDialog dialog);

    void injectStoreActivity(StoreActivity storeActivity);

    void injectLevelCompleteDialog(LevelCompleteDialog levelCompleteDialog);

    void injectSpecialOfferDialog(SpecialOfferDialog specialOfferDialog);

    /**
     * The only member that returns a value. AppComponentImpl answers it by calling get on
     * analyticsProvider at each call.
     */
    AnalyticsWrapper getAnalytics();

    void injectCrossSettingsActivity(CrossSettingsActivity crossSettingsActivity);

    void injectHintsDialog(HintsDialogFragment hintsDialog);

    void injectSelectColorsActivity(SelectColorsActivity selectColorsActivity);

    void injectGeneratorActivity(GeneratorActivity generatorActivity);

    void injectWordleActivity(WordleActivity wordleActivity);

    /**
     * App is the application class itself; its only injected value is PreferenceSettings.
     */
    void injectApp(App app);

    void injectFeedbackDialog(FeedbackDialogFragment feedbackDialog);

    void injectGridWordleView(GridWordleView gridWordleView);

    void injectWordleStatsFragment(WordleStatsFragment wordleStatsFragment);

    /**
     * SelectLevelFragment has its own method and gets six values through FragmentInjector, not the
     * BaseFragment set.
     */
    void injectSelectLevelFragment(SelectLevelFragment selectLevelFragment);
    void injectSettingsActivity(SettingsActivity settingsActivity);
    void injectGameSettingsDialog(GameSettingsDialog gameSettingsDialog);
}
