/*
 * Sets rowCount to the index of the first null entry in GameAssets.tournamentScores, or to 100
 * when entries 0..99 are all filled. findFreeRecord also zeroes timer and pause, while refresh
 * leaves them as they are.
 */
package com.welleza.app.model;

import com.welleza.app.GameAssets;

// SlotFinderB finds the first empty entry of GameAssets.tournamentScores
public class SlotFinderB {
   public int rowCount;
   public float timer;
   public float pause;
   public boolean found;
   
   public SlotFinderB(){
      timer = 0f;
      pause = 0f;
      found = false;
   }
   
   public void findFreeRecord(){
      timer = 0f;
      pause = 0f;
      
      rowCount = 0;
      // With entries 0 to 4 set and entry 5 null, rowCount becomes 5.
      for(int i=0; i<100; i++){
         if (GameAssets.tournamentScores[i] == null){
            rowCount = i;
            return;
         }
      }
      
      rowCount = 100;
   }
   
   public void refresh(){
      for(int i=0; i<100; i++){
         if (GameAssets.tournamentScores[i] == null){
            rowCount = i;
            return;
         }
      }
      rowCount = 100;
   }
}
