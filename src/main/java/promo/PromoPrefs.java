/*
 * Stores used promo codes as one comma-joined string in the "promo" preferences file; isUsed
 * splits that string and markUsed appends to it.
 */
package promo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * Promo codes already used, kept as one comma-separated list (also carried in the cloud save).
 */
public class PromoPrefs {

    private final SharedPreferences prefs;

    public PromoPrefs(Context context) {
        prefs = context.getSharedPreferences("promo", Context.MODE_PRIVATE);
    }

    public String getPromos() {
        return prefs.getString("used", "");
    }

    public void setPromos(String promos) {
        prefs.edit().putString("used", promos == null ? "" : promos).apply();
    }

    public boolean isUsed(String code) {
        // When nothing is stored, the split yields one empty entry, so an empty code then counts
        // as used.
        return Arrays.asList(getPromos().split(",")).contains(code);
    }

    public void markUsed(String code) {
        if (isUsed(code)) return;
        String promos = getPromos();
        // The first code is stored without a leading comma.
        setPromos(promos.isEmpty() ? code : promos + "," + code);
    }
}
