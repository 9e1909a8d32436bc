/*
 * Answers whether the app may post notifications, and opens the app's system details page where
 * that can be changed.
 */
package com.belmelor.android.crossword.notif

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * The notification permission: whether the app may post, and the way to its system settings.
 */
object NotificationHelper {

    /**
     * Before Android 13 no runtime permission is needed.
     */
    fun canPostNotifications(context: Context): Boolean {
        // The || short-circuits, so checkSelfPermission runs only on TIRAMISU and later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun openAppSettings(activity: Activity) {
        // The package URI built from packageName points the settings screen at this app, not at
        // the app list.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }
}
