// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange (Play Games saved games): the
// metadata a commit gives its saved game; the stand-in keeps only the bytes, so none is kept.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private SnapshotMetadataChange() {
    }

    public static final class Builder {
        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
