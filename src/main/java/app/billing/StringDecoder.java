/*
 * decode returns its argument unchanged, as the same reference, null included.
 */
package app.billing;

/**
 * Decoder of saved level files. Decodes nothing: the text comes back as given.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        return text;
    }
}
