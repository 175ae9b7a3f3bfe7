package com.welleza.app.model;

// Ring buffer of the last 100 entries
public class PointRing{
   int head;
   public final Rect points[];

   public PointRing(){
      points = new Rect[100];
      for(int i=0; i<points.length; i++)
         points[i] = new Rect();
   }

   public void clear(){
      head = 0;
      for(int i=0, l=points.length; i<l; i++){
         points[i].left = -100000f;
         points[i].top = -100000f;
         points[i].right = 0f;
         points[i].bottom = 0f;
      }
   }

   public void push(float x, float y, float r, float g){
      head++;
      if(head>points.length-1)
         head = 0;

      points[head].left = x;
      points[head].top = y;
      points[head].right = r;
      points[head].bottom = g;
   }
}
