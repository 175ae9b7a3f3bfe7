// Stand-in for com.google.android.gms.games.PlayerEntity (Play Games services): a player's id and name.
package com.google.android.gms.games;

class PlayerEntity implements Player {
    private final String playerId;
    private final String displayName;

    PlayerEntity(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }
}
