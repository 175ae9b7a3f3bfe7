package com.welleza.app.model;

import com.ansangha.framework.math.MathUtil;
import com.ansangha.framework.math.OrientedBox;
import com.ansangha.framework.math.Vector2;
import com.welleza.app.VehicleTable;

// VehicleState keeps particular vehicle information
public class VehicleState {
   public String label;
   public boolean onGround;
   public int segment;
   public boolean crashed;
   public int stepIndex;
   public int segmentType;
   public int frame;
   public float wheelBase;
   public float noseX;
   public float noseY;
   public float wheelRadius;
   public float tyreWidth;
   public float speed;
   public float angle;
   public float degPerRad;
   public float steerRad;
   public float maxSpeed;
   public float accel;
   public float brake;
   public float velocityX;
   public float velocityY;
   public float jumpPower;
   public float fallPower;
   public final Vector2 bodyFront;
   public final Vector2 bodyRear;
   public final OrientedBox frontBox;
   public final OrientedBox rearBox;
   public int lapCount;
   public final Progress progresses[];
   public int state;

   public int bounceCount;
   public final int[] timers;
   public int spawnCount;
   public int rating;
   public int paint;
   public float distance;
   
   public VehicleState(){
      jumpPower = 1.1f;
      fallPower = 1.2f;
      bodyFront = new Vector2();
      bodyRear = new Vector2();
      frontBox = new OrientedBox();
      rearBox = new OrientedBox();
      
      progresses = new Progress[16];
      for(int i=0; i<progresses.length; i++)
         progresses[i] = new Progress();
      
      timers = new int[6];
      
      spawnCount = 0;
   }
   
   public void init(int type, float x, float y, float a){
      
      crashed = false;
      stepIndex = 0;
      // unknown vehicle types fall back to type 0
      if(type<0 || type>17)
         type = 0;
      segmentType = type;
      
      // update collision boxes
      frontBox.set(x, y, a, VehicleTable.specs[type].width, VehicleTable.specs[type].length);
      rearBox.set(x, y, a, VehicleTable.specs[type].width+1.8f, VehicleTable.specs[type].length+1.8f);
      
      this.steerRad = VehicleTable.specs[segmentType].wheelRadius;
      this.maxSpeed = VehicleTable.specs[segmentType].frontAxle;
      this.accel = VehicleTable.specs[segmentType].rearAxle;
      this.brake = VehicleTable.specs[segmentType].wheelTrack;
      
      angle = 0f;
      state = 7;
      degPerRad = 57.3f/steerRad;
      
      bodyRear.x = 0f;
      bodyRear.y = 0f;
      
      speed = 0.0f;
      velocityX = 0;
      velocityY = 0;
      wheelRadius = VehicleTable.specs[segmentType].pivotOffset;
      jumpPower = VehicleTable.specs[segmentType].eyeForward;
      fallPower = VehicleTable.specs[segmentType].eyeHeight;
      onGround = true;
      noseX = frontBox.position.x - wheelRadius*MathUtil.sin(frontBox.angle);
      noseY = frontBox.position.y + wheelRadius*MathUtil.cos(frontBox.angle);

   }
   
   public void setPosition(float x, float y, float a){
      // update collision boxes
      frontBox.angle = a;
      frontBox.position.x = x;
      frontBox.position.y = y;
      rearBox.angle = a;
      rearBox.position.x = x;
      rearBox.position.y = y;
   }
   
}
