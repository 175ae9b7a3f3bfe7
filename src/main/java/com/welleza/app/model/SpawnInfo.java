/*
 * Derives the spawn values of one entry from a category, a requested slot, a position and elapsed
 * seconds. setup first sets base stars and points from the seconds. It then maps the slot through
 * a per-category table to a secondary slot or -1, and applies star, position and point adjustments
 * that test the category or the mapped slot. These steps run in a fixed order, and later steps
 * read values that earlier ones changed. init instead stores the given values directly, with no
 * secondary slot.
 */
package com.welleza.app.model;

public class SpawnInfo {

   public int carId;
   public int category;
   public int slot;
   public int position;
   public int stars;
   public float points;
   public int combo;
   public int hits;
   public int seed;
   public int seconds;
   
   public SpawnInfo(){
      
   }
   
   /**
    * Overwrites every field except hits and seed, and resets combo to 0. Example: carId 5,
    * category 0, slot 3, position 2 and seconds 600 give stars 51, points 44.7 and slot -1.
    * Position below 6 then adds 1.02 and category 0 takes off 0.3, so points end at 45.42.
    */
   public void setup(int carId, int category, int slot, int position, int seconds){
      this.seconds = seconds;
      this.carId = carId;
      this.category = category;
      
      // Integer division adds one star per full minute, so 59 seconds gives 41 and 120 gives 43.
      stars = 41 + seconds/60;
      // Points fall by 0.003 per second, so 600 seconds takes 1.8 off the base.
      points = 46.5f - 0.003f * seconds;
      combo = 0;
      
      // pick the secondary slot from a per-category table
      if(slot == -1){
         // An explicit -1 means no secondary slot, whatever the category.
         this.slot = -1;
      }
      else if(this.category==0){
         this.slot = -1;
      }
      else if(this.category==1){
         // The requested slot only picks a table row by its remainder, so slot 14 picks the same
         // row as 2 and gives 6. A negative slot other than -1 has a zero or negative remainder in
         // Java and falls to the default.
         switch(slot%12){
            case 1: this.slot = 5; break;
            case 2: this.slot = 6; break;
            case 3: this.slot = 7; break;
            case 4: this.slot = 8; break;
            case 5: this.slot = 9; break;
            case 6: this.slot = 11; break;
            case 7: this.slot = 12; break;
            case 8: this.slot = 13; break;
            case 9: this.slot = 15; break;
            case 10: this.slot = 16; break;
            case 11: this.slot = 17; break;
            default: this.slot = 4; break;
         }
      }
      else if(this.category==2){
         // Categories 2 and 10 use identical tables.
         switch(slot%10){
            case 1: this.slot = 4; break;
            case 2: this.slot = 5; break;
            case 3: this.slot = 6; break;
            case 4: this.slot = 7; break;
            case 5: this.slot = 11; break;
            case 6: this.slot = 12; break;
            case 7: this.slot = 15; break;
            case 8: this.slot = 16; break;
            case 9: this.slot = 17; break;
            default: this.slot = 3; break;
         }
      }
      else if(this.category==3){
         switch(slot%8){
            case 1: this.slot = 5; break;
            case 2: this.slot = 6; break;
            case 3: this.slot = 8; break;
            case 4: this.slot = 10; break;
            case 5: this.slot = 11; break;
            case 6: this.slot = 12; break;
            case 7: this.slot = 16; break;
            default: this.slot = 2; break;
         }
      }
      else if(this.category==4){
         switch(slot%14){
            case 1: this.slot = 2; break;
            case 2: this.slot = 5; break;
            case 3: this.slot = 6; break;
            case 4: this.slot = 7; break;
            case 5: this.slot = 8; break;
            case 6: this.slot = 9; break;
            case 7: this.slot = 10; break;
            case 8: this.slot = 11; break;
            case 9: this.slot = 12; break;
            case 10: this.slot = 13; break;
            case 11: this.slot = 14; break;
            case 12: this.slot = 15; break;
            case 13: this.slot = 16; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==5){
         switch(slot%11){
            case 1: this.slot = 2; break;
            case 2: this.slot = 3; break;
            case 3: this.slot = 4; break;
            case 4: this.slot = 6; break;
            case 5: this.slot = 10; break;
            case 6: this.slot = 11; break;
            case 7: this.slot = 12; break;
            case 8: this.slot = 15; break;
            case 9: this.slot = 16; break;
            case 10: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==6){
         switch(slot%15){
            case 1: this.slot = 2; break;
            case 2: this.slot = 3; break;
            case 3: this.slot = 4; break;
            case 4: this.slot = 5; break;
            case 5: this.slot = 7; break;
            case 6: this.slot = 8; break;
            case 7: this.slot = 9; break;
            case 8: this.slot = 10; break;
            case 9: this.slot = 11; break;
            case 10: this.slot = 12; break;
            case 11: this.slot = 13; break;
            case 12: this.slot = 15; break;
            case 13: this.slot = 16; break;
            case 14: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==7){
         switch(slot%9){
            case 1: this.slot = 2; break;
            case 2: this.slot = 4; break;
            case 3: this.slot = 6; break;
            case 4: this.slot = 10; break;
            case 5: this.slot = 11; break;
            case 6: this.slot = 12; break;
            case 7: this.slot = 16; break;
            case 8: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==8){
         switch(slot%8){
            case 1: this.slot = 3; break;
            case 2: this.slot = 4; break;
            case 3: this.slot = 6; break;
            case 4: this.slot = 11; break;
            case 5: this.slot = 12; break;
            case 6: this.slot = 16; break;
            case 7: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==9){
         // Categories 9 and 13 use identical tables.
         switch(slot%8){
            case 1: this.slot = 4; break;
            case 2: this.slot = 6; break;
            case 3: this.slot = 11; break;
            case 4: this.slot = 12; break;
            case 5: this.slot = 15; break;
            case 6: this.slot = 16; break;
            case 7: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==10){
         switch(slot%10){
            case 1: this.slot = 4; break;
            case 2: this.slot = 5; break;
            case 3: this.slot = 6; break;
            case 4: this.slot = 7; break;
            case 5: this.slot = 11; break;
            case 6: this.slot = 12; break;
            case 7: this.slot = 15; break;
            case 8: this.slot = 16; break;
            case 9: this.slot = 17; break;
            default: this.slot = 3; break;
         }
      }
      else if(this.category==11){
         // Categories 11 and 12 use identical tables.
         switch(slot%15){
            case 1: this.slot = 2; break;
            case 2: this.slot = 3; break;
            case 3: this.slot = 4; break;
            case 4: this.slot = 5; break;
            case 5: this.slot = 6; break;
            case 6: this.slot = 7; break;
            case 7: this.slot = 8; break;
            case 8: this.slot = 9; break;
            case 9: this.slot = 10; break;
            case 10: this.slot = 13; break;
            case 11: this.slot = 14; break;
            case 12: this.slot = 15; break;
            case 13: this.slot = 16; break;
            case 14: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==12){
         switch(slot%15){
            case 1: this.slot = 2; break;
            case 2: this.slot = 3; break;
            case 3: this.slot = 4; break;
            case 4: this.slot = 5; break;
            case 5: this.slot = 6; break;
            case 6: this.slot = 7; break;
            case 7: this.slot = 8; break;
            case 8: this.slot = 9; break;
            case 9: this.slot = 10; break;
            case 10: this.slot = 13; break;
            case 11: this.slot = 14; break;
            case 12: this.slot = 15; break;
            case 13: this.slot = 16; break;
            case 14: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==13){
         switch(slot%8){
            case 1: this.slot = 4; break;
            case 2: this.slot = 6; break;
            case 3: this.slot = 11; break;
            case 4: this.slot = 12; break;
            case 5: this.slot = 15; break;
            case 6: this.slot = 16; break;
            case 7: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==14){
         // This table never yields 14, so the category-14 star and position steps below come from
         // the category test alone.
         switch(slot%5){
            case 1: this.slot = 11; break;
            case 2: this.slot = 12; break;
            case 3: this.slot = 15; break;
            case 4: this.slot = 16; break;
            default: this.slot = 4; break;
         }
      }
      else if(this.category==15){
         switch(slot%12){
            case 1: this.slot = 2; break;
            case 2: this.slot = 4; break;
            case 3: this.slot = 5; break;
            case 4: this.slot = 6; break;
            case 5: this.slot = 9; break;
            case 6: this.slot = 10; break;
            case 7: this.slot = 11; break;
            case 8: this.slot = 12; break;
            case 9: this.slot = 13; break;
            case 10: this.slot = 14; break;
            case 11: this.slot = 16; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==16){
         switch(slot%16){
            case 1: this.slot = 2; break;
            case 2: this.slot = 3; break;
            case 3: this.slot = 4; break;
            case 4: this.slot = 5; break;
            case 5: this.slot = 6; break;
            case 6: this.slot = 7; break;
            case 7: this.slot = 8; break;
            case 8: this.slot = 9; break;
            case 9: this.slot = 10; break;
            case 10: this.slot = 11; break;
            case 11: this.slot = 12; break;
            case 12: this.slot = 13; break;
            case 13: this.slot = 14; break;
            case 14: this.slot = 15; break;
            case 15: this.slot = 17; break;
            default: this.slot = 1; break;
         }
      }
      else if(this.category==17){
         switch(slot%12){
            case 1: this.slot = 2; break;
            case 2: this.slot = 5; break;
            case 3: this.slot = 6; break;
            case 4: this.slot = 7; break;
            case 5: this.slot = 8; break;
            case 6: this.slot = 9; break;            
            case 7: this.slot = 10; break;
            case 8: this.slot = 11; break;
            case 9: this.slot = 12; break;
            case 10: this.slot = 13; break;
            case 11: this.slot = 16; break;
            default: this.slot = 1; break;
         }
      }
      else{
         // Negative categories and those above 17 get no secondary slot. Category 21 still reaches
         // its +1 point step below, because that step tests the category.
         this.slot = -1;
      }


      // The star steps run in this order and test the mapped slot as well as the category, so a
      // category-1 spawn mapped to slot 15 is scaled too. With 43 stars, 2*43/5 is 17 in integer
      // division, giving 45.
      if(this.category==15 || this.slot==15){
         stars = 28 + 2*stars/5;
      }
      // Applied after the scaling, so category 3 with 41 stars ends at 11.
      if(this.category==3 || this.slot==3){
         stars -= 30;
      }
      // Category 15 mapped to slot 14 gets both the scaling and this cut: 41 stars become 44, then
      // 32.
      if(this.category==14 || this.slot==14){
         stars -= 12;
      }

      // The raw position is stored first and then remapped by the rules below, each of which sees
      // the result of the one before.
      this.position = position;
      // Positions 12 to 14 move down three, to 9 to 11.
      if(this.category==6 || this.category==11 || this.slot==6 || this.slot==11){
         if(this.position>11 && this.position<15)
            this.position -= 3;
      }
      // Positions 6 to 11 move down six, to 0 to 5. This runs after the step above, so a
      // category-6 spawn mapped to slot 7 at position 13 goes to 10 and then to 4.
      if(this.category==7 || this.slot==7){
         if(this.position>5 && this.position<12)
            this.position -= 6;
      }
      // Overrides both steps above: a non-negative position lands in 6..11, so 14 becomes 8.
      if(this.category==14 || this.slot==14){
         this.position = this.position%6 + 6;
      }
      // Uses the final position and final stars, so every star adjustment above changes this
      // bonus; 51 stars at position 2 add 1.02.
      if(this.position< 6){
         points += 0.02f * stars;
      }
      // Positions 6 to 11 lose 0.005 per star, so 51 stars cost 0.255; positions of 12 and above
      // are left unchanged.
      if(this.position>5 && this.position<12){
         points -= 0.005f * stars;
      }

      // Tested on the category alone; no table yields slot 0 either.
      if(this.category==0){
         points -= 0.3f;
      }
      if(this.category==21){
         points += 1.0f;
      }
      // No table maps a category to itself, so each of these flat bonuses applies at most once per
      // spawn, although a category and a different mapped slot can each earn one.
      if(this.category==5 || this.slot == 5){
         points += 2.0f;
      }
      if(this.category==8 || this.slot == 8){
         points += 1.0f;
      }
      if(this.category==10 || this.slot == 10){
         points += 1.0f;
      }
      if(this.category==13 || this.slot == 13){
         points += 1.0f;
      }
      if(this.category==17 || this.slot == 17){
         points += 3.0f;
      }
      // Scales with the running total, so at 40 points it adds 0.5 + 0.8 = 1.3.
      if(this.category==12 || this.slot == 12){
         points += 0.5f + 0.02f * points;
      }
      // At 40 points this adds 1 + 2 = 3; it runs after the flat bonuses, so they raise this step
      // as well.
      if(this.category==11 || this.slot == 11){
         points += 1.0f + 0.05f * points;
      }
      // Any mapped slot earns 0.75, which is cut to 0.25 when the category or slot is 6.
      if(this.slot>=0){
         points += 0.75f;
         if(this.category==6 || this.slot==6){
            points -= 0.5f;
         }
      }
      // This is the last step, so the +3 for a negative carId is not scaled by the percentage
      // steps.
      if(this.carId<0){
         points += 3f;
      }
      
   }
   
   /**
    * Bypasses all tables and adjustments: slot becomes -1 and the int points widen to float.
    * carId, combo, seconds, hits and seed keep their previous values.
    */
   public void init(int category, int position, int stars, int points){
      this.category = category;
      this.slot = -1;
      this.position = position;
      this.stars = stars;
      this.points = points;
   }
   
}
