package com.welleza.app.model;

import com.welleza.app.GameAssets;

// SlotFinderA finds the first empty entry of GameAssets.effectPool
public class SlotFinderA {
   public int slot;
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
      
      slot = 0;
      for(int i=0; i<100; i++){
         if (GameAssets.effectPool[i] == null){
            slot = i;
            return;
         }
      }
      
      slot = 100;
   }
   
   public void refreshFreeSlot(){
      for(int i=0; i<100; i++){
         if (GameAssets.effectPool[i] == null){
            slot = i;
            return;
         }
      }
      
      slot = 100;
   }
   
}
