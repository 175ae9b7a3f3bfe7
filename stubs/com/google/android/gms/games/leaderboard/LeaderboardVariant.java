// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardVariant (Play Games services): the time span
// and collection constants; the stand-in's boards are all-time and public.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
