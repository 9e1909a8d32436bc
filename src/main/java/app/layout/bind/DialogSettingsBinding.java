/*
 * Turns the settings dialog layout into twelve checked view references. inflate builds the tree
 * and hands it to bind, which looks up each id in a fixed order and throws for the first one that
 * is absent, so every field of a built binding refers to a real view. The private constructor is
 * reached only from bind, after all the null checks.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvevex.games.crosswords.spanish.R;

import views.ViewLookup;

/**
 * Typed references to the views of the dialog_settings layout (the in-game settings
 * dialog).
 */
public final class DialogSettingsBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View btnChangeBgOld;
    @NonNull
    public final View btnColorsEditor;
    @NonNull
    public final CompoundButton btnSound;
    @NonNull
    public final View btnChangeBg;
    @NonNull
    public final View btnClose;
    @NonNull
    public final View btnClearLevel;
    @NonNull
    public final View btnClear;
    @NonNull
    public final View btnHelp;
    @NonNull
    public final View btnHints;
    @NonNull
    public final View btnMoreSettings;
    @NonNull
    public final View btnBack;
    @NonNull
    public final View btnColors;

    private DialogSettingsBinding(@NonNull View rootView, View btnChangeBgOld, View btnColorsEditor, CompoundButton btnSound, View btnChangeBg, View btnClose, View btnClearLevel, View btnClear, View btnHelp, View btnHints, View btnMoreSettings, View btnBack, View btnColors) {
        this.rootView = rootView;
        this.btnChangeBgOld = btnChangeBgOld;
        this.btnColorsEditor = btnColorsEditor;
        this.btnSound = btnSound;
        this.btnChangeBg = btnChangeBg;
        this.btnClose = btnClose;
        this.btnClearLevel = btnClearLevel;
        this.btnClear = btnClear;
        this.btnHelp = btnHelp;
        this.btnHints = btnHints;
        this.btnMoreSettings = btnMoreSettings;
        this.btnBack = btnBack;
        this.btnColors = btnColors;
    }

    @NonNull
    public View getRoot() {
        // The root is the view given to bind, whether it was inflated here or supplied by the
        // caller.
        return rootView;
    }

    @NonNull
    public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed for layout params but the root is not attached here. addView
        // follows when attachToParent is set, so attachToParent with a null parent throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.dialog_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the new root, so the rules for missing ids apply to inflate too.
        return bind(root);
    }

    @NonNull
    public static DialogSettingsBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup first stores its id, so a break leaves id at the one not found. For
        // example, if btn_sound is absent, the message names btn_sound even when later ids are
        // also absent.
        missingId: {
            id = R.id.btn_change_bg_old;
            View btnChangeBgOld = ViewLookup.findChildViewById(rootView, id);
            if (btnChangeBgOld == null) {
                break missingId;
            }
            id = R.id.btn_colors_editor;
            View btnColorsEditor = ViewLookup.findChildViewById(rootView, id);
            if (btnColorsEditor == null) {
                break missingId;
            }
            id = R.id.btn_sound;
            // The result is cast to CompoundButton, which gives access to its checked state; a
            // view of another class under btn_sound throws ClassCastException here, not a
            // missing-view error.
            CompoundButton btnSound = ViewLookup.findChildViewById(rootView, id);
            if (btnSound == null) {
                break missingId;
            }
            id = R.id.btn_change_bg;
            View btnChangeBg = ViewLookup.findChildViewById(rootView, id);
            if (btnChangeBg == null) {
                break missingId;
            }
            id = R.id.btn_close;
            View btnClose = ViewLookup.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.btn_clear_level;
            View btnClearLevel = ViewLookup.findChildViewById(rootView, id);
            if (btnClearLevel == null) {
                break missingId;
            }
            id = R.id.btn_clear;
            View btnClear = ViewLookup.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }
            id = R.id.btn_help;
            View btnHelp = ViewLookup.findChildViewById(rootView, id);
            if (btnHelp == null) {
                break missingId;
            }
            id = R.id.btn_hints;
            View btnHints = ViewLookup.findChildViewById(rootView, id);
            if (btnHints == null) {
                break missingId;
            }
            id = R.id.btn_more_settings;
            View btnMoreSettings = ViewLookup.findChildViewById(rootView, id);
            if (btnMoreSettings == null) {
                break missingId;
            }
            id = R.id.btn_back;
            View btnBack = ViewLookup.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }
            // btn_colors is the last id checked, so its absence is reported only when all eleven
            // before it were found.
            id = R.id.btn_colors;
            View btnColors = ViewLookup.findChildViewById(rootView, id);
            if (btnColors == null) {
                break missingId;
            }
            // Reached only when all twelve lookups found a view.
            return new DialogSettingsBinding(rootView, btnChangeBgOld, btnColorsEditor, btnSound, btnChangeBg, btnClose, btnClearLevel, btnClear, btnHelp, btnHints, btnMoreSettings, btnBack, btnColors);
        }
        // getResourceName turns the id into its full package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
