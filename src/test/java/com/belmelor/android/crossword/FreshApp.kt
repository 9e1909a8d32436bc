/*
 * A test application that starts every run with an empty ProgressPrefs cache.
 */
package com.belmelor.android.crossword

import ads.ProgressPrefs

/**
 * The app with fresh preferences: ProgressPrefs keeps the first SharedPreferences in a static,
 * which Robolectric would carry from one test into the next.
 */
class FreshApp : App() {
    override fun onCreate() {
        // Must run before super.onCreate, which builds the app's preferences.
        ProgressPrefs::class.java.getDeclaredField("defaultPrefs").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
