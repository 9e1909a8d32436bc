/*
 * Passes the context and RemoteConfig straight to ProgressPrefs and adds no state, so all
 * behaviour comes from ProgressPrefs.
 */
package ads;

import android.content.Context;

import app.billing.RemoteConfig;

/**
 * The name the DI graph and most callers use for ProgressPrefs; it adds nothing.
 */
public class PreferenceSettings extends ProgressPrefs {

    public PreferenceSettings(Context context, RemoteConfig remoteConfig) {
        super(context, remoteConfig);
    }
}
