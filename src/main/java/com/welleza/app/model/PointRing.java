/*
 * Keeps 100 reusable mark records that are overwritten in a circle; clear resets head and parks
 * every mark at -100000 with zero angle and length.
 */
package com.welleza.app.model;

// Ring buffer of the last 100 entries
public class PointRing{
   int head;
   public final Rect marks[];

   public PointRing(){
      marks = new Rect[100];
      for(int i=0; i<marks.length; i++)
         marks[i] = new Rect();
   }

   public void clear(){
      head = 0;
      for(int i=0, l=marks.length; i<l; i++){
         marks[i].x = -100000f;
         marks[i].z = -100000f;
         marks[i].angle = 0f;
         marks[i].length = 0f;
      }
   }

   public void push(float x, float z, float angle, float length){
      // Head advances before the write, so the first push after clear fills index 1 and index 0 is
      // only reached on wrap.
      head++;
      if(head>marks.length-1)
         head = 0;

      marks[head].x = x;
      marks[head].z = z;
      marks[head].angle = angle;
      marks[head].length = length;
   }
}
