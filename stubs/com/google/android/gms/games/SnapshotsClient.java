// Stand-in for Play Games v2's com.google.android.gms.games.SnapshotsClient: each snapshot is a file
// on this device (files/play_games/snapshot_<name>); a commit writes it, a discard leaves it.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class SnapshotsClient {
    private final Context context;

    SnapshotsClient(Context context) {
        this.context = context;
    }

    /**
     * The conflict policy is ignored: nothing conflicts here, so the last commit of a name wins.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        File f = LocalGames.file(context, "snapshot_" + name);
        try {
            byte[] bytes;
            if (f.exists()) {
                bytes = Files.readAllBytes(f.toPath());
            } else if (createIfNotFound) {
                bytes = new byte[0];
            } else {
                throw new FileNotFoundException(name);
            }
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, bytes)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try (OutputStream out = new FileOutputStream(LocalGames.file(context, "snapshot_" + snapshot.name))) {
            out.write(snapshot.getSnapshotContents().readFully());
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** A local snapshot never conflicts, so this always holds data. */
    public static final class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
