/*
 * Wraps one ad engine for the app. The engine reports rewards and closes to closeDispatcher and
 * dismissals to dismissDispatcher, which pass them on to the listeners registered here. initialize
 * hands these dispatchers to the engine, so no event reaches listeners before it runs. onResume
 * and destroy pass the lifecycle on. Every show first checks that the engine is enabled and has an
 * ad loaded, and records the time of a successful show.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import app.di.ToolsModule;

/**
 * Rewarded and interstitial ads for the screens, over the engine ToolsModule.createEngine gives
 * (NoOpAdsController in this build, so no ad is ever ready and no reward comes).
 */
public class AdManager {

    /** Told when a rewarded ad pays out and when an ad closes. */
    public interface AdCloseListener {
        void onReward(int rewardAmount);

        void onClosed();
    }

    /** Told when an ad is dismissed. */
    public interface AdDismissListener {
        void onDismissed();
    }

    private final AdsController engine;
    private final PreferenceSettings prefs;
    private final RemoteConfig remoteConfig;
    /**
     * Holds no duplicates. Callbacks iterate over a copy, so a listener may remove itself while it
     * is being told.
     */
    private final List<AdCloseListener> listeners = new ArrayList<>();
    private AdDismissListener dismissListener;
    private int rewardAmount;
    private long lastShownTime;

    private final AdCloseListener closeDispatcher = new AdCloseListener() {
        @Override
        public void onReward(int amount) {
            // Listeners get the configured rewardAmount, not the amount the engine passes.
            for (AdCloseListener l : new ArrayList<>(listeners)) l.onReward(rewardAmount);
        }

        @Override
        public void onClosed() {
            for (AdCloseListener l : new ArrayList<>(listeners)) l.onClosed();
        }
    };

    /**
     * There is only one dismiss listener: setting a new one replaces the old, and null silences
     * it.
     */
    private final AdDismissListener dismissDispatcher = () -> {
        if (dismissListener != null) dismissListener.onDismissed();
    };

    public AdManager(Context context, AnalyticsWrapper analytics, PreferenceSettings prefs, RemoteConfig remoteConfig) {
        this.engine = ToolsModule.createEngine(context, analytics);
        this.prefs = prefs;
        this.remoteConfig = remoteConfig;
        // Starts from remote config; setRewardAmount replaces it for later rewards.
        this.rewardAmount = remoteConfig.getVideoRewardHints();
    }

    public void initialize(Activity activity) {
        engine.init(activity, closeDispatcher, dismissDispatcher, prefs);
    }

    public void onResume(Activity activity) {
        engine.onResume(activity);
    }

    public void destroy(Activity activity) {
        engine.onDestroy(activity);
    }

    public void addListener(AdCloseListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(AdCloseListener listener) {
        listeners.remove(listener);
    }

    public void setDismissListener(AdDismissListener listener) {
        dismissListener = listener;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(int amount) {
        rewardAmount = amount;
    }

    public boolean hasAdReady() {
        return engine.isEnabled() && engine.isAdLoaded();
    }

    public void loadRewardedAds(Context context) {
        // Does nothing while the engine reports itself disabled; the context is not used.
        if (engine.isEnabled()) engine.loadAd();
    }

    /**
     * Returns false when no ad is ready; the reward then never comes.
     */
    public boolean showRewardedAd(Activity activity) {
        if (!hasAdReady()) return false;
        // Rewarded ads pass true for ignoreFrequency, and interstitials pass false.
        engine.showAd(true, activity);
        lastShownTime = System.currentTimeMillis();
        return true;
    }

    public boolean showInterstitial(Activity activity) {
        // Buyers never see interstitials, while rewarded ads stay available to them.
        if (prefs.isBuyer() || !hasAdReady()) return false;
        engine.showAd(false, activity);
        lastShownTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Stays 0 until the first successful show in this instance.
     */
    public long getLastShownTime() {
        return lastShownTime;
    }

    // No ad plays in this build (the engine has no such settings), so these only keep the call.
    public void setMuted(boolean muted) {
    }

    public void setVolume(float volume) {
    }

    public void setPersonalizedAds(boolean personalized) {
    }

    public void setAccountType(int type) {
    }
}
