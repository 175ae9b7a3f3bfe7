/*
 * Holds hit and miss counts, a 16-slot history with its index, and Y bounds.
 */
package com.welleza.app.model;

public class SensorData {

   public int hitCount;
   public int missCount;
   public final int history[] = new int[16];
   public float minY = -110f;
   public float maxY = 0f;

   public int index = 0;
   
   public SensorData(){
      
   }

}
