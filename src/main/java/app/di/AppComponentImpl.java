/*
 * Builds a set of shared service providers from an AppModule, then fills in the fields of
 * activities, fragments, dialogs, views and a presenter when asked. Builder.build checks that a
 * module was set and supplies a ToolsModule. The private constructor stores the tools module, then
 * initialize creates thirteen providers in dependency order, each wrapped by CachingProvider.wrap.
 * Each public inject method forwards to a private helper. The helper reads the providers it needs
 * and passes each value to a static setter on a members-injector class, so the provider fields are
 * the state that all injections share. initialize never calls get on these fields; the first get
 * comes from an inject method, getAnalytics or createNavigationCallback.
 */
package app.di;

import theme.SelectColorsMembersInjector;

import ads.AdManager;
import ads.AdManagerFactory;
import ads.ColorOptions;
import ads.ColorOptionsFactory;
import ads.GamesSync;
import ads.GamesSyncFactory;
import ads.GpgPrefs;
import ads.GpgPrefsFactory;
import ads.PreferenceSettings;
import ads.SettingsFactory;
import ads.SoundPlayer;

import attrs.AppMembersInjector;
import ui.BaseFragment;
import attrs.BaseFragmentMembersInjector;
import app.billing.BillingManager;
import billing.BillingManagerFactory;
import app.billing.RemoteConfig;
import billing.RemoteConfigFactory;
import app.dialogs.ConsentDialog;
import dialogs.ConsentDialogMembersInjector;
import app.dialogs.FeedbackDialogFragment;
import app.dialogs.GameSettingsDialog;
import dialogs.GameSettingsDialogMembersInjector;
import app.dialogs.HintsDialogFragment;
import dialogs.HintsDialogMembersInjector;
import dialogs.PreferenceHolderMembersInjector;
import app.dialogs.PromoCodeDialog;
import dialogs.PromoCodeDialogMembersInjector;
import app.dialogs.SpecialOfferDialog;
import dialogs.SpecialOfferDialogMembersInjector;
import app.dialogs.WordInfoDialog;
import dialogs.WordInfoDialogMembersInjector;
import app.reward.DailyRewardDialog;
import reward.DailyRewardDialogMembersInjector;
import tour.LevelCompleteDialogMembersInjector;
import tour.PlayActivityMembersInjector;
import tour.PlayPresenterMembersInjector;
import ui.BaseActivityMembersInjector;
import app.ui.GameActivity;
import ui.GoogleGamesAccountMembersInjector;

import start.StartMembersInjector;

import calendar.DailyLevelsMembersInjector;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.fragments.FragmentInjector;
import com.belmelor.android.crossword.fragments.SelectLevelFragment;
import com.belmelor.android.crossword.generator.GeneratorActivity;
import com.belmelor.android.crossword.main.CategoryListActivity;
import com.belmelor.android.crossword.main.FeedbackActivity;
import com.belmelor.android.crossword.main.MainActivity;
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
import com.belmelor.android.crossword.view.GridWordViewBinder;
import com.belmelor.android.crossword.view.GridWordleView;
import com.belmelor.android.crossword.wordle.WordleActivity;
import com.belmelor.android.crossword.wordle.WordleStatsFragment;

import javax.inject.Provider;

import analytics.AnalyticsWrapper;
import analytics.AnalyticsWrapperFactory;

import inject.CachingProvider;
import inject.Checks;

import promo.PromoPrefs;
import promo.PromoPrefsFactory;

import grid.GridWordleViewMembersInjector;

import wordle.WordleMembersInjector;
import wordle.WordleStatsMembersInjector;

import main.CategoryListMembersInjector;
import main.FeedbackMembersInjector;
import main.MainMembersInjector;
import main.OlderCategoryListMembersInjector;
import main.OlderMainMembersInjector;
import main.NavigationCallback;

import settings.CrossSettingsMembersInjector;
import settings.SettingsMembersInjector;

import store.StoreMembersInjector;

import generator.GeneratorMembersInjector;

/**
 * Implements ExtendedInjector, and through it AppInjector. Each interface method is a one-line
 * forward; the work happens in the private inject...Members helpers, which return the instance
 * they were given.
 */
public final class AppComponentImpl implements ExtendedInjector {

    /**
     * Wherever it is read, it is cast to PreferenceSettings. It is built from the module and
     * remoteConfigProvider, so it cannot be created before remoteConfigProvider exists; initialize
     * assigns both in one statement for that reason.
     */
    private Provider repositoryProvider;

    /**
     * No inject helper reads it; its only use is as an input to the analytics factory in
     * initialize.
     */
    private Provider applicationProvider;

    /**
     * Assigned inside the colorOptions statement in initialize, so any provider created in an
     * earlier statement would receive null for it.
     */
    private Provider contextProvider;

    /**
     * Read by nine helpers: the two grid views, SpecialOffer, GameSettings, PlayActivity,
     * SelectColors, Settings, Wordle and WordleStats. It is also an input of the analytics
     * factory.
     */
    private Provider colorOptionsProvider;

    /**
     * Besides the inject helpers, getAnalytics and createNavigationCallback call get on it at run
     * time.
     */
    private Provider analyticsProvider;

    /**
     * Built from contextProvider alone. The gamesSync factory and createNavigationCallback read
     * it, as well as the helpers.
     */
    private Provider gpgPrefsProvider;

    /**
     * DatabaseFactory.get calls AppModule.provideDatabase, which builds a Room database every time
     * it runs. How often that happens here depends on the CachingProvider wrapper around it.
     */
    private Provider databaseProvider;

    /**
     * Only the gamesSync factory and injectPromoCodeDialogMembers read it.
     */
    private Provider promoPrefsProvider;

    /**
     * Built from five other providers. Every helper that uses the six base activity setters reads
     * it, and the main-screen helpers read it a second time.
     */
    private Provider gamesSyncProvider;

    /**
     * Read by the six base activity setters, SpecialOffer, PlayActivity and Store. Its factory
     * needs analyticsProvider, so it is created after analytics in initialize.
     */
    private Provider billingManagerProvider;

    /**
     * Read as SoundPlayer, but it is built by SettingsFactory from the context and repository
     * providers, not by a factory of its own name.
     */
    private Provider soundPlayerProvider;

    /**
     * Needs analyticsProvider, so it is created last in initialize. Activity, fragment, dialog and
     * Wordle helpers read it.
     */
    private Provider adManagerProvider;

    /**
     * Assigned inside the first statement of initialize, before repositoryProvider is wrapped.
     * RemoteConfigFactory.create takes no arguments, so this provider has no module input.
     */
    private Provider remoteConfigProvider;

    /**
     * Kept for createNavigationCallback, which needs it every time a StartActivity is injected.
     */
    private final ToolsModule toolsModule;

    /**
     * Entry point for construction. Call setModule before build; build checks the module with
     * Checks.requireSet.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Calls get on analytics and gpgPrefs each time, then passes both with the stored toolsModule
     * to NavigationCallbackFactory.create. Nothing here keeps the result, so every StartActivity
     * injection makes a new factory call.
     */
    private NavigationCallback createNavigationCallback() {
        return NavigationCallbackFactory.create(toolsModule, (AnalyticsWrapper) analyticsProvider.get(), (GpgPrefs) gpgPrefsProvider.get());
    }

    /**
     * Collects the modules for one component. AppModule has the only setter; toolsModule stays
     * null until build fills in a default.
     */
    public static final class Builder {

        private AppModule module;

        private ToolsModule toolsModule;

        private Builder() {
        }

        public Builder setModule(AppModule module) {
            // A null argument reaches Checks.requireNonNull here, at set time, before build is
            // ever called.
            this.module = Checks.requireNonNull(module);
            return this;
        }

        /**
         * Each call creates a new AppComponentImpl with its own fresh providers. Two components
         * built from one Builder share only the AppModule and ToolsModule objects.
         */
        public ExtendedInjector build() {
            Checks.requireSet(module, AppModule.class);
            // The default is stored back into the Builder, so a second build call reuses the same
            // ToolsModule instead of making another.
            if (toolsModule == null) {
                this.toolsModule = new ToolsModule();
            }
            return new AppComponentImpl(module, toolsModule);
        }
    }

    /**
     * Statement order follows the inputs. Every factory receives provider fields that must already
     * hold a value. Because fields start as null in Java, moving a statement above one it depends
     * on would pass null into that factory.
     */
    private void initialize(final AppModule appModuleParam, ToolsModule tools) {
        // Evaluated from the inside out: remoteConfigProvider is wrapped and assigned first, that
        // value is passed to RepositoryFactory.create, and the repository factory is wrapped and
        // stored last.
        this.repositoryProvider = CachingProvider.wrap(RepositoryFactory.create(appModuleParam, this.remoteConfigProvider = CachingProvider.wrap(RemoteConfigFactory.create())));
        this.applicationProvider = CachingProvider.wrap(ApplicationFactory.create(appModuleParam));
        // contextProvider is likewise assigned inline here. gpgPrefsProvider, promoPrefsProvider,
        // gamesSyncProvider, billingManagerProvider, soundPlayerProvider and adManagerProvider below
        // all read it.
        this.colorOptionsProvider = CachingProvider.wrap(ColorOptionsFactory.create(this.contextProvider = CachingProvider.wrap(ContextFactory.create(appModuleParam)), this.remoteConfigProvider, this.repositoryProvider));
        // Needs the application, repository, colorOptions and remoteConfig providers from above.
        // billingManagerProvider and adManagerProvider in turn need this one.
        this.analyticsProvider = CachingProvider.wrap(AnalyticsWrapperFactory.create(this.applicationProvider, this.repositoryProvider, this.colorOptionsProvider, this.remoteConfigProvider));
        // Needs only contextProvider, which was assigned in the colorOptions statement above.
        this.gpgPrefsProvider = CachingProvider.wrap(GpgPrefsFactory.create(this.contextProvider));
        // Takes the module directly rather than contextProvider, because DatabaseFactory calls
        // AppModule.provideDatabase.
        this.databaseProvider = CachingProvider.wrap(DatabaseFactory.create(appModuleParam));
        this.promoPrefsProvider = CachingProvider.wrap(PromoPrefsFactory.create(this.contextProvider));
        // Reads five earlier providers, including gpgPrefs, database and promoPrefs, so it must
        // stay after all three.
        this.gamesSyncProvider = CachingProvider.wrap(GamesSyncFactory.create(this.contextProvider, this.gpgPrefsProvider, this.databaseProvider, this.repositoryProvider, this.promoPrefsProvider));
        // Must stay after analyticsProvider, which it takes as an input.
        this.billingManagerProvider = CachingProvider.wrap(BillingManagerFactory.create(this.contextProvider, this.remoteConfigProvider, this.analyticsProvider, this.repositoryProvider));
        // The SoundPlayer provider comes from SettingsFactory and is fed by the context and
        // repository providers. Both must already be assigned.
        this.soundPlayerProvider = CachingProvider.wrap(SettingsFactory.create(this.contextProvider, this.repositoryProvider));
        // Must stay after analyticsProvider, which it takes as an input.
        this.adManagerProvider = CachingProvider.wrap(AdManagerFactory.create(this.contextProvider, this.analyticsProvider, this.repositoryProvider, this.remoteConfigProvider));
    }

    /**
     * App gets a single value: the PreferenceSettings from repositoryProvider, set through
     * AppMembersInjector.
     */
    private App injectAppMembers(App instance) {
        AppMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        return instance;
    }

    /**
     * These six BaseActivityMembersInjector calls form the base activity set. The CategoryList,
     * Main, older Main, older CategoryList and Start helpers begin with the same six calls in the
     * same order. Changing one copy without the others gives those screens different base fields.
     */
    private GameActivity injectGameActivityMembers(GameActivity instance) {
        BaseActivityMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        BaseActivityMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        BaseActivityMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        BaseActivityMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        BaseActivityMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        BaseActivityMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        return instance;
    }

    /**
     * Fragments get a different set from activities: database, gpgPrefs and adManager, but no
     * gamesSync, billing manager or analytics. The setters go through BaseFragmentMembersInjector,
     * not the activity injector.
     */
    private BaseFragment injectFragmentMembers(BaseFragment instance) {
        BaseFragmentMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        BaseFragmentMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        BaseFragmentMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        BaseFragmentMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        BaseFragmentMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        BaseFragmentMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        return instance;
    }

    /**
     * After the base six, it adds only the AdManager, through CategoryListMembersInjector.
     */
    private CategoryListActivity injectCategoryListMembers(CategoryListActivity instance) {
        BaseActivityMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        BaseActivityMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        BaseActivityMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        BaseActivityMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        BaseActivityMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        BaseActivityMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        CategoryListMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        return instance;
    }

    /**
     * The consent dialog receives only PreferenceSettings.
     */
    private ConsentDialog injectConsentDialogMembers(ConsentDialog instance) {
        ConsentDialogMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        return instance;
    }

    /**
     * Two values through CrossSettingsMembersInjector: prefs and analytics, without the base
     * activity set.
     */
    private CrossSettingsActivity injectCrossSettingsMembers(CrossSettingsActivity instance) {
        CrossSettingsMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        CrossSettingsMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        return instance;
    }

    /**
     * Four values, database first. No analytics or remote config is set here.
     */
    private DailyLevelsActivity injectDailyLevelsMembers(DailyLevelsActivity instance) {
        DailyLevelsMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        DailyLevelsMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        DailyLevelsMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        DailyLevelsMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        return instance;
    }

    /**
     * Declared only in ExtendedInjector, not in AppInjector. It sets five values, including
     * gamesSync and the ad manager.
     */
    private DailyRewardDialog injectDailyRewardDialogMembers(DailyRewardDialog instance) {
        DailyRewardDialogMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        DailyRewardDialogMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        DailyRewardDialogMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        DailyRewardDialogMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        DailyRewardDialogMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        return instance;
    }

    /**
     * Prefs, analytics and remote config through FeedbackMembersInjector. It does not use the base
     * activity setters.
     */
    private FeedbackActivity injectFeedbackMembers(FeedbackActivity instance) {
        FeedbackMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        FeedbackMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        FeedbackMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        return instance;
    }

    /**
     * The presenter gets six values. The database, ad manager and color options are not among
     * them; PlayActivity receives those three instead.
     */
    private PlayPresenter injectPlayPresenterMembers(PlayPresenter instance) {
        PlayPresenterMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        PlayPresenterMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        PlayPresenterMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        PlayPresenterMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        PlayPresenterMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        PlayPresenterMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        return instance;
    }

    /**
     * Five values through GeneratorMembersInjector, with the database first and no ad manager or
     * gamesSync.
     */
    private GeneratorActivity injectGeneratorMembers(GeneratorActivity instance) {
        GeneratorMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        GeneratorMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        GeneratorMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        GeneratorMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        GeneratorMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        return instance;
    }

    /**
     * Sets only gamesSync.
     */
    private GoogleGamesAccountActivity injectGoogleGamesMembers(GoogleGamesAccountActivity instance) {
        GoogleGamesAccountMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        return instance;
    }

    /**
     * Uses GridWordViewBinder rather than a class named ...MembersInjector. It sets the same two
     * values, prefs and color options, as injectGridWordleViewMembers.
     */
    private GridWordView injectGridWordViewMembers(GridWordView instance) {
        GridWordViewBinder.setPreferenceSettings(instance, (PreferenceSettings) this.repositoryProvider.get());
        GridWordViewBinder.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        return instance;
    }

    private GridWordleView injectGridWordleViewMembers(GridWordleView instance) {
        GridWordleViewMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        GridWordleViewMembersInjector.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        return instance;
    }

    /**
     * Four values; gamesSync is set last.
     */
    private HintsDialogFragment injectHintsDialogMembers(HintsDialogFragment instance) {
        HintsDialogMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        HintsDialogMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        HintsDialogMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        HintsDialogMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        return instance;
    }

    /**
     * The only helper that reads promoPrefsProvider. The gamesSync value it sets was itself built
     * from that provider.
     */
    private PromoCodeDialog injectPromoCodeDialogMembers(PromoCodeDialog instance) {
        PromoCodeDialogMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        PromoCodeDialogMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        PromoCodeDialogMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        PromoCodeDialogMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        PromoCodeDialogMembersInjector.setPromoPrefs(instance, (PromoPrefs) this.promoPrefsProvider.get());
        PromoCodeDialogMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        return instance;
    }

    /**
     * The base six come first, then MainActivity's own four. GamesSync is set twice, once through
     * each injector, and both reads go to gamesSyncProvider.
     */
    private MainActivity injectMainActivityMembers(MainActivity instance) {
        BaseActivityMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        BaseActivityMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        BaseActivityMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        BaseActivityMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        BaseActivityMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        BaseActivityMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        MainMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        MainMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        MainMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        MainMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        return instance;
    }

    /**
     * Same ten values in the same order as injectMainActivityMembers, but for the MainActivity
     * type in the other package and through OlderMainMembersInjector. GamesSync is set twice here
     * too, both times from gamesSyncProvider.
     */
    private com.elvevex.games.crosswords.spanish.MainActivity injectOlderMainMembers(com.elvevex.games.crosswords.spanish.MainActivity instance) {
        BaseActivityMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        BaseActivityMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        BaseActivityMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        BaseActivityMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        BaseActivityMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        BaseActivityMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        OlderMainMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        OlderMainMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        OlderMainMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        OlderMainMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        return instance;
    }

    /**
     * RemoteConfig is set twice: once by the base six and again by
     * OlderCategoryListMembersInjector, both times from remoteConfigProvider. This differs from
     * injectCategoryListMembers, which adds only the AdManager after the base six.
     */
    private com.elvevex.games.crosswords.spanish.CategoryListActivity injectOlderCategoryListMembers(com.elvevex.games.crosswords.spanish.CategoryListActivity instance) {
        BaseActivityMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        BaseActivityMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        BaseActivityMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        BaseActivityMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        BaseActivityMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        BaseActivityMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        OlderCategoryListMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        OlderCategoryListMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        return instance;
    }

    /**
     * Five values; this dialog and PlayActivity are the only non-base helpers that also receive
     * the BillingManager.
     */
    private SpecialOfferDialog injectSpecialOfferDialogMembers(SpecialOfferDialog instance) {
        SpecialOfferDialogMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        SpecialOfferDialogMembersInjector.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        SpecialOfferDialogMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        SpecialOfferDialogMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        SpecialOfferDialogMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        return instance;
    }

    /**
     * Five values, with the ad manager first. No billing manager or gamesSync.
     */
    private GameSettingsDialog injectGameSettingsDialogMembers(GameSettingsDialog instance) {
        GameSettingsDialogMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        GameSettingsDialogMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        GameSettingsDialogMembersInjector.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        GameSettingsDialogMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        GameSettingsDialogMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        return instance;
    }

    /**
     * Does not use BaseActivityMembersInjector; all eight values go through
     * PlayActivityMembersInjector. GamesSync and soundPlayer are not among them, although the
     * presenter gets both.
     */
    private PlayActivity injectPlayActivityMembers(PlayActivity instance) {
        PlayActivityMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        PlayActivityMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        PlayActivityMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        PlayActivityMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        PlayActivityMembersInjector.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        PlayActivityMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        PlayActivityMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        PlayActivityMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        return instance;
    }

    /**
     * Goes through PreferenceHolderMembersInjector rather than an injector named for this dialog,
     * and sets only analytics.
     */
    private FeedbackDialogFragment injectFeedbackDialogMembers(FeedbackDialogFragment instance) {
        PreferenceHolderMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        return instance;
    }

    /**
     * Four values, with color options first.
     */
    private SelectColorsActivity injectSelectColorsMembers(SelectColorsActivity instance) {
        SelectColorsMembersInjector.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        SelectColorsMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        SelectColorsMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        SelectColorsMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        return instance;
    }

    private SelectLevelFragment injectSelectLevelMembers(SelectLevelFragment instance) {
        // One setter name here differs from its type: setFeatureFlags takes RemoteConfig.
        FragmentInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        FragmentInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        FragmentInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        FragmentInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        FragmentInjector.setFeatureFlags(instance, (RemoteConfig) this.remoteConfigProvider.get());
        FragmentInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        return instance;
    }

    /**
     * Seven values through SettingsMembersInjector, with no billing manager or sound player.
     */
    private SettingsActivity injectSettingsMembers(SettingsActivity instance) {
        SettingsMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        SettingsMembersInjector.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        SettingsMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        SettingsMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        SettingsMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        SettingsMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        SettingsMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        return instance;
    }

    /**
     * Five values, ending with the sound player.
     */
    private LevelCompleteDialog injectLevelCompleteDialogMembers(LevelCompleteDialog instance) {
        LevelCompleteDialogMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        LevelCompleteDialogMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        LevelCompleteDialogMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        LevelCompleteDialogMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        LevelCompleteDialogMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        return instance;
    }

    /**
     * Base six, then four Start values. Building the navigation callback calls get on analytics
     * and gpgPrefs again, so those two providers are read twice during one Start injection.
     */
    private StartActivity injectStartMembers(StartActivity instance) {
        BaseActivityMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        BaseActivityMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        BaseActivityMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        BaseActivityMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        BaseActivityMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        BaseActivityMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        StartMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        StartMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        // This value does not come from a provider. createNavigationCallback runs on each injection,
        // using toolsModule and two providers.
        StartMembersInjector.setNavigationCallback(instance, createNavigationCallback());
        StartMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        return instance;
    }

    /**
     * Six values through StoreMembersInjector, without the base activity setters.
     */
    private StoreActivity injectStoreMembers(StoreActivity instance) {
        StoreMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        StoreMembersInjector.setBillingManager(instance, (BillingManager) this.billingManagerProvider.get());
        StoreMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        StoreMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        StoreMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        StoreMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        return instance;
    }

    /**
     * Database and analytics only.
     */
    private WordInfoDialog injectWordInfoDialogMembers(WordInfoDialog instance) {
        WordInfoDialogMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        WordInfoDialogMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        return instance;
    }

    /**
     * Nine values, all through WordleMembersInjector. That is the largest set among the helpers
     * that skip the base activity setters.
     */
    private WordleActivity injectWordleMembers(WordleActivity instance) {
        WordleMembersInjector.setAnalytics(instance, (AnalyticsWrapper) this.analyticsProvider.get());
        WordleMembersInjector.setPrefs(instance, (PreferenceSettings) this.repositoryProvider.get());
        WordleMembersInjector.setGpgPrefs(instance, (GpgPrefs) this.gpgPrefsProvider.get());
        WordleMembersInjector.setAdManager(instance, (AdManager) this.adManagerProvider.get());
        WordleMembersInjector.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        WordleMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        WordleMembersInjector.setRemoteConfig(instance, (RemoteConfig) this.remoteConfigProvider.get());
        WordleMembersInjector.setSoundPlayer(instance, (SoundPlayer) this.soundPlayerProvider.get());
        WordleMembersInjector.setGamesSync(instance, (GamesSync) this.gamesSyncProvider.get());
        return instance;
    }

    /**
     * Database and color options only, without prefs.
     */
    private WordleStatsFragment injectWordleStatsFragmentMembers(WordleStatsFragment instance) {
        WordleStatsMembersInjector.setDatabase(instance, (CrossDatabase) this.databaseProvider.get());
        WordleStatsMembersInjector.setColorOptions(instance, (ColorOptions) this.colorOptionsProvider.get());
        return instance;
    }

    /**
     * The public methods below each forward to one private helper and discard the instance it
     * returns. The caller's object is changed in place.
     */
    @Override
    public void injectGridWordView(GridWordView gridWordView) {
        injectGridWordViewMembers(gridWordView);
    }

    @Override
    public void injectDailyRewardDialog(DailyRewardDialog rewardDialog) {
        injectDailyRewardDialogMembers(rewardDialog);
    }

    @Override
    public void injectFeedbackActivity(FeedbackActivity feedbackActivity) {
        injectFeedbackMembers(feedbackActivity);
    }

    @Override
    public void injectPlayPresenter(PlayPresenter playPresenter) {
        injectPlayPresenterMembers(playPresenter);
    }

    @Override
    public void injectPlayActivity(PlayActivity playActivity) {
        injectPlayActivityMembers(playActivity);
    }

    @Override
    public void injectGameActivity(GameActivity gameActivity) {
        injectGameActivityMembers(gameActivity);
    }

    @Override
    public void injectStartActivity(StartActivity startActivity) {
        // The only entry point whose helper also builds a NavigationCallback, through
        // createNavigationCallback.
        injectStartMembers(startActivity);
    }

    @Override
    public void injectPromoCodeDialog(PromoCodeDialog promoCodeDialog) {
        injectPromoCodeDialogMembers(promoCodeDialog);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
        injectMainActivityMembers(mainActivity);
    }

    @Override
    public void injectDailyLevelsActivity(DailyLevelsActivity dailyLevelsActivity) {
        injectDailyLevelsMembers(dailyLevelsActivity);
    }

    @Override
    public void injectBaseFragment(BaseFragment baseFragment) {
        // Forwards to injectFragmentMembers. Any subclass passed here receives only that fragment
        // set.
        injectFragmentMembers(baseFragment);
    }

    @Override
    public void injectConsentDialog(ConsentDialog consentDialog) {
        injectConsentDialogMembers(consentDialog);
    }

    @Override
    public void injectGoogleGamesAccountActivity(GoogleGamesAccountActivity googleGamesAccountActivity) {
        // Forwards to injectGoogleGamesMembers, which sets only gamesSync.
        injectGoogleGamesMembers(googleGamesAccountActivity);
    }

    @Override
    public void injectWordInfoDialog(WordInfoDialog dialog) {
        injectWordInfoDialogMembers(dialog);
    }

    @Override
    public void injectStoreActivity(StoreActivity storeActivity) {
        injectStoreMembers(storeActivity);
    }

    @Override
    public void injectLevelCompleteDialog(LevelCompleteDialog levelCompleteDialog) {
        injectLevelCompleteDialogMembers(levelCompleteDialog);
    }

    @Override
    public void injectSpecialOfferDialog(SpecialOfferDialog specialOfferDialog) {
        injectSpecialOfferDialogMembers(specialOfferDialog);
    }

    @Override
    public void injectCategoryListActivity(CategoryListActivity categoryListActivity) {
        injectCategoryListMembers(categoryListActivity);
    }

    @Override
    public void injectOlderMainActivity(com.elvevex.games.crosswords.spanish.MainActivity activity) {
        injectOlderMainMembers(activity);
    }

    @Override
    public void injectOlderCategoryListActivity(com.elvevex.games.crosswords.spanish.CategoryListActivity activity) {
        injectOlderCategoryListMembers(activity);
    }

    /**
     * Hands out the AnalyticsWrapper held by analyticsProvider.
     */
    @Override
    public AnalyticsWrapper getAnalytics() {
        return (AnalyticsWrapper) analyticsProvider.get();
    }

    @Override
    public void injectCrossSettingsActivity(CrossSettingsActivity crossSettingsActivity) {
        injectCrossSettingsMembers(crossSettingsActivity);
    }

    @Override
    public void injectHintsDialog(HintsDialogFragment hintsDialog) {
        injectHintsDialogMembers(hintsDialog);
    }

    @Override
    public void injectSelectColorsActivity(SelectColorsActivity selectColorsActivity) {
        injectSelectColorsMembers(selectColorsActivity);
    }

    @Override
    public void injectGeneratorActivity(GeneratorActivity generatorActivity) {
        injectGeneratorMembers(generatorActivity);
    }

    @Override
    public void injectWordleActivity(WordleActivity wordleActivity) {
        injectWordleMembers(wordleActivity);
    }

    @Override
    public void injectApp(App app) {
        // App receives only PreferenceSettings.
        injectAppMembers(app);
    }

    @Override
    public void injectFeedbackDialog(FeedbackDialogFragment feedbackDialog) {
        // Forwards to injectFeedbackDialogMembers, which sets analytics through
        // PreferenceHolderMembersInjector.
        injectFeedbackDialogMembers(feedbackDialog);
    }

    @Override
    public void injectGridWordleView(GridWordleView gridWordleView) {
        injectGridWordleViewMembers(gridWordleView);
    }

    @Override
    public void injectWordleStatsFragment(WordleStatsFragment wordleStatsFragment) {
        injectWordleStatsFragmentMembers(wordleStatsFragment);
    }

    @Override
    public void injectSelectLevelFragment(SelectLevelFragment fragment) {
        injectSelectLevelMembers(fragment);
    }

    @Override
    public void injectSettingsActivity(SettingsActivity settingsActivity) {
        injectSettingsMembers(settingsActivity);
    }

    @Override
    public void injectGameSettingsDialog(GameSettingsDialog gameSettingsDialog) {
        injectGameSettingsDialogMembers(gameSettingsDialog);
    }

    /**
     * Stores toolsModule before initialize assigns the provider fields. createNavigationCallback
     * needs that field, and can only be reached after this constructor returns.
     */
    private AppComponentImpl(AppModule appModuleParam, ToolsModule tools) {
        this.toolsModule = tools;

        initialize(appModuleParam, tools);
    }
}
