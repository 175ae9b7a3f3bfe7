// Stand-in for com.google.android.gms.games.snapshot.SnapshotContents (Play Games saved games): the bytes of an
// opened saved game.
package com.google.android.gms.games.snapshot;

public interface SnapshotContents {
    boolean writeBytes(byte[] content);

    /**
     * Declares no IOException, unlike the real readFully.
     */
    byte[] readFully();
}
