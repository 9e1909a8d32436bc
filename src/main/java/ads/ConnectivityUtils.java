/*
 * Static helpers used across the screens. Only readAsset and isEdgeToEdge use the application
 * context kept by init: readAsset needs init to have run, while isEdgeToEdge returns false until
 * then. The store, share and mail helpers each start an activity from the given one. openAppPage
 * falls back to the web page and sendEmail logs when no app can handle the intent.
 */
package ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import timber.log.Timber;

/**
 * Small static helpers shared by the screens: text checks, screen size, colours, keyboard, and
 * the store, share and mail intents. init() (from App) gives it the application context.
 */
public final class ConnectivityUtils {

    private static Context appContext;

    private ConnectivityUtils() {
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller, so the long-lived static field
        // never holds an activity.
        appContext = context.getApplicationContext();
    }

    public static boolean isNotEmpty(CharSequence s) {
        return s != null && s.length() > 0;
    }

    public static boolean isEmpty(CharSequence s) {
        // Unlike isNotEmpty, this trims first: "  " counts as empty here and also as not empty
        // there.
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean hasItems(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static int parseInt(String s, int def) {
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. null, "" and "4x" all give def,
            // since both the null dereference and NumberFormatException are runtime exceptions.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The text of an asset, or null when it cannot be read. */
    public static String readAsset(String path) {
        try (InputStream in = appContext.getAssets().open(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads in 8 KB chunks until no more bytes come, then decodes the whole as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Timber.w(e, "readAsset %s", path);
            return null;
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp(int dp) {
        // Uses the system density, so no context is needed: 16 dp at density 2.5 gives 40 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Screens of 600 dp and more on the short side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isWideScreen(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        // True for landscape-shaped displays, such as 1920 by 1080, whatever the device size.
        return metrics.widthPixels > metrics.heightPixels;
    }

    /** Apps targeting Android 15 draw behind the system bars there, whose colour they no longer set. */
    public static boolean isEdgeToEdge() {
        // Both the device and the app's target must be at this level; returns false before init.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && appContext != null && appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A reference to a colour resource is resolved through getColor; a literal colour value is
        // returned from data as it is.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** The colour with its red, green and blue scaled by factor (0.7 = 30% darker). */
    public static int darken(int color, float factor) {
        // Alpha is kept: a red of 200 with factor 0.7 becomes 140.
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }

    public static int adjustAlpha(int color, float factor) {
        // Only alpha is scaled: 255 with factor 0.5 rounds to 128.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void applyFullscreen(boolean fullscreen, Window window) {
        if (fullscreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view, the decor view still gives a window token to hide against.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus is requested first, since the input method shows only for a focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens the store page of an app: the Play Store app, or the web page without it. */
    public static void openAppPage(Activity activity, String packageName) {
        try {
            // The market scheme is handled only by a store app; without one, the web page opens
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openStorePage(Activity activity) {
        openAppPage(activity, activity.getPackageName());
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the target app each time.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Shares the store link; the first share earns the bonus hints. */
    public static void shareApp(Activity activity, ProgressPrefs prefs, int bonus) {
        shareText(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // Only the first call marks the app as shared and adds the bonus; later shares still open
        // the chooser but add nothing.
        if (!prefs.isAppShared()) {
            prefs.markAppShared();
            prefs.addHints(bonus);
        }
    }

    public static void sendEmail(Activity activity) {
        // SENDTO with a mailto: URI limits the choice to mail apps, and the subject is the app's
        // label.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no mail app is present, this is logged and otherwise ignored.
            Timber.w(e, "no mail app");
        }
    }
}
