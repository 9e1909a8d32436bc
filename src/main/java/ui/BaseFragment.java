/*
 * Abstract Fragment base whose public fields receive shared dependencies by field injection, so
 * each subclass reads them through inheritance.
 */
package ui;

import androidx.fragment.app.Fragment;

import com.belmelor.android.crossword.db.CrossDatabase;

import javax.inject.Inject;

import ads.AdManager;
import ads.GpgPrefs;
import ads.PreferenceSettings;
import ads.SoundPlayer;
import app.billing.RemoteConfig;

/**
 * Base of the app's fragments, with the members the DI sets through BaseFragmentMembersInjector.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * As with any field injection, these hold null from construction until the injector sets them,
     * so a subclass constructor cannot use them.
     */
    @Inject
    public SoundPlayer soundPlayer;
    @Inject
    public PreferenceSettings prefs;
    @Inject
    public GpgPrefs gpgPrefs;
    @Inject
    public RemoteConfig remoteConfig;
    @Inject
    public CrossDatabase database;
    @Inject
    public AdManager adManager;
}
