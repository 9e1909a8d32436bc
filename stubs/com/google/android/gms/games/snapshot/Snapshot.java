// Stand-in for Play Games v2's com.google.android.gms.games.snapshot.Snapshot: an opened local
// snapshot and its contents (see SnapshotsClient).
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    public final String name;
    private final SnapshotContents contents;

    public Snapshot(String name, byte[] bytes) {
        this.name = name;
        this.contents = new SnapshotContents(bytes);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
