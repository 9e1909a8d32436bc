/*
 * Holds an editable copy of the grid colours in an array indexed like KEYS and THEME_COLORS. load
 * fills it from the saved values when custom colours are on, and from the theme colours otherwise.
 * The colour setters change only the array until commit writes all six keys, while the image and
 * canvas settings are written straight to the store. The custom, fill and border flags come from
 * ProgressPrefs on load; their setters change only this object, and commit does not save them.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import app.billing.RemoteConfig;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * Colours and background of the crossword grid. The theme colours apply until the user turns on
 * custom colours; those, the background image and the canvas colour are kept in the "colors"
 * preferences. Edits stay in this object until commit().
 */
public class ColorOptions {

    /**
     * Default for each KEYS slot, in the same order. The two arrays must stay the same length,
     * since load reads THEME_COLORS by the KEYS index.
     */
    private static final int[] THEME_COLORS = {
            Color.WHITE, Color.parseColor("#E3F2FD"), Color.parseColor("#FFE082"),
            Color.parseColor("#37474F"), Color.parseColor("#212121"), Color.parseColor("#BBDEFB")};
    private static final String[] KEYS = {"bg", "normal", "active", "border", "text", "fill"};
    /**
     * The swatches offered by the picker; getPresetColors hands out copies.
     */
    private static final int[] PRESETS = {
            Color.WHITE, Color.parseColor("#FFF8E1"), Color.parseColor("#E8F5E9"), Color.parseColor("#E3F2FD"),
            Color.parseColor("#FCE4EC"), Color.parseColor("#FFE082"), Color.parseColor("#90CAF9"),
            Color.parseColor("#A5D6A7"), Color.parseColor("#37474F"), Color.parseColor("#212121")};

    private final SharedPreferences store;
    private final ProgressPrefs prefs;
    private final int[] colors = new int[KEYS.length];
    private boolean customEnabled;
    private boolean fillEnabled;
    private boolean borderEnabled;
    private ColorPickerDialogListener listener;

    public ColorOptions(Context context, RemoteConfig remoteConfig, ProgressPrefs prefs) {
        this.store = context.getSharedPreferences("colors", Context.MODE_PRIVATE);
        this.prefs = prefs;
        load(context);
    }

    /** Reads the saved choices again, dropping edits not committed. */
    public void load(Context context) {
        customEnabled = prefs.isCustomTheme();
        fillEnabled = prefs.isOptRoundedC();
        borderEnabled = prefs.isOptBlackC();
        for (int i = 0; i < KEYS.length; i++) {
            // With custom colours off, saved values are ignored but kept, so turning custom
            // colours back on and reloading restores them.
            colors[i] = customEnabled ? store.getInt(KEYS[i], THEME_COLORS[i]) : THEME_COLORS[i];
        }
    }

    public void refresh() {
        // load does not use its context, so null is passed.
        load(null);
    }

    /** Saves the edited colours. */
    public void commit() {
        SharedPreferences.Editor editor = store.edit();
        // Writes every slot. A commit made with custom colours off therefore saves the theme
        // colours over any earlier custom ones.
        for (int i = 0; i < KEYS.length; i++) editor.putInt(KEYS[i], colors[i]);
        editor.apply();
    }

    /** Forgets the custom colours. */
    public void clear() {
        SharedPreferences.Editor editor = store.edit();
        for (String key : KEYS) editor.remove(key);
        editor.apply();
        // Resets the in-memory copy too, but leaves customEnabled, the image and the canvas colour
        // as they were.
        System.arraycopy(THEME_COLORS, 0, colors, 0, colors.length);
    }

    /** Back to the plain theme background: no image, no canvas colour. */
    public void reset() {
        // Takes effect at once, without commit.
        store.edit().remove("image").remove("canvas").apply();
    }

    private void set(int index, int color) {
        colors[index] = color;
    }

    /** The colour editor that owns this copy of the options. */
    public void setOnColorChangeListener(ColorPickerDialogListener listener) {
        this.listener = listener;
    }

    public int getBackgroundColor() { return colors[0]; }
    public void setBackgroundColor(int color) { set(0, color); }
    public int getNormalCellColor() { return colors[1]; }
    public void setNormalCellColor(int color) { set(1, color); }
    public int getActiveCellColor() { return colors[2]; }
    public void setActiveCellColor(int color) { set(2, color); }
    public int getBorderColor() { return colors[3]; }
    public void setBorderColor(int color) { set(3, color); }
    public int getTextColor() { return colors[4]; }
    public void setTextColor(int color) { set(4, color); }
    public int getFillColor() { return colors[5]; }
    public void setFillColor(int color) { set(5, color); }

    public boolean isCustomEnabled() { return customEnabled; }
    public void setCustomEnabled(boolean enabled) { customEnabled = enabled; }
    public boolean isFillEnabled() { return fillEnabled; }
    public void setFillEnabled(boolean enabled) { fillEnabled = enabled; }
    public boolean isBorderEnabled() { return borderEnabled; }
    public void setBorderEnabled(boolean enabled) { borderEnabled = enabled; }
    /** Filled cells draw with rounded corners (ProgressPrefs' "rounded" option). */
    public boolean isRounded() { return fillEnabled; }
    /** Black cell borders (ProgressPrefs' "black" option). */
    public boolean isBlack() { return borderEnabled; }

    /** The colour the in-play picker starts from: the active cell colour. */
    public int getCurrentColor(Context context) {
        return getActiveCellColor();
    }

    public int[] getPresetColors(Context context) {
        // A copy, so callers cannot change the shared table.
        return PRESETS.clone();
    }

    public int getCanvasBackColor(Context context) {
        // With no saved canvas colour, the grid background colour is used.
        return store.getInt("canvas", getBackgroundColor());
    }

    public void setCanvasBackColor(int color) {
        // Saved at once, unlike the cell colours.
        store.edit().putInt("canvas", color).apply();
    }

    /** The background image (asset URL or file path), or null for a plain colour. */
    public String getImagePath() {
        return store.getString("image", null);
    }

    public void setImagePath(String path) {
        // Saved at once; a null path removes the stored value.
        store.edit().putString("image", path).apply();
    }
}
