// Part of the leaderboards stand-in (LeaderboardsClient): a player's best score on a board, with its rank when
// loaded, handed to the game as a LeaderboardScore.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

class LeaderboardScoreEntity implements LeaderboardScore {
    final Player holder;
    final long rawScore;
    final String scoreTag;
    final long rank;

    LeaderboardScoreEntity(Player holder, long rawScore, String scoreTag, long rank) {
        this.holder = holder;
        this.rawScore = rawScore;
        this.scoreTag = scoreTag;
        this.rank = rank;
    }

    @Override
    public long getRank() {
        return rank;
    }

    @Override
    public Player getScoreHolder() {
        return holder;
    }

    @Override
    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    @Override
    public String getScoreTag() {
        return scoreTag;
    }

    @Override
    public long getRawScore() {
        return rawScore;
    }
}
