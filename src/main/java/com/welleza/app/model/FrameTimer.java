/*
 * Animates a displayed rank from one number to another. showRankUp arms it and each update(dt)
 * advances elapsed: it holds from for 0.5 s, counts linearly to to by 2.5 s, holds to until 4.5 s,
 * then deactivates.
 */
package com.welleza.app.model;

// FrameTimer moves a value from one number to another over time
public class FrameTimer {
   public int from;
   public int to;
   public int current;
   public boolean active;
   public float elapsed;
   
   public FrameTimer(){
      active = false;
      elapsed = 0f;
   }
   
   public void showRankUp(int fromRank, int toRank){
      from = fromRank;
      to = toRank;
      current = from;
      elapsed = 0f;
      active = true;
   }
   
   public void update(float dt){
      if(active){
         elapsed += dt;
         if(elapsed>4.5f){
            active = false;
            elapsed = 0f;
         }
         else if(elapsed>2.5f){
            current = to;
         }
         else if(elapsed>0.5f){
            // Going from 10 to 4, at elapsed 1.5 this is 4 + 6*0.5*1.0 + 0.5 = 7.5, truncated to
            // 7.
            current = (int)(to + (from-to) * 0.5f * (2.5f - elapsed) + 0.5f);
         }
         else{
            current = from;
         }
      }
   }
}
