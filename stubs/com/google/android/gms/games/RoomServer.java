// Stand-in for the Play Games real-time multiplayer server, run inside the process. Each player (by player id) is
// in at most one room. A room created with auto-match criteria for one opponent waits until another player
// creates one with the same variant; then both get onConnectedToRoom, onPeersConnected, onP2PConnected and
// onRoomConnected. Messages are copied when sent and delivered in order; a player who leaves gets onLeftRoom and
// nothing more from that room, the others get onPeerLeft after the messages sent before. Every callback is
// posted to the main thread.
package com.google.android.gms.games;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RoomServer {
    // a player's place in one room, made by one create() call
    private static final class Seat implements Participant {
        final String playerId;
        final String participantId;
        final RoomConfig config;
        final GameRoom room;
        int status = STATUS_JOINED;

        Seat(String playerId, String participantId, RoomConfig config, GameRoom room) {
            this.playerId = playerId;
            this.participantId = participantId;
            this.config = config;
            this.room = room;
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public String getParticipantId() {
            return participantId;
        }
    }

    private static final class GameRoom implements Room {
        final String roomId;
        final int variant;
        final int size;
        final List<Seat> seats = new ArrayList<>();

        GameRoom(String roomId, int variant, int size) {
            this.roomId = roomId;
            this.variant = variant;
            this.size = size;
        }

        @Override
        public String getRoomId() {
            return roomId;
        }

        @Override
        public String getParticipantId(String playerId) {
            for (Seat seat : seats) {
                if (seat.playerId.equals(playerId)) return seat.participantId;
            }
            return null;
        }

        @Override
        public ArrayList<Participant> getParticipants() {
            return new ArrayList<Participant>(seats);
        }
    }

    private static final Map<String, Seat> seatOfPlayer = new HashMap<>();
    private static final List<GameRoom> waitingRooms = new ArrayList<>();
    private static int lastId = 0;

    private RoomServer() {
    }

    // runs the callback on the main thread if the seat is still in its room then
    private static void post(final Seat seat, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (seat.status == Participant.STATUS_JOINED) callback.run();
        });
    }

    static void create(String playerId, RoomConfig config) {
        Seat old = seatOfPlayer.get(playerId);
        if (old != null) leave(playerId, old.room.roomId);

        Bundle criteria = config.getAutoMatchCriteria();
        // Only max_automatch_players is read here, so min_automatch_players and exclusive_bit_mask
        // have no effect on matching; the real service also weighs the minimum and keeps apart
        // players whose exclusive bitmasks overlap.
        int size = 1 + (criteria == null ? 0 : criteria.getInt("max_automatch_players"));
        GameRoom room = null;
        for (GameRoom waiting : waitingRooms) {
            if (waiting.variant == config.getVariant() && waiting.size == size) {
                room = waiting;
                break;
            }
        }
        if (room == null) {
            room = new GameRoom("room_" + (++lastId), config.getVariant(), size);
            waitingRooms.add(room);
        }
        final GameRoom created = room;
        final Seat seat = new Seat(playerId, "p_" + (++lastId), config, room);
        room.seats.add(seat);
        seatOfPlayer.put(playerId, seat);
        post(seat, () -> config.getRoomUpdateCallback().onRoomCreated(0, created));

        // Once a room fills, only these four kinds of status callback are posted;
        // onRoomConnecting, onRoomAutoMatching and onPeerJoined never fire in this stub, unlike
        // the real service, which reports the matching as it goes.
        if (room.seats.size() == room.size) {
            waitingRooms.remove(room);
            for (final Seat s : room.seats) {
                final List<String> peers = new ArrayList<>();
                for (Seat other : room.seats) {
                    if (other != s) peers.add(other.participantId);
                }
                post(s, () -> s.config.getRoomStatusUpdateCallback().onConnectedToRoom(created));
                post(s, () -> s.config.getRoomStatusUpdateCallback().onPeersConnected(created, peers));
                for (final String peer : peers) {
                    post(s, () -> s.config.getRoomStatusUpdateCallback().onP2PConnected(peer));
                }
                post(s, () -> s.config.getRoomUpdateCallback().onRoomConnected(0, created));
            }
        }
    }

    static boolean leave(String playerId, final String roomId) {
        final Seat seat = seatOfPlayer.get(playerId);
        if (seat == null || !seat.room.roomId.equals(roomId)) return false;
        seatOfPlayer.remove(playerId);
        seat.status = Participant.STATUS_LEFT;
        if (waitingRooms.contains(seat.room)) {
            seat.room.seats.remove(seat);
            if (seat.room.seats.isEmpty()) waitingRooms.remove(seat.room);
        }
        new Handler(Looper.getMainLooper()).post(() -> seat.config.getRoomUpdateCallback().onLeftRoom(0, roomId));
        final List<String> left = new ArrayList<>();
        left.add(seat.participantId);
        for (final Seat other : seat.room.seats) {
            if (other != seat) post(other, () -> other.config.getRoomStatusUpdateCallback().onPeerLeft(seat.room, left));
        }
        return true;
    }

    // sends a copy of data to the participant recipientId, or to all the others when recipientId is null
    static boolean send(String playerId, String roomId, String recipientId, byte[] data) {
        Seat from = seatOfPlayer.get(playerId);
        if (from == null || !from.room.roomId.equals(roomId)) return false;
        for (final Seat to : from.room.seats) {
            if (to == from || (recipientId != null && !recipientId.equals(to.participantId))) continue;
            final RealTimeMessage message = new RealTimeMessage(data.clone());
            post(to, () -> to.config.getOnMessageReceivedListener().onRealTimeMessageReceived(message));
        }
        return true;
    }
}
