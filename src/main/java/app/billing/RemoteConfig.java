/*
 * Each method returns a fixed value, the same on every call. Some values are built from others:
 * tourVariant reads useSecondTour, and configSummary formats seven of them into one line.
 */
package app.billing;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.promo.PromoCode;

/**
 * Tunable game values. There is no config server: every value is the default shipped with the app.
 */
public class RemoteConfig {

    /** No server to fetch from; the shipped defaults stay. */
    public void fetch() {
    }

    // hints
    public int getHintRewardBase() { return 2; }
    /**
     * Relative prices: a word costs three letters and a reveal costs ten letters.
     */
    public int getLetterHintCost() { return 1; }
    public int getWordHintCost() { return 3; }
    public int getRevealHintCost() { return 10; }
    public int soundHintCost() { return 1; }
    public int getVideoRewardHints() { return 2; }
    public int getSpecialOfferHints() { return 100; }
    public int hintPackVariant() { return 0; }
    public int shareReward() { return 2; }
    public int defaultHints() { return 3; }
    /**
     * levelReward and dailyReward are longs, unlike the int hint values, so storing them in an int
     * needs an explicit narrowing cast in Java.
     */
    public long levelReward() { return 3L; }
    public long dailyReward() { return 5L; }
    /** 0: the level reward as is; 1: heavy hint use pays half the hints used instead. */
    public long rewardMode() { return 0L; }
    public int getUnlockCost() { return 10; }
    /**
     * Collections.emptyList is immutable, so adding to the returned list throws
     * UnsupportedOperationException.
     */
    public List<PromoCode> getPromoCodes() { return Collections.emptyList(); }

    // tutorial and tours
    public boolean isTutorialEnabled() { return true; }
    public boolean skipTutorial() { return false; }
    public boolean isTourEnabled() { return true; }
    public boolean useSecondTour() { return false; }
    /**
     * With useSecondTour false this gives "v1"; a subclass that overrides useSecondTour changes
     * the variant too.
     */
    public String tourVariant() { return useSecondTour() ? "v2" : "v1"; }
    public boolean isTooltipFeatureEnabled() { return true; }
    public boolean isTooltipEnabled() { return true; }

    // screens
    public boolean isOfferEnabled() { return true; }
    public boolean showStars() { return true; }
    public boolean isNewRewards() { return false; }
    public boolean isWordKeyboards() { return true; }
    public boolean isClassicButtons() { return false; }
    public int levelCompleteSound() { return 0; }
    public int levelsVersion() { return 1; }
    public String appMessageJson() { return ""; }
    /** Clue-removal update (JSON with "v"); none shipped. */
    public String excludedClues() { return ""; }

    // ads (off in this build)
    public boolean isBannerEnabled() { return false; }
    public boolean isAdUnlockEnabled() { return false; }
    public int interstitialStartLevel() { return 5; }
    public int interstitialFrequency() { return 3; }
    public int interstitialDelaySec() { return 60; }
    /**
     * Unlike the other interstitial values, which are ints, this one is a long.
     */
    public long getInterstitialInterval() { return 120L; }
    public int dailyAdsMode() { return 0; }

    // defaults of settings the user has not set
    public boolean isZoomDefault() { return true; }
    public boolean isBlackCDefault() { return true; }
    public boolean isRoundedCDefault() { return false; }
    public boolean isHintOnKeyboardDefault() { return true; }
    public boolean isKeyboardVibroDefault() { return false; }
    public boolean isNotifDefault() { return true; }
    public int getDefaultCount() { return 5; }

    /** The values in use, for the settings screen's copy-to-clipboard. */
    public String configSummary() {
        // Locale.ENGLISH keeps the digits Western whatever the device locale. With the values
        // above, the line reads "letter=1 word=3 reveal=10 video=2 offer=100 pack=0 tour=v1"; only
        // these seven values appear in it.
        return String.format(Locale.ENGLISH, "letter=%d word=%d reveal=%d video=%d offer=%d pack=%d tour=%s",
                getLetterHintCost(), getWordHintCost(), getRevealHintCost(), getVideoRewardHints(),
                getSpecialOfferHints(), hintPackVariant(), tourVariant());
    }
}
