// Stand-in for com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener (Play Games
// real-time multiplayer).
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
