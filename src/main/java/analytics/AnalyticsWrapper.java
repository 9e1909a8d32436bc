/*
 * Turns each game event into one Timber info line of the form "event <name> <params>". Every named
 * method funnels through logEvent, and some add current values read from the preferences, such as
 * the hint count or the theme.
 */
package analytics;

import android.app.Application;

import java.util.Arrays;

import ads.ColorOptions;
import ads.PreferenceSettings;
import app.billing.RemoteConfig;
import app.promo.PromoCode;
import timber.log.Timber;

/**
 * The app's analytics: there is no analytics service, so each event is written to the log
 * through Timber, with its parameters.
 */
public class AnalyticsWrapper {

    private final Application application;
    private final PreferenceSettings prefs;
    private final ColorOptions colorOptions;
    private final RemoteConfig remoteConfig;

    public AnalyticsWrapper(Application application, PreferenceSettings prefs, ColorOptions colorOptions,
                            RemoteConfig remoteConfig) {
        this.application = application;
        this.prefs = prefs;
        this.colorOptions = colorOptions;
        this.remoteConfig = remoteConfig;
    }

    public void logEvent(String name, Object... params) {
        // deepToString also prints nested arrays. With no parameters the line ends in [], for
        // example "event share []".
        Timber.i("event %s %s", name, Arrays.deepToString(params));
    }

    /** Events are written as they come, so there is nothing left to send. */
    public void flush() {
    }

    public void setTheme(String theme) {
        logEvent("theme", theme);
    }

    public void trackPromoCode(PromoCode promo) {
        // promo must not be null; its code and hint count are logged.
        logEvent("promo_code", promo.getCode(), promo.getHints());
    }

    public void logPurchase(String sku) {
        // The hint count is whatever prefs holds at the moment of this call.
        logEvent("purchase", sku, prefs.getHints());
    }

    public void logPurchaseClick(String sku) {
        logEvent("purchase_click", sku);
    }

    public void logLevelStart(Object... params) {
        // Passing params on as the vararg array hands it over unchanged, so logLevelStart(3, "a")
        // logs [3, a] and not a nested array.
        logEvent("level_start", params);
    }

    public void logLevelComplete(Object... params) {
        logEvent("level_complete", params);
    }

    public void logLevelReset(String level) {
        logEvent("level_reset", level);
    }

    public void logHint(Object... params) {
        logEvent("hint", params);
    }

    public void logNoHintsLeft(Object level) {
        logEvent("no_hints_left", level);
    }

    public void logUnlock(String category, String level) {
        logEvent("unlock", category, level);
    }

    /**
     * amount is boxed to an Integer and printed as a number, for example "event reward [5]".
     */
    public void logReward(int amount) {
        logEvent("reward", amount);
    }

    public void logRewardDoubled(int amount) {
        logEvent("reward_doubled", amount);
    }

    public void logRewardRequested(Object... params) {
        logEvent("reward_requested", params);
    }

    public void logChestOpened(int value, int day) {
        // Logs value first, then day.
        logEvent("chest_opened", value, day);
    }

    public void logFeedback(Object... params) {
        logEvent("feedback", params);
    }

    /**
     * player and word are logged as given, and a null is printed as null.
     */
    public void logBadClue(String player, String word) {
        logEvent("bad_clue", player, word);
    }

    public void logTooDifficult(String player, String word) {
        logEvent("too_difficult", player, word);
    }

    public void logShare() {
        logEvent("share");
    }

    public void logAskFriend() {
        logEvent("ask_friend");
    }

    public void logThemeChanged(boolean inGame) {
        // The theme logged is the one stored in prefs at this call, next to whether the change
        // happened during a game.
        logEvent("theme_changed", inGame, prefs.getTheme());
    }

    public void logAccountType(Object type) {
        logEvent("account_type", type);
    }

    public void logWordleFinished(Object... params) {
        logEvent("wordle_finished", params);
    }

    public void logGenerated(Object... params) {
        logEvent("generated", params);
    }

    public void trackPaneClick(String side) {
        logEvent("pane_click", side);
    }
}
