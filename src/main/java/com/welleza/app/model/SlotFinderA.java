/*
 * Sets rowCount to the index of the first null entry in GameAssets.topRaceScores, or to 100 when
 * entries 0..99 are all filled. findFreeSlot also zeroes timer and pause, while refresh leaves
 * them as they are.
 */
package com.welleza.app.model;

import com.welleza.app.GameAssets;

// SlotFinderA finds the first empty entry of GameAssets.topRaceScores
public class SlotFinderA {
   public int rowCount;
   public float timer;
   public float pause;
   public boolean found;
   
   public SlotFinderA(){
      timer = 0f;
      pause = 0f;
      found = false;
   }
   
   public void findFreeSlot(){
      timer = 0f;
      pause = 0f;
      
      rowCount = 0;
      // With entries 0 to 4 set and entry 5 null, rowCount becomes 5.
      for(int i=0; i<100; i++){
         if (GameAssets.topRaceScores[i] == null){
            rowCount = i;
            return;
         }
      }
      
      rowCount = 100;
   }
   
   public void refresh(){
      for(int i=0; i<100; i++){
         if (GameAssets.topRaceScores[i] == null){
            rowCount = i;
            return;
         }
      }
      
      rowCount = 100;
   }
   
}
