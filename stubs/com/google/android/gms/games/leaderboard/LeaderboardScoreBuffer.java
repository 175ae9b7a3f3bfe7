// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer (Play Games services): a page of
// rows of one board, ranks start+1..end. After release() it holds no rows but still marks its page, so it can be
// handed back to LeaderboardsClient.loadMoreScores.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {
    /**
     * These public paging fields exist only in this stub; the real buffer keeps its paging state
     * out of view.
     */
    public final String leaderboardId;
    public final int start;
    public final int end;
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(String leaderboardId, int start, List<LeaderboardScore> scores) {
        this.leaderboardId = leaderboardId;
        this.start = start;
        this.end = start + scores.size();
        this.scores = new ArrayList<>(scores);
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int i) {
        return scores.get(i);
    }

    public void release() {
        scores.clear();
    }
}
