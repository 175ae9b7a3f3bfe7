/*
 * Creates twelve RunState assignments with fixed targets; all of them pay the default reward
 * except the last, which is set to -10.
 */
package com.welleza.app.model;

// RewardTable holds the twelve daily assignments
public class RewardTable {
   public long resetTime;
   
   public final RunState timers[] = new RunState[12];

   public RewardTable(){
      for(int i=0; i<timers.length; i++)
         timers[i] = new RunState();

      timers[0].target = 20000;
      timers[1].target = 15;
      timers[2].target = 900;
      timers[3].target = 5;
      timers[4].target = 100;
      timers[5].target = 2;
      timers[6].target = 5;
      timers[7].target = 5;
      timers[8].target = 1;
      timers[9].target = 20;
      timers[10].target = 50;
      timers[11].target = 10;
      timers[11].reward = -10;
      
   }
   
   /**
    * Records the tick and clears received and count on every assignment; targets, rewards and
    * progress keep their values.
    */
   public void setStartTime(long currentTick){
      resetTime = currentTick;
      for(int i=0; i<timers.length; i++){
         timers[i].reset();
      }
   }
}
