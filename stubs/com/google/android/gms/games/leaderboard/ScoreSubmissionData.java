// Stand-in for com.google.android.gms.games.leaderboard.ScoreSubmissionData (Play Games services): the answer to
// a submitted score; the game reads nothing from it.
package com.google.android.gms.games.leaderboard;

/**
 * Empty here; the real class holds the submitted score's result for each time span.
 */
public class ScoreSubmissionData {
}
