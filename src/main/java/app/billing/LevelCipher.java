/*
 * decrypt returns its argument itself, so null in gives null out.
 */
package app.billing;

/**
 * Level asset cipher. Decodes nothing: the text comes back as given (levels ship as plain json).
 */
public final class LevelCipher {
    private LevelCipher() {
    }

    public static String decrypt(String text) {
        return text;
    }
}
