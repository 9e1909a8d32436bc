/*
 * Keeps the app language in sync between the stored preference and the JVM default Locale. init
 * must run first so settings is set. getStoredLanguage caches the preference, and applyLanguage
 * clears that cache after saving a new value.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Util methods for locales
 */
public abstract class LocaleUtils {

    private final static String[] SUPPORTED_LANGUAGES = new String[]{"ru", "es", "in", "it", "en", "de", "fr", "pt", "pl"};

    private static volatile String storedValue = null;
    private static ProgressPrefs settings;

    /** get current user locale from settings or system locale */
    public static String getLanguage() {
        String language = getStoredLanguage();

        //read system language
        if (TextUtils.isEmpty(language)) {
            //read from system
            final Locale locale = Locale.getDefault();
            if (locale != null) {
                String loc = locale.getLanguage();

                // The first supported code found inside the system language wins, checked in array
                // order. If no code matches, the stored empty or null value is returned and
                // nothing is applied.
                for (String sl : SUPPORTED_LANGUAGES) {
                    if (loc.contains(sl)) {
                        language = sl;
                        break;
                    }
                }
            }
            //set locale
            if (StringUtils.isNotEmpty(language))
                applyLanguage(language);
        }
        return language;
    }


    public static String getStoredLanguage() {
        if (storedValue == null && settings != null)
            storedValue = settings.getLocale();
        return storedValue;
    }

    public static void init(Context context, ProgressPrefs prefs) {
        settings = prefs;
        String locale = getStoredLanguage();
        if (StringUtils.isNotEmpty(locale))
            applyLanguage(locale);

    }

    public static void applyLanguage(String language) {
        Locale.setDefault(new Locale(language));
        // The cache is cleared so the next getStoredLanguage rereads the value just saved.
        // settings must already have been set by init.
        storedValue = null;
        settings.setLocaleValue(language);
    }
}
