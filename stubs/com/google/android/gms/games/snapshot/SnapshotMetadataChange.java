// Stand-in for Play Games v2's com.google.android.gms.games.snapshot.SnapshotMetadataChange; the
// local snapshots keep no metadata.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    public static final class Builder {
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
