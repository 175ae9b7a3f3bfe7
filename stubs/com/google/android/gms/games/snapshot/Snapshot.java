// Stand-in for com.google.android.gms.games.snapshot.Snapshot (Play Games saved games): an opened saved game.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
