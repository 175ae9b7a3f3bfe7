// Stand-in for com.google.android.gms.games.multiplayer.realtime.RealTimeMessage (Play Games real-time
// multiplayer): the bytes another participant sent.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Has no sender id or reliable flag, unlike the real class.
 */
public final class RealTimeMessage {
    private final byte[] messageData;

    public RealTimeMessage(byte[] messageData) {
        this.messageData = messageData;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
