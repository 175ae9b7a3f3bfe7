// Stand-in for com.google.android.gms.games.multiplayer.Participant (Play Games real-time multiplayer): a player's
// place in a room.
package com.google.android.gms.games.multiplayer;

public interface Participant {
    int STATUS_JOINED = 2;
    int STATUS_LEFT = 4;

    int getStatus();

    String getParticipantId();
}
