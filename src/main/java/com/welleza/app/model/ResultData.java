/*
 * Holds one score result with its validity, local rank and best. set calls clear first, so name
 * and tag return to empty, count returns to 0, and every earlier value is dropped.
 */
package com.welleza.app.model;

// ResultData holds a single result entry
public class ResultData {
   public boolean valid;
   public String name;
   public int score;
   public String tag;
   public int rank;
   public int best;
   public int count;
   
   public ResultData(){
      clear();
   }
   
   private void clear(){
      valid = false;
      name = "";
      tag = "";
      score = -1;
      rank = -1;
      best = -1;
      count = 0;
   }

   public void set(boolean valid, int score_, int localRank, int localBest){
      clear();
      this.valid = valid;
      score = score_;
      rank = localRank;
      best = localBest;
   }
   
}
