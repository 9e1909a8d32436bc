/*
 * Wraps the activity_settings layout: a view tree is either inflated from that layout or handed in
 * by the caller, then each of 45 child views is found by its id and kept in a final public field,
 * so callers reach them without further lookups. Both inflate overloads end in bind, and bind is
 * the only caller of the private constructor. bind returns a binding only when every one of those
 * children is present; otherwise it throws, naming the first id it could not find. An instance
 * holds nothing but these references and never changes them after construction.
 */
package app.layout.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Holds view references only; it sets no listeners and reads no values from the views, so any
 * behaviour has to be attached to the fields from outside.
 */
public final class SettingsBinding {
  /**
   * Top view of the layout, kept private and reached through getRoot; bind casts the view it is
   * given to LinearLayout, so that is the only root type that yields a binding.
   */
  private final LinearLayout root;

  /**
   * Most RelativeLayout rows share a name stem with a CheckBox field further down, for example
   * fullscreenButton with fullscreenCheckBox; this one pairs by name with notificationsCheckBox,
   * and themeButton has themeText instead of a checkbox.
   */
  public final RelativeLayout allowNotificationsButton;

  /**
   * TextView entries such as this one have no CheckBox field with a matching name and are typed
   * only as TextView, so the layout may use any TextView subclass under this id.
   */
  public final TextView clearAllButton;

  public final TextView colorsEditorButton;

  public final TextView crossSettingsButton;

  public final RelativeLayout fullscreenButton;

  public final RelativeLayout gridZoomButton;

  public final RelativeLayout hintOnKeyboardButton;

  public final TextView infoIdButton;

  public final RelativeLayout keepScreenLockButton;

  public final RelativeLayout keyboardButton;

  public final RelativeLayout keyboardVibroButton;

  public final RelativeLayout largeFontButton;

  public final RelativeLayout limitAdsButton;

  public final RelativeLayout moreLinesButton;

  public final RelativeLayout optionRoundSquaresButton;

  public final TextView privacyPolicyButton;

  public final TextView promoCodeButton;

  public final TextView resetConsentButton;

  public final RelativeLayout sidePanelsButton;

  public final RelativeLayout soundButton;

  public final RelativeLayout soundCellButton;

  public final TextView termsOfUseButton;

  public final RelativeLayout themeButton;

  /**
   * The declared types matter at lookup time: if the view found under a cbx_ id is not a CheckBox,
   * bind fails with a ClassCastException rather than with the missing-view exception.
   */
  public final CheckBox fullscreenCheckBox;

  public final CheckBox gridZoomCheckBox;

  public final CheckBox hintOnKeyboardCheckBox;

  public final CheckBox keepScreenLockCheckBox;

  public final CheckBox keyboardCheckBox;

  public final CheckBox keyboardVibroCheckBox;

  public final CheckBox largeFontCheckBox;

  public final CheckBox limitAdsCheckBox;

  public final CheckBox moreLinesCheckBox;

  public final CheckBox notificationsCheckBox;

  public final CheckBox optionRoundSquaresCheckBox;

  public final CheckBox sidePanelsCheckBox;

  public final CheckBox soundCheckBox;

  public final CheckBox soundCellCheckBox;

  /**
   * The remaining fields are single views of mixed types; each is checked in bind exactly like the
   * rows above, so none of them may be left out of the layout.
   */
  public final ImageView gamesIcon;

  public final TextView soundLabel;

  public final RelativeLayout googleGamesPanel;

  public final TextView nightTitle;

  /**
   * Typed as the androidx Toolbar, not the platform one, so the view under R.id.toolbar must be
   * that class or a subclass of it, or the cast in bind fails.
   */
  public final Toolbar toolbar;

  public final TextView gamesLoginText;

  public final TextView gamesStateText;

  public final TextView themeText;

  private SettingsBinding(@NonNull LinearLayout root, @NonNull RelativeLayout allowNotificationsButton,
      @NonNull TextView clearAllButton, @NonNull TextView colorsEditorButton,
      @NonNull TextView crossSettingsButton, @NonNull RelativeLayout fullscreenButton,
      @NonNull RelativeLayout gridZoomButton, @NonNull RelativeLayout hintOnKeyboardButton,
      @NonNull TextView infoIdButton, @NonNull RelativeLayout keepScreenLockButton,
      @NonNull RelativeLayout keyboardButton, @NonNull RelativeLayout keyboardVibroButton,
      @NonNull RelativeLayout largeFontButton, @NonNull RelativeLayout limitAdsButton,
      @NonNull RelativeLayout moreLinesButton, @NonNull RelativeLayout optionRoundSquaresButton,
      @NonNull TextView privacyPolicyButton, @NonNull TextView promoCodeButton,
      @NonNull TextView resetConsentButton, @NonNull RelativeLayout sidePanelsButton,
      @NonNull RelativeLayout soundButton, @NonNull RelativeLayout soundCellButton,
      @NonNull TextView termsOfUseButton, @NonNull RelativeLayout themeButton,
      @NonNull CheckBox fullscreenCheckBox, @NonNull CheckBox gridZoomCheckBox,
      @NonNull CheckBox hintOnKeyboardCheckBox, @NonNull CheckBox keepScreenLockCheckBox,
      @NonNull CheckBox keyboardCheckBox, @NonNull CheckBox keyboardVibroCheckBox,
      @NonNull CheckBox largeFontCheckBox, @NonNull CheckBox limitAdsCheckBox,
      @NonNull CheckBox moreLinesCheckBox, @NonNull CheckBox notificationsCheckBox,
      @NonNull CheckBox optionRoundSquaresCheckBox, @NonNull CheckBox sidePanelsCheckBox,
      @NonNull CheckBox soundCheckBox, @NonNull CheckBox soundCellCheckBox,
      @NonNull ImageView gamesIcon, @NonNull TextView soundLabel,
      @NonNull RelativeLayout googleGamesPanel, @NonNull TextView nightTitle,
      @NonNull Toolbar toolbar, @NonNull TextView gamesLoginText, @NonNull TextView gamesStateText,
      @NonNull TextView themeText) {
    // Plain reference assignments in the same order as the parameters; no view is looked up,
    // checked or changed again here.
    this.root = root;
    this.allowNotificationsButton = allowNotificationsButton;
    this.clearAllButton = clearAllButton;
    this.colorsEditorButton = colorsEditorButton;
    this.crossSettingsButton = crossSettingsButton;
    this.fullscreenButton = fullscreenButton;
    this.gridZoomButton = gridZoomButton;
    this.hintOnKeyboardButton = hintOnKeyboardButton;
    this.infoIdButton = infoIdButton;
    this.keepScreenLockButton = keepScreenLockButton;
    this.keyboardButton = keyboardButton;
    this.keyboardVibroButton = keyboardVibroButton;
    this.largeFontButton = largeFontButton;
    this.limitAdsButton = limitAdsButton;
    this.moreLinesButton = moreLinesButton;
    this.optionRoundSquaresButton = optionRoundSquaresButton;
    this.privacyPolicyButton = privacyPolicyButton;
    this.promoCodeButton = promoCodeButton;
    this.resetConsentButton = resetConsentButton;
    this.sidePanelsButton = sidePanelsButton;
    this.soundButton = soundButton;
    this.soundCellButton = soundCellButton;
    this.termsOfUseButton = termsOfUseButton;
    this.themeButton = themeButton;
    this.fullscreenCheckBox = fullscreenCheckBox;
    this.gridZoomCheckBox = gridZoomCheckBox;
    this.hintOnKeyboardCheckBox = hintOnKeyboardCheckBox;
    this.keepScreenLockCheckBox = keepScreenLockCheckBox;
    this.keyboardCheckBox = keyboardCheckBox;
    this.keyboardVibroCheckBox = keyboardVibroCheckBox;
    this.largeFontCheckBox = largeFontCheckBox;
    this.limitAdsCheckBox = limitAdsCheckBox;
    this.moreLinesCheckBox = moreLinesCheckBox;
    this.notificationsCheckBox = notificationsCheckBox;
    this.optionRoundSquaresCheckBox = optionRoundSquaresCheckBox;
    this.sidePanelsCheckBox = sidePanelsCheckBox;
    this.soundCheckBox = soundCheckBox;
    this.soundCellCheckBox = soundCellCheckBox;
    this.gamesIcon = gamesIcon;
    this.soundLabel = soundLabel;
    this.googleGamesPanel = googleGamesPanel;
    this.nightTitle = nightTitle;
    this.toolbar = toolbar;
    this.gamesLoginText = gamesLoginText;
    this.gamesStateText = gamesStateText;
    this.themeText = themeText;
  }

  @NonNull
  public LinearLayout getRoot() {
    // Returns the very view that was passed to bind, without any lookup; after inflate(inflater,
    // parent, true) it is already a child of parent.
    return root;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the returned root is detached; with no
    // parent, LayoutInflater has no parent to build layout params for, so layout_ attributes on
    // the root tag take no effect.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout's own root rather than the parent;
    // giving parent still lets the inflater create layout params that suit that parent's type.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attaching here, after inflation, keeps root pointing at the inflated view; in this branch
    // parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root either way, so a missing child is reported even when the view has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Also usable on a view tree inflated elsewhere, as long as it came from a layout with the same
   * ids; a throw from here leaves rootView untouched.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its id.
    int id;
    // The label and the String declared after the block are both named missingId without clashing,
    // since Java keeps labels and variables in separate namespaces; every break jumps past the
    // return to the lines after the block.
    missingId: {
      // id is assigned before each lookup so that, when a check breaks out, id still holds the
      // value of the view just sought.
      id = R.id.btn_allow_notifications;
      // findChildViewById searches below rootView and returns null when nothing there has the id;
      // its generic result is cast to the declared type at this assignment.
      RelativeLayout allowNotificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (allowNotificationsButton == null) {
        break missingId;
      }

      // Example: if this is the first absent view, the previous check has passed, id now holds
      // R.id.btn_clear_all, and the final message names btn_clear_all even if later views are also
      // missing.
      id = R.id.btn_clear_all;
      TextView clearAllButton = ViewBindings.findChildViewById(rootView, id);
      if (clearAllButton == null) {
        break missingId;
      }

      id = R.id.btn_colors_editor;
      TextView colorsEditorButton = ViewBindings.findChildViewById(rootView, id);
      if (colorsEditorButton == null) {
        break missingId;
      }

      id = R.id.btn_cross_settings;
      TextView crossSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (crossSettingsButton == null) {
        break missingId;
      }

      id = R.id.btn_fullscreen;
      RelativeLayout fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.btn_grid_zoom;
      RelativeLayout gridZoomButton = ViewBindings.findChildViewById(rootView, id);
      if (gridZoomButton == null) {
        break missingId;
      }

      id = R.id.btn_hint_on_keyboard;
      RelativeLayout hintOnKeyboardButton = ViewBindings.findChildViewById(rootView, id);
      if (hintOnKeyboardButton == null) {
        break missingId;
      }

      id = R.id.btn_info_id;
      TextView infoIdButton = ViewBindings.findChildViewById(rootView, id);
      if (infoIdButton == null) {
        break missingId;
      }

      id = R.id.btn_keep_screen_lock;
      RelativeLayout keepScreenLockButton = ViewBindings.findChildViewById(rootView, id);
      if (keepScreenLockButton == null) {
        break missingId;
      }

      id = R.id.btn_keyboard;
      RelativeLayout keyboardButton = ViewBindings.findChildViewById(rootView, id);
      if (keyboardButton == null) {
        break missingId;
      }

      id = R.id.btn_keyboard_vibro;
      RelativeLayout keyboardVibroButton = ViewBindings.findChildViewById(rootView, id);
      if (keyboardVibroButton == null) {
        break missingId;
      }

      id = R.id.btn_large_font;
      RelativeLayout largeFontButton = ViewBindings.findChildViewById(rootView, id);
      if (largeFontButton == null) {
        break missingId;
      }

      id = R.id.btn_limit_ads;
      RelativeLayout limitAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (limitAdsButton == null) {
        break missingId;
      }

      id = R.id.btn_more_lines;
      RelativeLayout moreLinesButton = ViewBindings.findChildViewById(rootView, id);
      if (moreLinesButton == null) {
        break missingId;
      }

      id = R.id.btn_option_round_squares;
      RelativeLayout optionRoundSquaresButton = ViewBindings.findChildViewById(rootView, id);
      if (optionRoundSquaresButton == null) {
        break missingId;
      }

      id = R.id.btn_privacy_policy;
      TextView privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.btn_promo_code;
      TextView promoCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (promoCodeButton == null) {
        break missingId;
      }

      id = R.id.btn_reset_consent;
      TextView resetConsentButton = ViewBindings.findChildViewById(rootView, id);
      if (resetConsentButton == null) {
        break missingId;
      }

      id = R.id.btn_side_panels;
      RelativeLayout sidePanelsButton = ViewBindings.findChildViewById(rootView, id);
      if (sidePanelsButton == null) {
        break missingId;
      }

      id = R.id.btn_sound;
      RelativeLayout soundButton = ViewBindings.findChildViewById(rootView, id);
      if (soundButton == null) {
        break missingId;
      }

      id = R.id.btn_sound_cell;
      RelativeLayout soundCellButton = ViewBindings.findChildViewById(rootView, id);
      if (soundCellButton == null) {
        break missingId;
      }

      id = R.id.btn_terms_of_use;
      TextView termsOfUseButton = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUseButton == null) {
        break missingId;
      }

      id = R.id.btn_theme;
      RelativeLayout themeButton = ViewBindings.findChildViewById(rootView, id);
      if (themeButton == null) {
        break missingId;
      }

      // The CheckBox lookups come after all the row lookups, so when a row and its checkbox are
      // both missing, the row's id is the one reported.
      id = R.id.cbx_fullscreen;
      CheckBox fullscreenCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_grid_zoom;
      CheckBox gridZoomCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (gridZoomCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_hint_on_keyboard;
      CheckBox hintOnKeyboardCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (hintOnKeyboardCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_keep_screen_lock;
      CheckBox keepScreenLockCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (keepScreenLockCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_keyboard;
      CheckBox keyboardCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (keyboardCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_keyboard_vibro;
      CheckBox keyboardVibroCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (keyboardVibroCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_large_font;
      CheckBox largeFontCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (largeFontCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_limit_ads;
      CheckBox limitAdsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (limitAdsCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_more_lines;
      CheckBox moreLinesCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (moreLinesCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_notifications;
      CheckBox notificationsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (notificationsCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_option_round_squares;
      CheckBox optionRoundSquaresCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (optionRoundSquaresCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_side_panels;
      CheckBox sidePanelsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (sidePanelsCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_sound;
      CheckBox soundCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (soundCheckBox == null) {
        break missingId;
      }

      id = R.id.cbx_sound_cell;
      CheckBox soundCellCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (soundCellCheckBox == null) {
        break missingId;
      }

      // From here on the ids follow no row-and-checkbox pattern; the checks keep the same
      // break-on-null shape and the same first-failure rule.
      id = R.id.iv_games_icon;
      ImageView gamesIcon = ViewBindings.findChildViewById(rootView, id);
      if (gamesIcon == null) {
        break missingId;
      }

      id = R.id.lbl_sound;
      TextView soundLabel = ViewBindings.findChildViewById(rootView, id);
      if (soundLabel == null) {
        break missingId;
      }

      id = R.id.panel_google_games;
      RelativeLayout googleGamesPanel = ViewBindings.findChildViewById(rootView, id);
      if (googleGamesPanel == null) {
        break missingId;
      }

      id = R.id.prefs_title_night;
      TextView nightTitle = ViewBindings.findChildViewById(rootView, id);
      if (nightTitle == null) {
        break missingId;
      }

      // The layout id is plain toolbar, with no prefix, yet it is looked up and required like
      // every other child.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_games_login;
      TextView gamesLoginText = ViewBindings.findChildViewById(rootView, id);
      if (gamesLoginText == null) {
        break missingId;
      }

      id = R.id.tv_games_state;
      TextView gamesStateText = ViewBindings.findChildViewById(rootView, id);
      if (gamesStateText == null) {
        break missingId;
      }

      // Last of the 45 lookups; control reaches the constructor only if this one passes too, so a
      // partly filled binding is never returned.
      id = R.id.tv_theme;
      TextView themeText = ViewBindings.findChildViewById(rootView, id);
      if (themeText == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all children have been found, so a different root
      // type throws ClassCastException here, not the missing-view exception.
      return new SettingsBinding((LinearLayout) rootView, allowNotificationsButton, clearAllButton,
          colorsEditorButton, crossSettingsButton, fullscreenButton, gridZoomButton,
          hintOnKeyboardButton, infoIdButton, keepScreenLockButton, keyboardButton,
          keyboardVibroButton, largeFontButton, limitAdsButton, moreLinesButton,
          optionRoundSquaresButton, privacyPolicyButton, promoCodeButton, resetConsentButton,
          sidePanelsButton, soundButton, soundCellButton, termsOfUseButton, themeButton,
          fullscreenCheckBox, gridZoomCheckBox, hintOnKeyboardCheckBox, keepScreenLockCheckBox,
          keyboardCheckBox, keyboardVibroCheckBox, largeFontCheckBox, limitAdsCheckBox,
          moreLinesCheckBox, notificationsCheckBox, optionRoundSquaresCheckBox, sidePanelsCheckBox,
          soundCheckBox, soundCellCheckBox, gamesIcon, soundLabel, googleGamesPanel, nightTitle,
          toolbar, gamesLoginText, gamesStateText, themeText);
    }
    // Reached only through a break; getResourceName turns the int id into a name of the form
    // package:id/entry, for example ending in id/btn_theme when that row was the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull return of bind true on every
    // normal exit, so callers do not test the result against null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
