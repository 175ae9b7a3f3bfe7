// Stand-in for com.google.android.gms.games.PlayersClient (Play Games services): gives the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final Player player;

    PlayersClient(Player player) {
        this.player = player;
    }

    public Task<Player> getCurrentPlayer() {
        return Task.forResult(player);
    }
}
