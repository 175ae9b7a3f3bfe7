/*
 * A second Play Games client in the test's own process that auto-matches into a room with the game
 * and plays the other side of its messages. The constructor builds a RoomConfig whose room
 * callbacks record the room and a connected flag, and whose listener appends each payload to
 * received. It then creates the room at once. Tests poll connected and got, answer with send, and
 * end with leave.
 */
package com.welleza.app;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;

import java.util.ArrayList;
import java.util.List;

/** The other player's device in a multiplayer test: its own client of the game server stand-in. */
class Rival {
    /**
     * The id signs the client in and, in send, finds this client's own participant so it is
     * skipped.
     */
    final String playerId;
    final RealTimeMultiplayerClient client;
    final RoomConfig config;
    /**
     * Payloads are kept in arrival order and never removed here; tests clear the list themselves.
     */
    final List<byte[]> received = new ArrayList<>();
    Room room;
    /**
     * Set true only when onRoomConnected reports status 0, and set false again by onLeftRoom.
     */
    boolean connected;

    /** Asks the game server for a match; variant 0 leaves it unset, as GameActivity does. */
    Rival(String playerId, int variant) {
        this.playerId = playerId;
        client = Games.getRealTimeMultiplayerClient(null, new GoogleSignInAccount(playerId, playerId));
        RoomConfig.Builder builder = RoomConfig.builder(new RoomUpdateCallback() {
            @Override
            public void onRoomCreated(int statusCode, Room created) {
                // Both the creation and the connection store the room, so send uses the latest
                // room handed over.
                room = created;
            }

            @Override
            public void onJoinedRoom(int statusCode, Room joined) {
            }

            @Override
            public void onLeftRoom(int statusCode, String roomId) {
                connected = false;
            }

            @Override
            public void onRoomConnected(int statusCode, Room connectedRoom) {
                room = connectedRoom;
                connected = statusCode == 0;
            }
        });
        // Only a positive variant is set on the builder, so 0 leaves the config without one.
        if (variant > 0) builder.setVariant(variant);
        config = builder.setOnMessageReceivedListener(new OnRealTimeMessageReceivedListener() {
            @Override
            public void onRealTimeMessageReceived(RealTimeMessage message) {
                received.add(message.getMessageData());
            }
        }).setRoomStatusUpdateCallback(new RoomStatusUpdateCallback() {
            // Every status callback is empty; only the room callbacks and the message listener
            // change this object.
            public void onRoomConnecting(Room r) {}
            public void onRoomAutoMatching(Room r) {}
            public void onPeerInvitedToRoom(Room r, List<String> ids) {}
            public void onPeerDeclined(Room r, List<String> ids) {}
            public void onPeerJoined(Room r, List<String> ids) {}
            public void onPeerLeft(Room r, List<String> ids) {}
            public void onConnectedToRoom(Room r) {}
            public void onDisconnectedFromRoom(Room r) {}
            public void onPeersConnected(Room r, List<String> ids) {}
            public void onPeersDisconnected(Room r, List<String> ids) {}
            public void onP2PConnected(String id) {}
            public void onP2PDisconnected(String id) {}
        }).setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0L)).build();
        // The room is requested in the constructor, so matching starts as soon as the object
        // exists.
        client.create(config);
    }

    /** Whether a message of this type (its first byte) has arrived. */
    boolean got(char type) {
        for (byte[] message : received)
            if (message.length > 0 && message[0] == type) return true;
        return false;
    }

    /** A reliable message to every other participant. */
    void send(byte[] data) {
        // Needs room set by a callback first; the message goes to every participant whose id is
        // not this client's own.
        String me = room.getParticipantId(playerId);
        for (Participant participant : room.getParticipants())
            if (!participant.getParticipantId().equals(me))
                client.sendReliableMessage(data, room.getRoomId(), participant.getParticipantId(), null);
    }

    void leave() {
        // Does nothing while no room has been handed over.
        if (room != null) client.leave(config, room.getRoomId());
    }
}
