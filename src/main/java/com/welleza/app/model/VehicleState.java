/*
 * Holds one vehicle's physical and display state. The constructor allocates the vectors, both
 * oriented boxes, 16 Progress records and 6 timers once. init then loads dimensions and wheel data
 * from VehicleTable.specs for the vehicle type and places both boxes. setPosition later moves the
 * boxes without touching the other fields.
 */
package com.welleza.app.model;

import com.ansangha.framework.math.MathUtil;
import com.ansangha.framework.math.OrientedBox;
import com.ansangha.framework.math.Vector2;
import com.welleza.app.VehicleTable;

// VehicleState keeps particular vehicle information
public class VehicleState {
   public String name;
   public boolean braking;
   public int segment;
   public boolean crashed;
   public int blinker;
   public int carType;
   public int carId;
   public float roadPosition;
   public float noseX;
   public float noseY;
   public float pivotOffset;
   public float steerAngle;
   public float speed;
   public float angle;
   public float degPerRad;
   public float wheelRadius;
   public float frontAxle;
   public float rearAxle;
   public float wheelTrack;
   public float shakeX;
   public float shakeY;
   public float eyeForward;
   public float eyeHeight;
   public final Vector2 acceleration;
   public final Vector2 velocity;
   public final OrientedBox frontBox;
   public final OrientedBox rearBox;
   public int gear;
   public final Progress garage[];
   public int state;

   public int bounceCount;
   public final int[] timers;
   public int spawnCount;
   public int rating;
   public int paint;
   public float distance;
   
   /**
    * The eye values set here last only until init copies them from the type's spec.
    */
   public VehicleState(){
      eyeForward = 1.1f;
      eyeHeight = 1.2f;
      acceleration = new Vector2();
      velocity = new Vector2();
      frontBox = new OrientedBox();
      rearBox = new OrientedBox();
      
      garage = new Progress[16];
      for(int i=0; i<garage.length; i++)
         garage[i] = new Progress();
      
      timers = new int[6];
      
      spawnCount = 0;
   }
   
   public void init(int type, float x, float y, float a){
      
      crashed = false;
      blinker = 0;
      // unknown vehicle types fall back to type 0
      if(type<0 || type>17)
         type = 0;
      carType = type;
      
      // update collision boxes
      frontBox.set(x, y, a, VehicleTable.specs[type].width, VehicleTable.specs[type].length);
      // The second box is 1.8 wider and 1.8 longer than the first and shares its centre and angle.
      rearBox.set(x, y, a, VehicleTable.specs[type].width+1.8f, VehicleTable.specs[type].length+1.8f);
      
      this.wheelRadius = VehicleTable.specs[carType].wheelRadius;
      this.frontAxle = VehicleTable.specs[carType].frontAxle;
      this.rearAxle = VehicleTable.specs[carType].rearAxle;
      this.wheelTrack = VehicleTable.specs[carType].wheelTrack;
      
      // The angle field is zeroed regardless of a; only the boxes take the given heading.
      angle = 0f;
      state = 7;
      // With a wheel radius of 0.5 this gives 114.6.
      degPerRad = 57.3f/wheelRadius;
      
      velocity.x = 0f;
      velocity.y = 0f;
      
      speed = 0.0f;
      shakeX = 0;
      shakeY = 0;
      pivotOffset = VehicleTable.specs[carType].pivotOffset;
      eyeForward = VehicleTable.specs[carType].eyeForward;
      eyeHeight = VehicleTable.specs[carType].eyeHeight;
      braking = true;
      // The nose point lies pivotOffset from the front box centre along the box heading. It reads
      // frontBox, so it must run after frontBox.set.
      noseX = frontBox.position.x - pivotOffset*MathUtil.sin(frontBox.angle);
      noseY = frontBox.position.y + pivotOffset*MathUtil.cos(frontBox.angle);

   }
   
   /**
    * Only the box centres and angles change; noseX, noseY and the angle field keep their values
    * from init.
    */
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
