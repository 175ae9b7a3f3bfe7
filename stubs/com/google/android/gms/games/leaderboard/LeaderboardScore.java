// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardScore (Play Games services): one row of a board.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Fewer getters than the real interface, which also gives display strings for rank and score.
 */
public interface LeaderboardScore {
    long getRank();

    Player getScoreHolder();

    String getScoreHolderDisplayName();

    String getScoreTag();

    long getRawScore();
}
