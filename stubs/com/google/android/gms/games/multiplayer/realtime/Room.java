// Stand-in for com.google.android.gms.games.multiplayer.realtime.Room (Play Games real-time multiplayer).
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public interface Room {
    String getRoomId();

    String getParticipantId(String playerId);

    // a new list on each call
    ArrayList<Participant> getParticipants();
}
