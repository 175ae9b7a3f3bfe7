package com.welleza.app.model;

// RewardTable holds a set of timers
public class RewardTable {
   public long lastTick;
   
   public final RunState timers[] = new RunState[12];

   public RewardTable(){
      for(int i=0; i<timers.length; i++)
         timers[i] = new RunState();

      timers[0].speed = 20000;
      timers[1].speed = 15;
      timers[2].speed = 900;
      timers[3].speed = 5;
      timers[4].speed = 100;
      timers[5].speed = 2;
      timers[6].speed = 5;
      timers[7].speed = 5;
      timers[8].speed = 1;
      timers[9].speed = 20;
      timers[10].speed = 50;
      timers[11].speed = 10;
      timers[11].maxDistance = -10;
      
   }
   
   public void setStartTime(long currentTick){
      lastTick = currentTick;
      for(int i=0; i<timers.length; i++){
         timers[i].reset();
      }
   }
}
