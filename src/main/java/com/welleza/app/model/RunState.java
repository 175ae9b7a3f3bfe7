package com.welleza.app.model;

// State of a single reward timer
public class RunState {
   
   public int maxDistance;
   public boolean paused;
   public int elapsed;
   public int speed;
   public float progress;
   
   public RunState() {
      maxDistance = 2000;
      paused = false;
      elapsed = 0;
      speed = 10;
      progress = 0f;
   }
   
   public void reset(){
      paused = false;
      elapsed = 0;
   }
   
}
