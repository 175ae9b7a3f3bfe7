// Stand-in for com.google.android.gms.games.SnapshotsClient (Play Games saved games): keeps each player's saved
// games (name -> bytes) in memory; open gives a copy to edit, commitAndClose stores it, discardAndClose drops it.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    // player id -> saved game name -> committed bytes
    private static final Map<String, Map<String, byte[]>> saves = new HashMap<>();

    private final String playerId;
    // the saved games this client has open, until they are committed or discarded
    private final Set<String> opened = new HashSet<>();

    SnapshotsClient(String playerId) {
        this.playerId = playerId;
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    private static class OpenSnapshot implements Snapshot, SnapshotContents {
        final String name;
        byte[] bytes;

        OpenSnapshot(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public boolean writeBytes(byte[] content) {
            bytes = content.clone();
            return true;
        }

        @Override
        public byte[] readFully() {
            return bytes.clone();
        }
    }

    private Map<String, byte[]> playerSaves() {
        Map<String, byte[]> named = saves.get(playerId);
        if (named == null) {
            named = new HashMap<>();
            saves.put(playerId, named);
        }
        return named;
    }

    // one device commits at a time here, so there is never a conflict to resolve; a saved game still open can't be
    // opened again
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        // conflictPolicy is never read here, because this stub never reports a conflict.
        if (opened.contains(name)) return Task.forException(new ApiException(26572)); // contents unavailable
        byte[] bytes = playerSaves().get(name);
        if (bytes == null) {
            if (!createIfNotFound) return Task.forException(new ApiException(26570)); // snapshot not found
            bytes = new byte[0];
        }
        opened.add(name);
        return Task.forResult(new DataOrConflict<Snapshot>(new OpenSnapshot(name, bytes.clone())));
    }

    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        OpenSnapshot open = (OpenSnapshot) snapshot;
        playerSaves().put(open.name, open.bytes);
        opened.remove(open.name);
        return Task.forResult(null);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        opened.remove(((OpenSnapshot) snapshot).name);
        return Task.forResult(null);
    }
}
