/*
 * Stores player progress, the hint balance, UI options and one-shot flags in the app's default
 * SharedPreferences. Each getter falls back to a fixed or remotely configured default when its key
 * is absent. All instances share one static preferences object, set by the first constructor call,
 * which is also what the static getSavedTheme, getVersion and setVersion read. The hint count and
 * the hide-solved flag are also pushed through two BehaviorSubjects seeded in the constructor, so
 * subscribers get the current value at once and later changes. The methods marked @Override supply
 * the crossword core's GameSettings.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.subjects.BehaviorSubject;

import com.belmelor.android.crossword.core.GameSettings;

import app.billing.RemoteConfig;

import java.util.Locale;

import kotlin.Pair;

import io.reactivex.Observable;

public class ProgressPrefs implements GameSettings {
    // global prefs
    static private SharedPreferences defaultPrefs;
    /**
     * Supplies defaults for options the user has not set, and is asked again on every such read.
     */
    private final RemoteConfig remoteConfig;

    private final SharedPreferences prefs;
    /**
     * Replays its latest hint count to each new subscriber, and is fed by publishHints and
     * addHintsAndNotify.
     */
    final private BehaviorSubject<Integer> hintsStream = BehaviorSubject.create();
    /**
     * Fed only by the constructor and setHideSolved.
     */
    final private BehaviorSubject<Boolean> hideSolvedStream = BehaviorSubject.create();

    public ProgressPrefs(Context context, RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;

        // Only the first constructor call looks up the default preferences. Later calls reuse the
        // static reference, so every instance reads and writes the same file whatever Context it
        // was given.
        if (defaultPrefs == null) {
            prefs = defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            prefs = defaultPrefs;
        }

        // Seeding both subjects here means the observables always hold a value, even before any
        // change.
        publishHints();
        hideSolvedStream.onNext(isHideSolved());
    }

    public void publishHints() {
        // Re-emits the stored count. This is needed after changes that skip the subject, such as
        // resetHints or addHintsAndNotify with notify false.
        hintsStream.onNext(getHints());
    }

    public Observable<Integer> getHintsObservable() {
        // hide() returns a view that cannot be cast back to the subject, so only this class can
        // emit hint values.
        return hintsStream.hide();
    }

    public void setExcludedCluesVersion(int version) {
        prefs.edit().putInt("kfexc_v", version).apply();
    }

    public void setConsent(boolean b) {
        prefs.edit().putBoolean("consent", b).apply();
    }

    public void setGeneratorCategory(String category) {
        prefs.edit().putString("gen_sp_cat", category).apply();
    }

    public void setGeneratorDifficulty(int difficulty) {
        prefs.edit().putInt("gen_sp_df", difficulty).apply();
    }

    public void setGeneratorSize(int size) {
        prefs.edit().putInt("gen_sp_siz", size).apply();
    }

    public void setAskedUpdateVersion(int versionCode) {
        prefs.edit().putInt("askupdv", versionCode).apply();
    }

    public int getExcludedCluesVersion() {
        return prefs.getInt("kfexc_v", 0);
    }

    public int getOfferStage() {
        // Stage 0 is returned until setOfferStage stores another value.
        return prefs.getInt("k_sona", 0);
    }

    public void setOfferStage(int stage) {
        prefs.edit().putInt("k_sona", stage).apply();
    }

    public void markFeedbackSent() {
        prefs.edit().putBoolean("feedback_was_sent", true).apply();
    }

    public boolean isFeedbackSent() {
        return prefs.getBoolean("feedback_was_sent", false);
    }

    public int getSolvedCount() {
        return prefs.getInt("KEY_SOLVED_COUNT", 0);
    }

    public void setSolvedCount(int c) {
        prefs.edit().putInt("KEY_SOLVED_COUNT", c).apply();
    }

    public void addSolvedCount(int c) {
        // Adds to the stored total: with 7 stored, addSolvedCount(2) stores 9. A negative c lowers
        // it.
        int s = prefs.getInt("KEY_SOLVED_COUNT", 0);
        prefs.edit().putInt("KEY_SOLVED_COUNT", s + c).apply();
    }

    public int getSolvedDailyCount() {
        return prefs.getInt("KEY_SOLVEDD_COUNT", 0);
    }

    public void addSolvedDailyCount(int c) {
        // Same read-then-add step as addSolvedCount, but on the daily total, starting from 0.
        int s = prefs.getInt("KEY_SOLVEDD_COUNT", 0);
        prefs.edit().putInt("KEY_SOLVEDD_COUNT", s + c).apply();
    }

    public int getFeedbackSendCount() {
        return prefs.getInt("tfbcount", 0);
    }

    public void setFeedbackSendCount(int c) {
        prefs.edit().putInt("tfbcount", c).apply();
    }

    public void disableSoundHintDialog() {
        prefs.edit().putBoolean("dlgpsfw", true).apply();
    }

    public boolean isSoundHintDialogDisabled() {
        return prefs.getBoolean("dlgpsfw", false);
    }

    public void setSolveLastTime(long ts) {
        prefs.edit().putLong("SOLVE_LAST_TIME", ts).apply();
    }

    public long getSolveLastTime() {
        // 0 is returned until a time has been stored, which marks that no solve has been recorded.
        return prefs.getLong("SOLVE_LAST_TIME", 0L);
    }

    public void setTheme(int theme) {
        prefs.edit().putInt("KEY_THEME", theme).apply();
    }

    static public int getSavedTheme() {
        // Static, so it can be called without an instance, but defaultPrefs is only set by the
        // constructor, so one ProgressPrefs must exist first. It reads the same key as getTheme.
        return defaultPrefs.getInt("KEY_THEME", 0);
    }

    public int getTheme() {
        return prefs.getInt("KEY_THEME", 0);
    }

    public void setBuyer(boolean value) {
        prefs.edit().putBoolean("K_BUYER", value).apply();
    }

    public boolean isBuyer() {
        return prefs.getBoolean("K_BUYER", false);
    }

    public void setNearestTime(long ts) {
        prefs.edit().putLong("k_nrst", ts).apply();
    }

    public long getNearestTime() {
        return prefs.getLong("k_nrst", 0L);
    }

    public void markDailyInfoConfirmed() {
        prefs.edit().putBoolean("K_DDC", true).apply();
    }

    public boolean isDailyInfoConfirmed() {
        return prefs.getBoolean("K_DDC", false);
    }

    /**
     * Defaults to 2 until setGeneratorDifficulty stores a value. getGeneratorSize also defaults
     * to 2.
     */
    public int getGeneratorDifficulty() {
        return prefs.getInt("gen_sp_df", 2);
    }

    public int getGeneratorSize() {
        return prefs.getInt("gen_sp_siz", 2);
    }

    public void setFirstOpenTime(long fot) {
        prefs.edit().putLong("K_FIRST_OPEN_TIME_SEC", fot).apply();
    }

    public long getFirstOpenTime() {
        return prefs.getLong("K_FIRST_OPEN_TIME_SEC", 0L);
    }

    public void setLastOpenTime(long v) {
        prefs.edit().putLong("LAST_OPEN_TIME", v).apply();
    }

    public long getLastOpenTime() {
        return prefs.getLong("LAST_OPEN_TIME", 0L);
    }

    public void setAskRateTime(long ts) {
        prefs.edit().putLong("ask_rate_nt", ts).apply();
    }

    public long getAskRateTime() {
        return prefs.getLong("ask_rate_nt", 0L);
    }

    public void markAskRateShown() {
        prefs.edit().putBoolean("ask_rate_was_was_shown", true).apply();
    }

    public boolean isAskRateShown() {
        return prefs.getBoolean("ask_rate_was_was_shown", false);
    }

    public void markAppShared() {
        prefs.edit().putBoolean("APP_SHARE", true).apply();
    }

    public boolean isAppShared() {
        return prefs.getBoolean("APP_SHARE", false);
    }

    public void markMenuOpened() {
        prefs.edit().putBoolean("KEY_menu_was_opened", true).apply();
    }

    public boolean isMenuOpened() {
        return prefs.getBoolean("KEY_menu_was_opened", false);
    }

    public void markPromptHintShown() {
        prefs.edit().putBoolean("KEY_prompt_hint_was_shown", true).apply();
    }

    public boolean isPromptHintShown() {
        return prefs.getBoolean("KEY_prompt_hint_was_shown", false);
    }

    public int addHints(int n) {
        // Always emits the new total to hint subscribers and returns it.
        return addHintsAndNotify(n, true);
    }

    public int addHintsAndNotify(int n, boolean notify) {
        // The base comes from getHints, so with nothing stored it is 5: addHintsAndNotify(3,
        // false) stores and returns 8 without emitting. A negative n lowers the balance, and the
        // result is stored as computed.
        int s = getHints() + n;
        prefs.edit().putInt("KEY_HINTS_COUNT", s).apply();

        if (notify) hintsStream.onNext(s);
        return s;
    }

    public int getHints() {
        // 5 is the starting balance when nothing is stored, and resetHints writes the same 5.
        return prefs.getInt("KEY_HINTS_COUNT", 5);
    }

    public void resetHints() {
        // Does not emit on hintsStream, so call publishHints afterwards for subscribers to see 5.
        prefs.edit().putInt("KEY_HINTS_COUNT", 5).apply();
    }

    public void incrementHintUsed() {
        int c = getHintUsedCount();
        prefs.edit().putInt("HINT_USED_COUNT", c + 1).apply();
    }

    public int getHintUsedCount() {
        return prefs.getInt("HINT_USED_COUNT", 0);
    }

    public void setLocaleValue(String language) {
        prefs.edit().putString("K_LOCALE", language).apply();
    }

    public String getLocale() {
        // Null means no language has been stored.
        return prefs.getString("K_LOCALE", null);
    }

    public boolean isFirstPlay() {
        return prefs.getBoolean("KEY_FIRST_PLAY", true);
    }

    public void markNotFirstPlay() {
        prefs.edit().putBoolean("KEY_FIRST_PLAY", false).apply();
    }

    public void setSkipFilledSquares(boolean v) {
        prefs.edit().putBoolean("K_OPT_CWOKSF", v).apply();
    }

    /**
     * Part of GameSettings: the crossword core reads these input options through the interface, so
     * a value stored by the matching setter takes effect on its next read.
     */
    @Override
    public boolean isSkipFilledSquaresOnKeyEnter() {
        return prefs.getBoolean("K_OPT_CWOKSF", false);
    }

    public void setSelectFirstEmptyCell(boolean v) {
        prefs.edit().putBoolean("SEL_FIR_EMP_CELL", v).apply();
    }

    @Override
    public boolean isSelectFirstEmptyCellOnWordSelection() {
        return prefs.getBoolean("SEL_FIR_EMP_CELL", false);
    }

    @Override
    public boolean isJumpToNextWordAtTheEnd() {
        return prefs.getBoolean("K_OPT_CWJTNE", false);
    }

    public void setJumpToNextWordAtTheEnd(boolean v) {
        prefs.edit().putBoolean("K_OPT_CWJTNE", v).apply();
    }

    @Override
    public boolean isJumpToFirstEmptyInWordEnd() {
        return prefs.getBoolean("K_OPT_JTFESAWE", false);
    }

    public void setJumpToFirstEmptyInWordEnd(boolean v) {
        prefs.edit().putBoolean("K_OPT_JTFESAWE", v).apply();
    }

    public boolean isZoomOption() {
        // The remote default is asked on each call until setZoomOption stores a value, so the
        // result can change between calls until then.
        return prefs.getBoolean("KEY_OPTION_ZOOM", remoteConfig.isZoomDefault());
    }

    public void setZoomOption(boolean v) {
        prefs.edit().putBoolean("KEY_OPTION_ZOOM", v).apply();
    }

    @Override
    public boolean isLockSolvedWords() {
        // Solved words are locked unless the user turns this off. Of the GameSettings options
        // here, only this and isCustomKeyboard default to true.
        return prefs.getBoolean("k_lsw", true);
    }

    public void setLockSolvedWords(boolean v) {
        prefs.edit().putBoolean("k_lsw", v).apply();
    }

    /**
     * Three states: true, false, or no entry. Passing null removes the key, so
     * isUserAllowedPersonalAds falls back to the caller's default.
     */
    public void setUserAllowedPersonalAds(Boolean b) {
        if (b != null) prefs.edit().putBoolean("KEY_IUAPA", b).apply();
        else prefs.edit().remove("KEY_IUAPA").apply();
    }

    public Boolean isUserAllowedPersonalAds(Boolean def) {
        // When the key is present, the fallback true passed to getBoolean is never used. When it
        // is absent, the caller's def comes back unchanged, and it may itself be null.
        return prefs.contains("KEY_IUAPA") ? Boolean.valueOf(prefs.getBoolean("KEY_IUAPA", true)) : def;
    }

    public void setDailyRewardCounter(int v) {
        prefs.edit().putInt("DAILY_REWARD_COUNTER", v).apply();
    }

    public void setDailyRewardOldCounter(int oldCounter) {
        prefs.edit().putInt("DAILY_RWRD_OS", oldCounter).apply();
    }

    public int getDailyRewardCounter() {
        // The daily reward counter starts at 1, not 0, when nothing is stored.
        return prefs.getInt("DAILY_REWARD_COUNTER", 1);
    }

    public void setDailyRewardCollected(boolean b) {
        prefs.edit().putBoolean("dailyrwdcollected", b).apply();
    }

    public boolean isDailyRewardCollected() {
        // Defaults to true, so with nothing stored the reward counts as already collected until
        // false is written.
        return prefs.getBoolean("dailyrwdcollected", true);
    }

    public void setAdRewardCounter(int i) {
        prefs.edit().putInt("adrwrdcntr", i).apply();
    }

    public int getAdRewardCounter() {
        return prefs.getInt("adrwrdcntr", 0);
    }

    static public int getVersion(int def) {
        // Static like getSavedTheme, so it needs defaultPrefs set by an earlier constructor call.
        // def comes back when no version has been stored.
        return defaultPrefs.getInt("prefs_key_version", def);
    }

    static public void setVersion(int v) {
        defaultPrefs.edit().putInt("prefs_key_version", v).apply();
    }

    public boolean isHintReward() {
        return prefs.getBoolean("k_hrwd", false);
    }

    public void setHintReward(boolean b) {
        prefs.edit().putBoolean("k_hrwd", b).apply();
    }

    public boolean isAllSolved() {
        return prefs.getBoolean("K_ALLSLVD", false);
    }

    public void markAllSolved() {
        prefs.edit().putBoolean("K_ALLSLVD", true).apply();
    }

    public Pair<String, String> getLastLevel() {
        // Reads the "language;level" string written by setLastLevel and splits it on ';', so
        // "en;7" gives ("en", "7"). It returns null when ConnectivityUtils.isNotEmpty rejects the
        // stored value, including when nothing is stored.
        final String str = prefs.getString("LAST_LEVEL", null);
        if (!ConnectivityUtils.isNotEmpty(str)) return null;
        final String[] arr = str.split(";");
        return new Pair<>(arr[0], arr[1]);
    }

    public void setLastLevel(String language, String level) {
        // Both parts must pass ConnectivityUtils.isNotEmpty. Otherwise the key is removed, so
        // getLastLevel then returns null.
        if (ConnectivityUtils.isNotEmpty(language) && ConnectivityUtils.isNotEmpty(level)) {
            String str = String.format(Locale.ENGLISH, "%s;%s", language, level);
            prefs.edit().putString("LAST_LEVEL", str).apply();
        } else {
            prefs.edit().remove("LAST_LEVEL").apply();
        }
    }

    public Pair<String, Integer> getLevelForward() {
        // The default here is an empty string rather than null, and it leads to the same null
        // return.
        final String str = prefs.getString("k_lvlsfrwrd", "");
        if (!ConnectivityUtils.isNotEmpty(str)) return null;

        final String[] arr = str.split(";");
        // The level goes through ConnectivityUtils.parseInt with 0 as its second argument. For
        // example, setLevelForward("en", 12) writes "en;12", which is read back as ("en", 12).
        return new Pair<>(arr[0], ConnectivityUtils.parseInt(arr[1], 0));
    }

    public void setLevelForward(String lang, int level) {
        // Only the language is checked: any int level, negative ones included, is joined after the
        // ';'.
        if (ConnectivityUtils.isNotEmpty(lang)) {
            String str = lang + ";" + level;
            prefs.edit().putString("k_lvlsfrwrd", str).apply();
        } else {
            prefs.edit().remove("k_lvlsfrwrd").apply();
        }
    }


    // UI SETT
    public boolean isCustomTheme() {
        return prefs.getBoolean("k_custheme", false);
    }

    public void setCustomTheme(boolean b) {
        prefs.edit().putBoolean("k_custheme", b).apply();
    }

    public boolean isSidePanels() {
        return prefs.getBoolean("k_sidepanels", false);
    }

    public void setSidePanels(boolean b) {
        prefs.edit().putBoolean("k_sidepanels", b).apply();
    }

    public boolean isLargeFont() {
        return prefs.getBoolean("k_lrgfnt", false);
    }

    public void setLargeFont(boolean b) {
        prefs.edit().putBoolean("k_lrgfnt", b).apply();
    }

    public boolean isKeepScreenOn() {
        return prefs.getBoolean("k_keepscrn", true);
    }

    public void setKeepScreenOn(boolean b) {
        prefs.edit().putBoolean("k_keepscrn", b).apply();
    }

    public void setHideSolved(boolean b) {
        // Store first, then emit, so a subscriber that calls isHideSolved from its callback
        // already sees the new value, because apply() updates memory at once.
        prefs.edit().putBoolean("KEY_HIDE_SOLVED", b).apply();
        hideSolvedStream.onNext(b);
    }

    public boolean isHideSolved() {
        return prefs.getBoolean("KEY_HIDE_SOLVED", false);
    }

    public int getIntw() {
        return prefs.getInt("k_intw", 0);
    }

    public void setIntw(int v) {
        prefs.edit().putInt("k_intw", v).apply();
    }

    public void unlockDailyPuzzles() {
        prefs.edit().putBoolean("K_FSDPZLS", true).apply();
    }

    public boolean isDailyPuzzlesUnlocked() {
        return prefs.getBoolean("K_FSDPZLS", false);
    }

    /**
     * Follows the remote default until the user sets a value. The same applies to isOptRoundedC,
     * isHintOnKeyboard, isKeyboardVibro and isNotif.
     */
    public boolean isOptBlackC() {
        return prefs.getBoolean("K_OPT_BLACK_C", remoteConfig.isBlackCDefault());
    }

    public void setOptBlackC(boolean v) {
        prefs.edit().putBoolean("K_OPT_BLACK_C", v).apply();
    }

    public boolean isOptRoundedC() {
        return prefs.getBoolean("K_OPT_ROUNDED_C", remoteConfig.isRoundedCDefault());
    }

    public void setOptRoundedC(boolean v) {
        prefs.edit().putBoolean("K_OPT_ROUNDED_C", v).apply();
    }

    public boolean isOptSoundC() {
        return prefs.getBoolean("K_OPT_SOUND_C", true);
    }

    public void setOptSoundC(boolean v) {
        prefs.edit().putBoolean("K_OPT_SOUND_C", v).apply();
    }

    public boolean isSound() {
        return prefs.getBoolean("KEY_SOUND", true);
    }

    public void setSound(boolean b) {
        prefs.edit().putBoolean("KEY_SOUND", b).apply();
    }

    public boolean isMoreClueLines() {
        return prefs.getBoolean("K_OPT_CMRLNS", false);
    }

    public void setMoreClueLines(boolean b) {
        prefs.edit().putBoolean("K_OPT_CMRLNS", b).apply();
    }

    @Override
    public boolean isClearBadWord() {
        return prefs.getBoolean("CLR_IND_WD", false);
    }

    public void setClearBadWord(boolean b) {
        prefs.edit().putBoolean("CLR_IND_WD", b).apply();
    }

    public boolean isHintOnKeyboard() {
        return prefs.getBoolean("K_ohokbrd", remoteConfig.isHintOnKeyboardDefault());
    }

    public void setHintOnKeyboard(boolean b) {
        prefs.edit().putBoolean("K_ohokbrd", b).apply();
    }

    @Override
    public boolean isCustomKeyboard() {
        // Reads defaultPrefs while the setter writes prefs. Both hold the same object, so the pair
        // stays in step. The same holds for isKeyboardVibro.
        return defaultPrefs.getBoolean("pref_key_keyboard", true);
    }

    public void setCustomKeyboard(boolean b) {
        prefs.edit().putBoolean("pref_key_keyboard", b).apply();
    }

    public boolean isKeyboardVibro() {
        return defaultPrefs.getBoolean("pref_key_keyboard_vibro", remoteConfig.isKeyboardVibroDefault());
    }

    public void setKeyboardVibro(boolean b) {
        prefs.edit().putBoolean("pref_key_keyboard_vibro", b).apply();
    }

    public void setCategoryIndex(int idx) {
        prefs.edit().putInt("pref_key_category_index", idx).apply();
    }

    public int getCategoryIndex(int def) {
        return prefs.getInt("pref_key_category_index", def);
    }

    public boolean isNotif() {
        return prefs.getBoolean("k_notif", remoteConfig.isNotifDefault());
    }

    public void setNotif(boolean b) {
        prefs.edit().putBoolean("k_notif", b).apply();
    }

    public void setFullscreen(boolean b) {
        prefs.edit().putBoolean("pref_key_fullscreen", b).apply();
    }

    public boolean isFullscreen() {
        return prefs.getBoolean("pref_key_fullscreen", false);
    }

    public int getDefaultCount() {
        // Comes straight from RemoteConfig, and nothing is stored locally.
        return remoteConfig.getDefaultCount();
    }

    public Observable<Boolean> getHideSolvedObservable() {
        return hideSolvedStream.hide();
    }

    public void setSeenMessageId(int messageId) {
        prefs.edit().putInt("kfmesgs", messageId).apply();
    }

    public int getSeenMessageId() {
        return prefs.getInt("kfmesgs", 0);
    }

    public int getAskedUpdateVersion() {
        return prefs.getInt("askupdv", 0);
    }

    public String getGeneratorCategory() {
        return prefs.getString("gen_sp_cat", "");
    }

    /**
     * Hints of the limited offer still to be granted; BillingManager sets -1 once granted.
     */
    public int getPendingLimitedOffer() {
        return prefs.getInt("k_plo", 0);
    }

    public void setPendingLimitedOffer(int v) {
        prefs.edit().putInt("k_plo", v).apply();
    }

    public void onLevelOpened() {
        // Adds one to the played-level counter. For example, after three calls from an empty
        // store, levelsPlayed returns 3.
        prefs.edit().putInt("k_lvlplayed", levelsPlayed() + 1).apply();
    }

    public int levelsPlayed() {
        return prefs.getInt("k_lvlplayed", 0);
    }

    /**
     * Empty values remove the stored daily level date.
     */
    public void setDailyDate(String date, String level) {
        // Stores date and level joined by ';' as one string. Only date is checked, so level is
        // joined as given.
        if (ConnectivityUtils.isNotEmpty(date)) prefs.edit().putString("k_dlydate", date + ";" + level).apply();
        else prefs.edit().remove("k_dlydate").apply();
    }

    public boolean isUpperCaseClues() {
        return prefs.getBoolean("k_upclues", false);
    }

    public boolean isAutoHints() {
        return prefs.getBoolean("k_autohints", false);
    }

    public int tutorialStep() {
        return prefs.getInt("k_tutstep", 0);
    }

    public boolean isSettingsMenuVisible() {
        return prefs.getBoolean("k_setmenu", true);
    }

    public boolean isResumeEnabled() {
        return prefs.getBoolean("k_resume", true);
    }

}
