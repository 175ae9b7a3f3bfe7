package com.welleza.app.model;

import com.welleza.app.GameAssets;

// SlotFinderB finds the first empty entry of GameAssets.carPool
public class SlotFinderB {
   public int slot;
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
      
      slot = 0;
      for(int i=0; i<100; i++){
         if (GameAssets.carPool[i] == null){
            slot = i;
            return;
         }
      }
      
      slot = 100;
   }
   
   public void refreshFreeRecord(){
      for(int i=0; i<100; i++){
         if (GameAssets.carPool[i] == null){
            slot = i;
            return;
         }
      }
      slot = 100;
   }
}
