/*
 * Per-car state for one of SaveGame's 32 cars: stage, insurance, race records, three damage values
 * and a 6x9 grid of part codes. computeScores() derives the three scores from VehicleTable base
 * stats, the stage and slot 0 of each part row. damagePenalty() reads those scores as they stand,
 * so computeScores() or totalScore() must run first.
 */
package com.welleza.app;

class CarRecord {
   public int carIndex,couponParts,couponStage;
   public final int[] parts[];
   public final boolean[] partFlags;
   public int stage;
   public int insurance;
   public int record,recordPr;
   public final int[] records;
   public final int[] damage;
   /**
    * Derived and not saved by SaveGame: scores[0] takes part rows 0-1, scores[1] rows 2-3 and
    * scores[2] rows 4-5.
    */
   public final int[] scores;
   public boolean finished;
   public boolean locked;
   public int extra;
   public float scale;


   CarRecord(int index) {
      carIndex = index;
      couponParts = 0;
      couponStage = 0;
      stage = 0;
      insurance = 0;
      record = 0;
      recordPr = 0;
      extra = 0;
      finished = false;
      locked = false;
      scores = new int[3];
      damage = new int[3];
      parts = new int[6][9];
      partFlags = new boolean[6];
      records = new int[16];
   }


   /**
    * Clears progress but leaves carIndex, scores, extra and scale as they are.
    */
   public void reset() {
      stage = 0;
      couponParts = 0;
      couponStage = 0;
      insurance = 0;
      record = 0;
      recordPr = 0;
      finished = false;
      locked = false;
      for (int i = 0; i< 3; ++i) {
         damage[i] = 0;
      }
      for (int i = 0; i< 6; ++i) {
         partFlags[i] = false; // Not used by SaveGame.save()/load()
         for (int j = 0; j< 9; ++j) {
            parts[i][j] = 0;
         }
      }
      for (int i = 0; i< 16; ++i) {
         records[i] = 0;
      }
   }


   /**
    * Each score starts at its base stat plus 5 per stage. Each row's slot 0 code then adds its
    * last two digits to its own score, plus a bonus picked by magnitude; e.g. parts[2][0]=3045
    * adds 45 and then 3045/1000=3 to scores[1].
    */
   public void computeScores() {
      for (int i = 0; i< 3; ++i) {
         scores[i] = VehicleTable.specs[carIndex].stats[i] +stage*5;
      }
      for (int i = 0; i< 6; ++i) {
         scores[i/2] += parts[i][0] %100;
      }
      for (int i = 0; i< 6; ++i) {
         if (parts[i][0] >= 10000) {
            scores[0] += parts[i][0] /10000;
         }
         else if (parts[i][0] >= 1000) {
            scores[1] += parts[i][0] /1000;
         }
         else if (parts[i][0] >= 100) {
            scores[2] += parts[i][0] /100;
         }
      }
   }


   /**
    * Share of score scoreIndex that parts[row][col] adds under computeScores() rules, for any
    * column; e.g. index 1 with value 3045 in row 2 gives 45+3=48.
    */
   public int partScore(int scoreIndex,int row,int col) {
      int value = parts[row][col];
      int ret = 0;
      if (row/2 == scoreIndex) {
         ret += value %100;
      }
      switch (scoreIndex) {
         case 0:
            if (value >= 10000) {
               ret += value /10000;
            }
            break;
         case 1:
            if (value >= 1000 && value <10000) {
               ret += value /1000;
            }
            break;
         case 2:
            if (value >= 100 && value <1000) {
               ret += value /100;
            }
            break;
      }
      return ret;
   }


   /**
    * Only damage above 800 counts, with the excess capped at 200 and weighted 3, 2, 1 by slot;
    * e.g. damage[0]=950 and scores[0]=120 give 150*3*120/1000=54.
    */
   public int damagePenalty() {
      int ret = 0;
      for (int i = 0; i< 3; ++i) {
         if (damage[i] > 800) {
            int num = damage[i] -800;
            if (num > 200) {
               num = 200;
            }
            ret += num *(3-i)*scores[i] /1000;
         }
      }
      return ret;
   }


   public boolean isComplete() {
      return (
         stage > 0 && parts[0][0] > 0 && parts[1][0] > 0 && parts[2][0] > 0 &&
         parts[3][0] > 0 && parts[4][0] > 0 && parts[5][0] > 0
      );
   }


   /**
    * Weighted 3:2:1; e.g. scores 120, 80 and 50 give 570.
    */
   public int totalScore() {
      computeScores();
      return scores[0]*3 +scores[1]*2 +scores[2];
   }
}
