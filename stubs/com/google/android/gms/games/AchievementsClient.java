// Stand-in for com.google.android.gms.games.AchievementsClient (Play Games services): records each player's
// unlocked achievements in memory; the achievements intent lists them (extra "unlocked", a String[]).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    /**
     * Unlocks are kept only in this process's memory and shared by every client; the service keeps
     * them on its servers.
     */
    private static final Map<String, Set<String>> unlocked = new HashMap<>();

    private final String playerId;

    AchievementsClient(String playerId) {
        this.playerId = playerId;
    }

    private Set<String> unlockedByPlayer() {
        Set<String> ids = unlocked.get(playerId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            unlocked.put(playerId, ids);
        }
        return ids;
    }

    public void unlock(String achievementId) {
        unlockedByPlayer().add(achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        intent.putExtra("unlocked", unlockedByPlayer().toArray(new String[0]));
        return Task.forResult(intent);
    }
}
