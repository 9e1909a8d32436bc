/*
 * Brings stored data up to the current version by running registered upgrade steps in order, each
 * keyed by the version it upgrades from.
 */
package ads;

import android.content.Context;
import android.util.SparseArray;

import com.belmelor.android.crossword.db.CrossDatabase;

import timber.log.Timber;

public class MigrationRunner {

    private final SparseArray<Migration> migrations;
    private final ProgressPrefs settings;
    private final static int LATEST = 31;

    public MigrationRunner(Context context, ProgressPrefs settings,
            CrossDatabase database) {
        this.migrations = new UpgradeSteps(context, database, settings).getSteps();
        this.settings = settings;
    }

    public void runMigrations() {
        int version = ProgressPrefs.getVersion(-1);
        // -1 means no stored version, which is a fresh install, so the version is set to LATEST
        // and no steps run.
        if (version == -1) {
            //first version install

            ProgressPrefs.setVersion(LATEST);
            return;
        }
        // A stored version above LATEST runs no steps but is reset to LATEST.
        if (LATEST != version) {
            Timber.d("migration started");
            //apply migrations - start from current
            for (int v = version; v < LATEST; v++) {
                //run migration
                Migration migration = migrations.get(v);
                // Example: a stored version of 28 runs steps 28, 29 and 30, then stores 31.
                // Versions without a registered step are skipped. If a step throws, the stored
                // version is not updated.
                if (migration != null) {
                    Timber.d("migration for %d", v);
                    migration.migrate();
                    Timber.d("migration completed: %s", migration.getClass().toString());
                }
            }
            //set new version
            ProgressPrefs.setVersion(LATEST);
            //mark not first play
            if (version > 0)
                settings.markNotFirstPlay();
        }
    }

    public static interface Migration {
        public void migrate();
    }

}
