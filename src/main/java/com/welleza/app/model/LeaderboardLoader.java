/*
 * Receives a leaderboard query result and writes each score ranked 1 to 100 into the shared
 * GameAssets table chosen by topRace, reusing existing entries through bind. When scores are
 * present it then asks the activity to refresh the row counts for that same table. This class only
 * ever clears the loading flag; nothing in it sets the flag true.
 */
package com.welleza.app.model;

import com.welleza.app.GameActivity;
import com.welleza.app.GameAssets;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

// LeaderboardLoader copies loaded leaderboard scores into the score tables
public class LeaderboardLoader implements OnSuccessListener{

   public LeaderboardScoreBuffer scoreBuffer = null;
   private GameActivity activity = null;
   public boolean loading;
   public boolean topRace;

   public LeaderboardLoader(GameActivity activity, boolean topRace){
      this.activity = activity;
      this.topRace = topRace;
      loading = false;
   }

   @Override
   public void onSuccess(Object data) {
      // The unchecked cast assumes the task result is annotated leaderboard scores; any other type
      // throws ClassCastException.
      onScoresLoaded((AnnotatedData<LeaderboardsClient.LeaderboardScores>) data);
   }

   public void onScoresLoaded(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScores) {
      
      // Cleared before the null checks, so a missing result still ends the loading state.
      loading = false;
      if(leaderboardScores != null) {
         LeaderboardsClient.LeaderboardScores scores = leaderboardScores.get();
         if(scores != null) {
            // Store every score with rank 1..100 at index rank-1
            LeaderboardScoreBuffer scoreBuff = scores.getScores();
            int rank;
            LeaderboardScore score;
            int count = scoreBuff.getCount();

            for (int i = 0; i < count; i++) {
               score = scoreBuff.get(i);
               rank = (int)score.getRank();
               // Ranks such as 0 or 101 are skipped, and a rank seen twice overwrites the earlier
               // entry at the same index.
               if(rank>0 && rank<101) {
                  if(topRace) {
                     if(GameAssets.topRaceScores[rank-1] == null)
                        GameAssets.topRaceScores[rank-1] = new RangeEntry();
                     GameAssets.topRaceScores[rank-1].bind(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), rank);
                  }
                  else {
                     if(GameAssets.tournamentScores[rank-1] == null)
                        GameAssets.tournamentScores[rank-1] = new PageEntry();
                     GameAssets.tournamentScores[rank-1].bind(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), rank);
                  }
               }
            }

            scoreBuffer = scoreBuff;
            scoreBuff.release();

            // Runs after the table is filled, so the refreshed counts include the new entries.
            activity.refreshRowCounts(topRace);
         }
      }
   }
}
