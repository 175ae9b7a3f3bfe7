/*
 * Holds all persistent player progress and converts it to and from an encrypted JSON string kept
 * in SharedPreferences. load() calls reset() first, then decrypts with AesUtil, parses a
 * JSONObject and reads keys in four independent try blocks, so any failure leaves defaults or
 * partly loaded values. toString() writes the same key names, adds check values for gold and ruby,
 * encrypts the text and caches it in lastJson; save() stores that string through a preferences
 * editor. Gold, ruby, fuel and rating live in raw fields offset by GameActivity.randomId, and
 * load(), toString() and the accessors convert between raw and plain amounts.
 */
package com.welleza.app;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.welleza.app.model.AesUtil;
import com.welleza.app.model.RewardTable;
import com.welleza.app.model.SlotTimers;

import java.util.Locale;

import org.json.JSONObject;


// ###########################################################################
// SaveGame -- persistent game state (aka 'save file')
// ###########################################################################
// The player's game progress is stored as a string of encrypted JSON data
// in a SharedPreferences entry.

public class SaveGame {
   public boolean notFirst,musicDisabled,soundDisabled,leftWheel,rightDriver,accelDisabled,rated;
   public boolean openLab,openTopRacer,openTournament;
   /**
    * Rating is kept offset by GameActivity.randomId. Gold, ruby and fuel are kept as value*7 plus
    * that offset. Read and change them only through the accessors below.
    */
   private int ratingRaw;
   public int exp,win,lose,streak,ticketTopRace;
   private int goldRaw,rubyRaw;
   public int countTopRace,countInsurance,countManufacture,countEquip,countUpgrade,countAssemble,couponRecycle,boughtRuby;
   public long curTime,lastFreeBoxTime,lastRefillTime;
   public int maxSpeed,travelSecond,travelDistance,driftDistance,earnedRuby;
   public int accident,missionSuccess,wheelSensitivity;
   public final int[] labUnlocked;
   private int fuelRaw;
   /**
    * Set by each toString() call to the encrypted string it returns.
    */
   public String lastJson;
   /**
    * 3000 two-bit entries (values 0-3), stored as 200 JSON ints of 15 entries each.
    */
   public final byte[] careerStars;
   public boolean[] achievements;
   public final RewardTable assignments;
   public final ActionManager market;
   public final SlotTimers multiplayer;
   public final CarRecord cars[];
   /**
    * Static and never written by toString(), so it lasts only as long as the process.
    */
   public static boolean lowDetail = false;
   public long bootTime;
   public boolean openTaxi;
   public int taxiDistance,taxiPassenger,taxiFare;
   public boolean openChampionship;
   public int championTry,championComplete,championBest;


   // ========================================================================
   // SaveGame::load -- load game state from its preferences string
   // ========================================================================

public SaveGame(byte[] data) {
   // No reset() runs when data is null, so fields keep Java zero values, raw currency fields
   // included.
   cars = new CarRecord[32];
   labUnlocked = new int[32];
   achievements = new boolean[32];
   careerStars = new byte[3000];
   assignments = new RewardTable();
   market = new ActionManager();
   multiplayer = new SlotTimers();
   for (int i = 0; i< 32; ++i) {
      cars[i] = new CarRecord(i);
   }
   // Non-null bytes are turned into a String with the platform default charset and passed to
   // load(), which runs reset() before parsing.
   if (data != null) {
      load(new String(data));
   }
}


/**
 * A missing key yields an empty string, which load() answers with reset() defaults.
 */
public SaveGame(SharedPreferences prefs,String key) {
   cars = new CarRecord[32];
   labUnlocked = new int[32];
   achievements = new boolean[32];
   careerStars = new byte[3000];
   assignments = new RewardTable();
   market = new ActionManager();
   multiplayer = new SlotTimers();
   for (int i = 0; i< 32; ++i) {
      cars[i] = new CarRecord(i);
   }
   load(prefs.getString(key,""));
}


/**
 * No reset() runs here, so scalar fields keep Java zero values and car 0 has no starter parts
 * until reset() or load() is called.
 */
public SaveGame() {
   cars = new CarRecord[32];
   labUnlocked = new int[32];
   achievements = new boolean[32];
   careerStars = new byte[3000];
   assignments = new RewardTable();
   market = new ActionManager();
   multiplayer = new SlotTimers();
   for (int i = 0; i< 32; ++i) {
      cars[i] = new CarRecord(i);
   }
}


/**
 * reset() runs first, so each early return (blank input, decryption failure, blank plaintext,
 * unparsable JSON) leaves a default game.
 */
public void load(String savestring) {
   this.reset();
   if (savestring == null || savestring.trim().equals("")) {
      return;
   }
   try {
      // Any exception from decryption ends loading with the defaults set above.
      savestring = AesUtil.decryptString("6034", savestring);
   }
   catch (Exception ex) {
      return;
   }
   if (savestring.trim().equals("")) {
      return;
   }
   JSONObject obj;
   try {
      obj = new JSONObject(savestring);
   }
   catch (Exception ex) {
      return;
   }
   try {
      // A version other than 1.0 throws into this block's own catch, so every key below is skipped
      // while the later blocks still try theirs.
      String version = obj.getString("version");
      if (!version.equals("1.0")) {
         throw new RuntimeException("Unexpected loot format "+version);
      }
      notFirst = obj.getBoolean("bNotFirst");
      rightDriver = obj.getBoolean("bRightDriver");
      openLab = obj.getBoolean("bOpenLab");
      openTopRacer = obj.getBoolean("bOpenTopRacer");
      openTournament = obj.getBoolean("bOpenTournament");
      countTopRace = obj.getInt("iCountTopRace");
      countInsurance = obj.getInt("iCountInsurance");
      countManufacture = obj.getInt("iCountManufacture");
      countEquip = obj.getInt("iCountEquip");
      countUpgrade = obj.getInt("iCountUpgrade");
      countAssemble = obj.getInt("iCountAssemble");
      boughtRuby = obj.getInt("iBoughtRuby");
      musicDisabled = obj.getBoolean("musicDisabled");
      soundDisabled = obj.getBoolean("soundDisabled");
      leftWheel = obj.getBoolean("bLeftWheel");
      accelDisabled = obj.getBoolean("bAccelDisabled");
      rated = obj.getBoolean("bRated");
      lastFreeBoxTime = obj.getLong("lLastFreeBoxTime");
      lastRefillTime = obj.getLong("lLastRefillTime");
      bootTime = obj.getLong("lBootTime");
      curTime = obj.getLong("lCurTime");
      // Saved gold, ruby and fuel are plain amounts; here they are scaled by 7 and offset, e.g.
      // iGold 50 becomes 350+randomId, which getGold() turns back into 50.
      goldRaw = obj.getInt("iGold")*7 +GameActivity.randomId;
      rubyRaw = obj.getInt("iRuby")*7 +GameActivity.randomId;
      fuelRaw = obj.getInt("iFuel")*7 +GameActivity.randomId;
      couponRecycle = obj.getInt("iCouponRecycle");
      travelSecond = obj.getInt("iTravelSecond");
      travelDistance = obj.getInt("iTravelDistance");
      driftDistance = obj.getInt("iDriftDistance");
      exp = obj.getInt("iExp");
      accident = obj.getInt("iAccident");
      missionSuccess = obj.getInt("iMissionSuccess");
      wheelSensitivity = obj.getInt("iWheelSensitivity");
      // Rating is only offset, never scaled.
      ratingRaw = obj.getInt("iRating") +GameActivity.randomId;
      win = obj.getInt("iWin");
      lose = obj.getInt("iLose");
      streak = obj.getInt("iStreak");
      ticketTopRace = obj.getInt("iTicketTopRace");
      assignments.resetTime = obj.getLong("lAssignGenTime");
      // These loop counts and key names mirror those in toString(); both sides must change
      // together or values stop round-tripping.
      for (int i = 0; i< 12; ++i) {
         assignments.timers[i].received = obj.getBoolean("bAssignReceived"+i);
         assignments.timers[i].count = obj.getInt("iAssignCount"+i);
      }
      market.resetTime = obj.getLong("lMarketGenTime");
      for (int i = 0; i< 3; ++i) {
         market.actions[i].state = obj.getInt("iGoodType"+i);
         market.actions[i].slot = obj.getInt("iGoodCar"+i);
         market.actions[i].part = obj.getInt("iGoodPart"+i);
         market.actions[i].ability = obj.getInt("iGoodAbility"+i);
         market.actions[i].quantity = obj.getInt("iGoodQuantity"+i);
         market.actions[i].price = obj.getInt("iGoodPrice"+i);
      }
      for (int i = 0; i< 4; ++i) {
         multiplayer.slots[i].state = obj.getInt("iMultiState"+i);
         multiplayer.slots[i].type = obj.getInt("iMultiType"+i);
         multiplayer.slots[i].startTime = obj.getLong("lMultiStartTime"+i);
      }
      // Each entry packs 15 two-bit star counts
      for (int i = 0; i< 200; ++i) {
         int temp = obj.getInt("iCareerStar"+i);
         for (int j = 0; j< 15; ++j) {
            // The mask 3<<(2j) picks bits 2j and 2j+1; e.g. temp 50 (binary 110010) gives 2 for
            // j=0, 0 for j=1 and 3 for j=2.
            careerStars[i*15+j] = (byte)((3<<(j*2) &temp) >>(j*2));
         }
      }
      for (int i = 0; i< 32; ++i) {
         achievements[i] = obj.getBoolean("bAchievement"+i);
      }
      for (int i = 0; i< 32; ++i) {
         labUnlocked[i] = obj.getInt("iLabUnlocked"+i);
         cars[i].insurance = obj.getInt("iInsurance"+i);
         cars[i].record = obj.getInt("iRecord"+i);
         cars[i].stage = obj.getInt("iStage"+i);
         cars[i].couponParts = obj.getInt("iCouponParts"+i);
         cars[i].couponStage = obj.getInt("iCouponStage"+i);
         for (int j = 0; j< 3; ++j) {
            // Keys join the car index and slot digits, e.g. car 5 slot 2 reads iDamage52; parts
            // keys likewise read iParts528 for car 5, row 2, column 8.
            cars[i].damage[j] = obj.getInt("iDamage"+i+j);
         }
         for (int j = 0; j< 6; ++j) {
            for (int k = 0; k< 9; ++k) {
               cars[i].parts[j][k] = obj.getInt("iParts"+i+j+k);
            }
         }
      }
   }
   catch (java.lang.Exception ex) {
      // A missing key or wrong type stops only this block: values read before it stay, the rest
      // keep their reset() defaults.
      Log.e("SaveGame","load exception");
   }
   // A separate block, so a save lacking these keys still keeps everything loaded above.
   try {
      maxSpeed = obj.getInt("iMaxSpeed");
      for (int i = 0; i< 32; ++i) {
         for (int j = 0; j< 16; ++j) {
            cars[i].records[j] = obj.getInt("iRecords"+i+"p"+j);
         }
      }
   }
   catch (java.lang.Exception ex) {
      Log.e("SaveGame","load exception");
   }
   // The check values are recomputed from the decoded amounts, and a mismatch on either discards
   // all loaded progress through reset(); e.g. gold 1500 must come with iGCS 3001.
   try {
      int goldCheck = obj.getInt("iGCS");
      int rubyCheck = obj.getInt("iRCS");
      if (goldCheck != checksum(getGold())) {
         this.reset();
      }
      if (rubyCheck != checksum(getRuby())) {
         this.reset();
      }
   }
   catch (java.lang.Exception ex) {
      Log.e("SaveGame","load exception");
   }
   // Fourth independent block; a save without these keys keeps their reset() values for them.
   try {
      earnedRuby = obj.getInt("iEarnedRuby");
      taxiDistance = obj.getInt("iTaxiDistance");
      taxiPassenger = obj.getInt("iTaxiPassenger");
      taxiFare = obj.getInt("iTaxiFare");
      openTaxi = obj.getBoolean("bOpenTaxi");
      for (int i = 0; i< 32; ++i) {
         cars[i].recordPr = obj.getInt("iRecordPR"+i);
      }
      openChampionship = obj.getBoolean("bOpenChampionship");
      championTry = obj.getInt("iChampionTry");
      championComplete = obj.getInt("iChampionComplete");
      championBest = obj.getInt("iChampionBest");
   }
   catch (java.lang.Exception ex) {
      Log.e("SaveGame","load exception");
   }
   // Unless car 0 has a stage and a part in slot 0 of every row, it gets the same starter stage,
   // insurance and parts that reset() gives.
   if (!cars[0].isComplete()) {
      cars[0].stage = 1;
      cars[0].insurance = DrivingScreen.FULL_COVER;
      for (int i = 0; i< 6; ++i) {
         cars[0].parts[i][0] = 1;
      }
   }
}

// ================================================================================
// SaveGame.toString -- serialize the entire game to encrypted json
// ================================================================================

@Override
public String toString() {
   // Writes every key load() reads, turning raw fields back into plain amounts, then encrypts the
   // JSON text.
   try {
      JSONObject obj = new JSONObject();
      obj.put("version","1.0");
      obj.put("bNotFirst",notFirst);
      obj.put("bOpenLab",openLab);
      obj.put("bOpenTopRacer",openTopRacer);
      obj.put("bOpenTournament",openTournament);
      obj.put("bOpenTaxi",openTaxi);
      obj.put("bOpenChampionship",openChampionship);
      obj.put("iCountTopRace",countTopRace);
      obj.put("iCountInsurance",countInsurance);
      obj.put("iCountManufacture",countManufacture);
      obj.put("iCountEquip",countEquip);
      obj.put("iCountUpgrade",countUpgrade);
      obj.put("iCountAssemble",countAssemble);
      obj.put("musicDisabled",musicDisabled);
      obj.put("soundDisabled",soundDisabled);
      obj.put("bLeftWheel",leftWheel);
      obj.put("bAccelDisabled",accelDisabled);
      obj.put("bRightDriver",rightDriver);
      obj.put("bRated",rated);
      // Clamps the field itself to -4..4 before writing, so calling toString() also changes
      // wheelSensitivity in memory.
      if (wheelSensitivity < -4) {
         wheelSensitivity = -4;
      }
      if (wheelSensitivity > 4) {
         wheelSensitivity = 4;
      }
      obj.put("iWheelSensitivity",wheelSensitivity);
      obj.put("lLastFreeBoxTime",lastFreeBoxTime);
      obj.put("lLastRefillTime",lastRefillTime);
      // lBootTime is the current elapsedRealtime() in seconds, not the bootTime field; load() puts
      // this value into bootTime.
      long rt = SystemClock.elapsedRealtime();
      obj.put("lBootTime",rt/1000);
      obj.put("lCurTime",curTime);
      // Inverse of load(): (raw - randomId)/7, e.g. raw 350+randomId writes 50.
      obj.put("iGold",(goldRaw -GameActivity.randomId)/7);
      obj.put("iRuby",(rubyRaw -GameActivity.randomId)/7);
      obj.put("iFuel",(fuelRaw -GameActivity.randomId)/7);
      obj.put("iCouponRecycle",couponRecycle);
      obj.put("iBoughtRuby",boughtRuby);
      obj.put("iExp",exp);
      obj.put("iTravelSecond",travelSecond);
      obj.put("iTravelDistance",travelDistance);
      obj.put("iDriftDistance",driftDistance);
      obj.put("iAccident",accident);
      obj.put("iMissionSuccess",missionSuccess);
      obj.put("iRating",ratingRaw -GameActivity.randomId);
      obj.put("iWin",win);
      obj.put("iLose",lose);
      obj.put("iStreak",streak);
      obj.put("iTicketTopRace",ticketTopRace);
      obj.put("iMaxSpeed",maxSpeed);
      obj.put("iEarnedRuby",earnedRuby);
      obj.put("iTaxiDistance",taxiDistance);
      obj.put("iTaxiPassenger",taxiPassenger);
      obj.put("iTaxiFare",taxiFare);
      obj.put("iChampionTry",championTry);
      obj.put("iChampionComplete",championComplete);
      obj.put("iChampionBest",championBest);
      // Computed from the same decoded amounts that load() recomputes, so an unedited save passes
      // its check.
      obj.put("iGCS",checksum(getGold()));
      obj.put("iRCS",checksum(getRuby()));
      obj.put("lAssignGenTime",assignments.resetTime);
      for (int i = 0; i< 12; ++i) {
         obj.put("bAssignReceived"+i,assignments.timers[i].received);
         obj.put("iAssignCount"+i,assignments.timers[i].count);
      }
      obj.put("lMarketGenTime",market.resetTime);
      for (int i = 0; i< 3; ++i) {
         obj.put("iGoodType"+i,market.actions[i].state);
         obj.put("iGoodCar"+i,market.actions[i].slot);
         obj.put("iGoodPart"+i,market.actions[i].part);
         obj.put("iGoodAbility"+i,market.actions[i].ability);
         obj.put("iGoodQuantity"+i,market.actions[i].quantity);
         obj.put("iGoodPrice"+i,market.actions[i].price);
      }
      for (int i = 0; i< 4; ++i) {
         obj.put("iMultiState"+i,multiplayer.slots[i].state);
         obj.put("iMultiType"+i,multiplayer.slots[i].type);
         obj.put("lMultiStartTime"+i,multiplayer.slots[i].startTime);
      }
      // Packs 15 entries per int in bits 0-29, with &3 keeping only the low two bits of each byte;
      // e.g. entries 2, 0, 3 give 2+0+48=50.
      for (int i = 0; i< 200; ++i) {
         int temp = 0;
         for (int j = 0; j< 15; ++j) {
            temp = temp+((careerStars[i*15+j] &3)<<(j*2));
         }
         obj.put("iCareerStar"+i,temp);
      }
      for (int i = 0; i< 32; ++i) {
         obj.put("bAchievement"+i,achievements[i]);
      }
      for (int i = 0; i< 32; ++i) {
         obj.put("iLabUnlocked"+i,labUnlocked[i]);
         obj.put("iStage"+i,cars[i].stage);
         obj.put("iCouponParts"+i,cars[i].couponParts);
         obj.put("iCouponStage"+i,cars[i].couponStage);
         obj.put("iRecord"+i,cars[i].record);
         obj.put("iRecordPR"+i,cars[i].recordPr);
         obj.put("iInsurance"+i,cars[i].insurance);
         for (int j = 0; j< 16; ++j) {
            obj.put("iRecords"+i+"p"+j,cars[i].records[j]);
         }
         for (int j = 0; j< 3; ++j) {
            obj.put("iDamage"+i+j,cars[i].damage[j]);
         }
         for (int j = 0; j< 6; ++j) {
            for (int k = 0; k< 9; ++k) {
               obj.put("iParts"+i+j+k,cars[i].parts[j][k]);
            }
         }
      }
      // Cached in lastJson as well as returned.
      String encrypted = AesUtil.encryptString("6034",obj.toString());
      lastJson = encrypted;
      return encrypted;
   }
   catch (Exception ex) {
      // JSON errors surface as an unchecked exception, so save() throws before anything reaches
      // the editor.
      throw new RuntimeException("Error converting save data to JSON.",ex);
   }
}


// ========================================================================
// SaveGame::reset -- restore default values
// ========================================================================

public void reset() {
   // Sets new-game values; notFirst, leftWheel, curTime, lastRefillTime, bootTime and lastJson are
   // not touched here and keep whatever they held.
   soundDisabled = false;
   musicDisabled = false;
   accelDisabled = false;
   openLab = false;
   openTopRacer = false;
   openTournament = false;
   openTaxi = false;
   openChampionship = false;
   rated = false;
   // A raw value equal to randomId decodes to 0 gold and 0 ruby.
   goldRaw = GameActivity.randomId;
   rubyRaw = GameActivity.randomId;
   countTopRace = 0;
   countInsurance = 0;
   boughtRuby = 0;
   countManufacture = 0;
   countEquip = 0;
   countUpgrade = 0;
   countAssemble = 0;
   // Default driving side from the device's country
   try {
      // A country in neither list leaves rightDriver at its previous value, and any exception here
      // is ignored.
      String country = Locale.getDefault().getCountry();
      if (country.equalsIgnoreCase("kr")) {
         rightDriver = false;
      }
      else if (
         country.equalsIgnoreCase("ai") || country.equalsIgnoreCase("ag") ||
         country.equalsIgnoreCase("au") || country.equalsIgnoreCase("bs") ||
         country.equalsIgnoreCase("bd") || country.equalsIgnoreCase("bb") ||
         country.equalsIgnoreCase("bm") || country.equalsIgnoreCase("bt") ||
         country.equalsIgnoreCase("bw") || country.equalsIgnoreCase("bn") ||
         country.equalsIgnoreCase("ky") || country.equalsIgnoreCase("cx") ||
         country.equalsIgnoreCase("ck") || country.equalsIgnoreCase("cy") ||
         country.equalsIgnoreCase("dm") || country.equalsIgnoreCase("fk") ||
         country.equalsIgnoreCase("fj") || country.equalsIgnoreCase("gd") ||
         country.equalsIgnoreCase("gy") || country.equalsIgnoreCase("hk") ||
         country.equalsIgnoreCase("in") || country.equalsIgnoreCase("id") ||
         country.equalsIgnoreCase("ie") || country.equalsIgnoreCase("jm") ||
         country.equalsIgnoreCase("jp") || country.equalsIgnoreCase("je") ||
         country.equalsIgnoreCase("ke") || country.equalsIgnoreCase("ki") ||
         country.equalsIgnoreCase("ls") || country.equalsIgnoreCase("mo") ||
         country.equalsIgnoreCase("mw") || country.equalsIgnoreCase("my") ||
         country.equalsIgnoreCase("mv") || country.equalsIgnoreCase("mt") ||
         country.equalsIgnoreCase("mu") || country.equalsIgnoreCase("ms") ||
         country.equalsIgnoreCase("mz") || country.equalsIgnoreCase("np") ||
         country.equalsIgnoreCase("nz") || country.equalsIgnoreCase("pk") ||
         country.equalsIgnoreCase("pg") || country.equalsIgnoreCase("sg") ||
         country.equalsIgnoreCase("sb") || country.equalsIgnoreCase("za") ||
         country.equalsIgnoreCase("lk") || country.equalsIgnoreCase("th") ||
         country.equalsIgnoreCase("tt") || country.equalsIgnoreCase("ug") ||
         country.equalsIgnoreCase("gb") || country.equalsIgnoreCase("zm") ||
         country.equalsIgnoreCase("zw")
        ) {
         rightDriver = true;
      }
   }
   catch (Exception ex) {}
   exp = 0;
   // randomId+70 decodes to 10 fuel, the same floor ensureMinFuel() restores.
   fuelRaw = GameActivity.randomId +70;
   ratingRaw = GameActivity.randomId;
   couponRecycle = 0;
   win = 0;
   lose = 0;
   streak = 0;
   boughtRuby = 0;
   travelSecond = 0;
   travelDistance = 0;
   driftDistance = 0;
   accident = 0;
   missionSuccess = 0;
   wheelSensitivity = 0;
   ticketTopRace = 0;
   maxSpeed = 0;
   earnedRuby = 0;
   taxiDistance = 0;
   taxiPassenger = 0;
   taxiFare = 0;
   championTry = 0;
   championBest = 0;
   championComplete = 0;
   for (int i = 0; i< achievements.length; ++i) {
      achievements[i] = false;
   }
   for (int i = 0; i< 3000; ++i) {
      careerStars[i] = 0;
   }
   for (int i = 0; i< labUnlocked.length; ++i) {
      labUnlocked[i] = 0;
   }
   // Every car is cleared before car 0 gets its starter stage, insurance and parts, which makes
   // car 0 pass isComplete().
   for (int i = 0; i< cars.length; ++i) {
      cars[i].reset();
   }
   cars[0].stage = 1;
   cars[0].insurance = DrivingScreen.FULL_COVER;
   for (int i = 0; i< 6; ++i) {
      cars[0].parts[i][0] = 1;
   }
   multiplayer.reset();
   // Market, assignments and the free box all start from the same fixed time value.
   market.setTime(1485000000L);
   assignments.setStartTime(1485000000L);
   lastFreeBoxTime = 1485000000L;
}

// ========================================================================
// SaveGame::checksum -- simple check value to detect edited currency values
// ========================================================================

private int checksum(int value) {
   // Evaluates as (value % 7) * value + value / 1000; e.g. 100 gives 2*100+0=200 and 1500 gives
   // 2*1500+1=3001.
   return value %7*value +value /1000;
}


// ========================================================================
// SaveGame public accessor functions, chiefly for Gold and Ruby
// ========================================================================
// Currency values are kept in memory scaled by 7 and offset by
// GameActivity.randomId.

public int getRating() {
   return ratingRaw -GameActivity.randomId;
}

/**
 * Adds straight to the raw field because rating has no scale factor, and applies no bounds.
 */
public void addRating(int amount) {
   ratingRaw += amount;
}

public void setRating(int amount) {
   ratingRaw = GameActivity.randomId +amount;
}

public int getFuel() {
   return (fuelRaw -GameActivity.randomId)/7;
}

/**
 * Scaled by 7 and floored at 0 fuel with no upper cap; e.g. 3 fuel plus -5 ends at 0.
 */
public void addFuel(int amount) {
   fuelRaw += amount*7;
   if (fuelRaw < GameActivity.randomId) {
      fuelRaw = GameActivity.randomId;
   }
}

/**
 * Raises fuel to 10 when it is lower and leaves larger amounts alone.
 */
public void ensureMinFuel() {
   if (fuelRaw < GameActivity.randomId +70) {
      fuelRaw = GameActivity.randomId +70;
   }
}

public int getGold() {
   return (goldRaw -GameActivity.randomId)/7;
}

/**
 * Result is clamped to 0..3,200,000 gold, i.e. raw offsets 0..22,400,000.
 */
public void addGold(int amount) {
   goldRaw = goldRaw +(amount*7);
   if (goldRaw < GameActivity.randomId) {
      goldRaw = GameActivity.randomId;
   }
   if (goldRaw > GameActivity.randomId +32000*7*100) {
      goldRaw = GameActivity.randomId +32000*7*100;
   }
}

public int getRuby() {
   return (rubyRaw -GameActivity.randomId)/7;
}

/**
 * Result is clamped to 0..8000 rubies.
 */
public void addRuby(int amount) {
   rubyRaw = rubyRaw +(amount*7);
   if (rubyRaw < GameActivity.randomId) {
      rubyRaw = GameActivity.randomId;
   }
   if (rubyRaw > GameActivity.randomId +8000*7) {
      rubyRaw = GameActivity.randomId +8000*7;
   }
}


// ========================================================================
// SaveGame::save -- persist the game state
// ========================================================================

public void save(SharedPreferences prefs,String key) {
   // toString() also refreshes lastJson; apply() updates the in-memory preferences at once and
   // writes them to disk asynchronously.
   final SharedPreferences.Editor editor = prefs.edit();
   editor.putString(key,toString());
   editor.apply();
}

}// SaveGame
