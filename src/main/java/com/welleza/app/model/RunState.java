/*
 * Tracks a count against a target with a received flag. reset clears only count and received,
 * keeping reward, target and progress, which start at 2000, 10 and 0.
 */
package com.welleza.app.model;

// One daily assignment: its count toward target, and the reward it pays once received
public class RunState {
   
   public int reward;
   public boolean received;
   public int count;
   public int target;
   public float progress;
   
   public RunState() {
      reward = 2000;
      received = false;
      count = 0;
      target = 10;
      progress = 0f;
   }
   
   public void reset(){
      received = false;
      count = 0;
   }
   
}
