// Stand-in for com.google.android.gms.games.RealTimeMultiplayerClient (Play Games real-time multiplayer): one
// player's connection to the in-process game server (RoomServer). Reliable and unreliable messages are both
// delivered, in the order sent.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;

public class RealTimeMultiplayerClient {
    private static final int ROOM_NOT_JOINED = 7004;

    private final String playerId;
    private int lastTokenId = 0;

    RealTimeMultiplayerClient(String playerId) {
        this.playerId = playerId;
    }

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public Task<Void> create(RoomConfig config) {
        RoomServer.create(playerId, config);
        return Task.forResult(null);
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        if (!RoomServer.leave(playerId, roomId)) return Task.forException(new ApiException(ROOM_NOT_JOINED));
        return Task.forResult(null);
    }

    /**
     * Messages of any length are accepted in this stub, and the callback always reports status 0;
     * the real client caps message length and reports each recipient's actual delivery status.
     */
    public Task<Integer> sendReliableMessage(byte[] data, String roomId, final String recipientParticipantId, final ReliableMessageSentCallback callback) {
        if (!RoomServer.send(playerId, roomId, recipientParticipantId, data)) return Task.forException(new ApiException(ROOM_NOT_JOINED));
        final int tokenId = ++lastTokenId;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onRealTimeMessageSent(0, tokenId, recipientParticipantId));
        }
        return Task.forResult(tokenId);
    }

    public Task<Void> sendUnreliableMessageToOthers(byte[] data, String roomId) {
        if (!RoomServer.send(playerId, roomId, null, data)) return Task.forException(new ApiException(ROOM_NOT_JOINED));
        return Task.forResult(null);
    }
}
