// Stand-in for com.google.android.gms.games.LeaderboardsClient (Play Games services): keeps each player's best
// submitted score of each board in memory and pages the board by rank.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    // The board's order, set in the Play Console for the real service: the top-race board (R.string.toprace)
    // ranks lap times, smallest first; every other board ranks the largest score first.
    private static final String SMALLEST_FIRST_BOARD = "placeholder-leaderboard-toprace";

    // board id -> best score of each player, in the order they were set (an earlier score wins a tie)
    private static final Map<String, List<LeaderboardScoreEntity>> boards = new HashMap<>();

    private final Player player;

    LeaderboardsClient(Player player) {
        this.player = player;
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    private static List<LeaderboardScoreEntity> board(String leaderboardId) {
        List<LeaderboardScoreEntity> scores = boards.get(leaderboardId);
        if (scores == null) {
            scores = new ArrayList<>();
            boards.put(leaderboardId, scores);
        }
        return scores;
    }

    private static boolean smallestFirst(String leaderboardId) {
        return SMALLEST_FIRST_BOARD.equals(leaderboardId);
    }

    // the board's best scores by rank: rank i+1 at index i
    private static List<LeaderboardScoreEntity> ranked(String leaderboardId) {
        List<LeaderboardScoreEntity> scores = new ArrayList<>(board(leaderboardId));
        Comparator<LeaderboardScoreEntity> order = Comparator.comparingLong(s -> s.rawScore);
        scores.sort(smallestFirst(leaderboardId) ? order : order.reversed());
        return scores;
    }

    private static Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int from, int to) {
        List<LeaderboardScoreEntity> scores = ranked(leaderboardId);
        from = Math.max(0, Math.min(from, scores.size()));
        to = Math.max(from, Math.min(to, scores.size()));
        List<LeaderboardScore> rows = new ArrayList<>();
        for (int i = from; i < to; i++) {
            LeaderboardScoreEntity s = scores.get(i);
            rows.add(new LeaderboardScoreEntity(s.holder, s.rawScore, s.scoreTag, i + 1));
        }
        return Task.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(leaderboardId, from, rows))));
    }

    /**
     * timeSpan and collection are ignored in this stub and maxResults has no upper limit; the real
     * client loads only the given time span and collection, and it takes at most 25 results per
     * page.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
        return page(leaderboardId, 0, maxResults);
    }

    /**
     * forceReload is ignored here; the real client uses it to skip its cached data and ask the
     * server again.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return page(leaderboardId, 0, maxResults);
    }

    // pageDirection 0 is the next page (the ranks after the buffer's), 1 the previous one
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        if (pageDirection == 0) return page(buffer.leaderboardId, buffer.end, buffer.end + maxResults);
        return page(buffer.leaderboardId, buffer.start - maxResults, buffer.start);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        List<LeaderboardScoreEntity> scores = ranked(leaderboardId);
        for (int i = 0; i < scores.size(); i++) {
            LeaderboardScoreEntity s = scores.get(i);
            if (s.holder.getPlayerId().equals(player.getPlayerId())) {
                return Task.forResult(new AnnotatedData<LeaderboardScore>(new LeaderboardScoreEntity(s.holder, s.rawScore, s.scoreTag, i + 1)));
            }
        }
        return Task.forResult(new AnnotatedData<LeaderboardScore>(null));
    }

    // keeps the score if it is the player's first on the board or beats the player's best
    public void submitScore(String leaderboardId, long score, String scoreTag) {
        List<LeaderboardScoreEntity> scores = board(leaderboardId);
        for (int i = 0; i < scores.size(); i++) {
            LeaderboardScoreEntity best = scores.get(i);
            if (best.holder.getPlayerId().equals(player.getPlayerId())) {
                if (smallestFirst(leaderboardId) ? score >= best.rawScore : score <= best.rawScore) return;
                scores.remove(i);
                break;
            }
        }
        scores.add(new LeaderboardScoreEntity(player, score, scoreTag, 0));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score, String scoreTag) {
        submitScore(leaderboardId, score, scoreTag);
        return Task.forResult(new ScoreSubmissionData());
    }
}
