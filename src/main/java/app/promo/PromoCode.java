/*
 * Holds a code string and its hint count, both fixed at construction; neither is validated, so
 * null or negative values pass through.
 */
package app.promo;

/**
 * A promo code and the hints it grants.
 */
public class PromoCode {

    private final String code;
    private final int hints;

    public PromoCode(String code, int hints) {
        this.code = code;
        this.hints = hints;
    }

    public String getCode() {
        return code;
    }

    public int getHints() {
        return hints;
    }
}
