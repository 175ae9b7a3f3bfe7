/*
 * Runs every page of the game as one state machine: update scales raw touches into the 800x480
 * space, feeds them to the TouchSet, and turns a hit on a button of the current state into tap,
 * which hands race actions to raceTap, garage and market actions to shopTap, and the rest to state
 * changes or request flags. present clears the frame, draws 2D sprites through one texture batch
 * at a time, and flushes before each 3D view from CarSceneRenderer, setting the 2D projection
 * again afterwards. Each state change is acted on lazily: setState only records it, and the next
 * showControls calls enterState, which resets stateTime and moves the shared controls onto the new
 * page. The controls are built once, when loading reaches step 99, so nothing but the loading
 * screen may run before then. Race ends book their tally into GameActivity.gameSave before showing
 * the result pages.
 */
package com.welleza.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.ansangha.framework.Screen;
import com.ansangha.framework.TouchEvent;
import com.ansangha.framework.gl.Texture;
import com.ansangha.framework.gl.TextureRegion;
import com.ansangha.framework.impl.GLGraphics;
import com.welleza.app.model.FrameTimer;
import com.welleza.app.model.PageEntry;
import com.welleza.app.model.RangeEntry;
import com.welleza.app.model.ReaderState;
import com.welleza.app.model.RunState;
import com.welleza.app.model.Session;
import com.welleza.app.model.Slot;
import com.welleza.app.model.SlotFinderA;
import com.welleza.app.model.SlotFinderB;
import com.welleza.app.model.TouchSet;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's one screen. GameActivity drives it through currentState and the request flags below,
 * which its runFrameTasks (UI thread, every 100 ms) reads and clears.
 *
 * States: 0 loading, 1 intro, 2 multiplayer race, 3 race start, 4 single-player race, 5 crash,
 * 6 finish, 7 race pause, 8 main menu, 9 career chapters, 10 career stages, 11 stage briefing,
 * 12 car stages: car, 13 car stages: stages, 14 car stage briefing, 15 top race, 16 multiplayer
 * lobby, 17 taxi, 18 championship, 19 garage, 20 car parts, 21 market, 22 market offer,
 * 23 race result, 24 level up, 25 daily assignments, 26 boxes, 28 shop (rubies, fuel),
 * 29 settings, 30 tournament leaderboard, 31 multiplayer result, 32 top-race leaderboard,
 * 33 profile, 34 exit question.
 *
 * The UI lives in an 800x480 space, y down as in the view (the batcher draws so). Every button and
 * the wheel is a TouchSet control; controlWords says what each one does.
 */
class DrivingScreen extends Screen implements SensorEventListener {
    /**
     * Touch positions are scaled by WIDTH over the view's width, and glOrthof uses the same size,
     * so on a 1600x960 view a touch at (800, 480) lands at (400, 240), the centre of the UI.
     */
    static final float WIDTH = 800.0f;
    static final float HEIGHT = 480.0f;

    // Control actions below 0; an action of 0 or more opens that state.
    static final int BACK = -1;
    static final int START = -2;
    static final int EXIT_YES = -3;
    static final int QUICK_MATCH = -4;
    static final int FRIEND_MATCH = -5;
    static final int CANCEL_SEARCH = -6;
    static final int TO_LOBBY = -7;
    static final int SIGN_IN = -8;
    static final int SIGN_OUT = -9;
    static final int ACHIEVEMENTS = -10;
    static final int RATE = -11;
    static final int MORE_GAMES = -12;
    static final int VIDEO_FUEL = -13;
    static final int SOUND = -14;
    static final int MUSIC = -15;
    static final int WHEEL_SIDE = -16;
    static final int DRIVER_SIDE = -17;
    static final int TILT = -18;
    static final int SENSITIVITY_DOWN = -19;
    static final int SENSITIVITY_UP = -20;
    static final int LIST_UP = -21;
    static final int LIST_DOWN = -22;
    static final int WHEEL = -23;
    static final int ACCEL = -24;
    static final int BRAKE = -25;
    static final int RUBY_PACK = -30; // pack n (1..6) is RUBY_PACK - n
    // garage, market, assignments and boxes: every action from PREV_CAR down goes to shopTap
    static final int PREV_CAR = -100;
    static final int NEXT_CAR = -101;
    static final int SELECT_CAR = -102;
    static final int ASSEMBLE = -103;
    static final int INSURANCE = -104;
    static final int UPGRADE = -105;
    static final int MAKE_PART = -106;
    static final int EQUIP = -110; // part row r (0..5) is EQUIP - r
    static final int OFFER = -120; // offer i (0..2) is OFFER - i
    static final int BUY = -125;
    static final int CLAIM = -130; // assignment i (0..11) is CLAIM - i
    static final int BOX = -150; // box slot i (0..3) is BOX - i
    static final int FREE_BOX = -155;
    // the free box comes back this many seconds after lastFreeBoxTime, and holds what a box of this type holds
    static final int FREE_BOX_WAIT = 4 * 3600;
    static final int FREE_BOX_TYPE = 0;
    // the cover SaveGame.reset gives car 0; INSURANCE buys it back up to this, a gold a point
    static final int FULL_COVER = 50000;

    // Experience needed for each level; index 9 is level 10.
    static final int[] LEVEL_EXP = {0, 300, 600, 1000, 2000, 3000, 4000, 5000, 6000, 7000,
            8000, 9000, 10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000};

    /**
     * The one race model, reused for every race; resetRace clears it before each start.
     */
    final RaceWorld car;
    final TouchSet touchSet = new TouchSet();
    /**
     * These four arrays are indexed by the slot index TouchSet.acquire returns, so a control's
     * state, action, label and picture share its slot number; they hold 150 slots.
     */
    final String[] controlWords = new String[150];
    final TextureRegion[] controlPictures = new TextureRegion[150];
    final int[] controlState = new int[150];
    final int[] controlAction = new int[150];
    /**
     * One past the highest slot index handed out so far, so every loop over controls covers every
     * slot add has filled.
     */
    int controlCount = 0;

    /**
     * Set through setGraphics; present and setup2D read it every frame.
     */
    GLGraphics graphics;
    CarSceneRenderer renderer;
    /**
     * Loading progress from GameAssets.loadStep; 99 marks loading done, which both update and
     * present check.
     */
    String assetPath;
    float animTime, stateTime;
    int step = 0;

    // navigation
    volatile int currentState = 0;
    /**
     * shownState starts at -1, matching no state, so the first showControls always runs
     * enterState; lastMenuState starts at the main menu, where the shop's BACK leads if nothing
     * else was recorded.
     */
    int previousState = 0, lastMenuState = 8, shownState = -1;
    /**
     * Set to 1 on every navigation and brought down by 2 a second in update, so a fade lasts half
     * a second; present draws black at this alpha over the page.
     */
    volatile float fadeLevel = 0.0f;
    /**
     * Only its parentState is used here: it holds the page the tournament leaderboard (30) returns
     * to.
     */
    final Slot overlay = new Slot();

    // requests to GameActivity
    volatile boolean introDone, isActive, dirty, isPaused, isRunning, hintShown, actionDone, pauseTapped, paused,
            dirty2, savedFlag, dragging, dayModeSelected, signInRequested, finished2, isReady, isLoaded, hasBonus, finished;
    /**
     * The ruby pack asked for, 1 to 6, set by tap from the pack button's action.
     */
    volatile int cooldown;
    volatile long cashEarned, lapTimeCentis;
    volatile String tournamentTag = "", topRaceTag = "";

    // notices from GameActivity
    volatile boolean refillArmed, hasActiveOrder, bonusAlert, debugMode;

    // multiplayer
    volatile boolean fadeActive, firstFrame, raceRequested;
    /**
     * Counted up in seconds by update while fadeActive is set on the lobby page, and drawn there
     * as a whole number.
     */
    volatile float dragOffset;
    volatile int courseType, pendingAction, phase;

    // leaderboards
    final SlotFinderA topRaceRows = new SlotFinderA();
    final SlotFinderB tournamentRows = new SlotFinderB();
    final FrameTimer tournamentRankRoll = new FrameTimer();
    final FrameTimer topRaceRankRoll = new FrameTimer();
    /**
     * Index of the first leaderboard row shown; LIST_UP and LIST_DOWN move it by eight, one page,
     * and entering a leaderboard resets it to 0.
     */
    int listTop = 0;

    // garage, market, assignments, boxes
    int garageCar = 0, offerIndex = 0;
    /**
     * Set by grant so the assignment and box pages show lastReward; nothing here clears it.
     */
    boolean rewardShown;
    final TrafficAction lastReward = new TrafficAction();

    // tilt steering
    SensorManager sensorManager;
    /**
     * True only while a registerListener call has succeeded, so driveRace adds tilt only when
     * readings arrive and unregisterSensors only acts when there is a registration to drop.
     */
    boolean sensorOn;
    /**
     * Written on the sensor callback thread and read by driveRace, so it is volatile.
     */
    volatile float tilt;

    /**
     * The texture of the open sprite batch, or null when none is open; begin and flush keep it in
     * step with the batcher.
     */
    private Texture batchTexture;

    /**
     * Only builds the RaceWorld; graphics, sensors and controls come later, through setGraphics,
     * initSensors and the loading step in update.
     */
    DrivingScreen(GameActivity game, float xdpi) {
        super(game);
        car = new RaceWorld();
        car.cameraElevation = 10.0f; // the chase camera's elevation in degrees
    }

    /**
     * Must run before the first present, which reads the GL context and the surface size from it.
     */
    void setGraphics(GLGraphics g) {
        graphics = g;
    }

    /**
     * Registers the accelerometer at once unless tilt is turned off in the save.
     */
    void initSensors(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        registerSensors();
    }

    private void registerSensors() {
        // Returns when there is no manager, when the listener is already registered (so it is
        // never registered twice), or when tilt steering is off in the settings.
        if (sensorManager == null || sensorOn || GameActivity.gameSave.accelDisabled) return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null)
            sensorOn = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    private void unregisterSensors() {
        if (sensorManager != null && sensorOn) {
            // unregisterListener with only the listener drops every sensor this screen listens to.
            sensorManager.unregisterListener(this);
            sensorOn = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // in landscape the device's y axis runs along the long side, so turning it like a wheel moves y
        tilt = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Records where BACK and the overlays return to before switching; the new state takes effect
     * on the next showControls.
     */
    void setState(int state) {
        // Entering the tournament leaderboard from anywhere but the top-race leaderboard stores
        // the page beneath it, so going 30, 32 and back to 30 keeps the first page as its parent.
        if (state == 30 && currentState != 32) overlay.parentState = currentState;
        // The shop, settings, leaderboards and exit question are overlays and never become
        // lastMenuState; going from the garage (19) to the shop (28) leaves it at 19, so BACK on
        // the shop returns to the garage.
        if (currentState != 28 && currentState != 29 && currentState != 30 && currentState != 32 && currentState != 34)
            lastMenuState = currentState;
        previousState = currentState;
        currentState = state;
    }

    /**
     * Walks up LEVEL_EXP while the next level's threshold is met and returns a 0-based level,
     * which the pages show plus one; exp 650 passes 300 and 600 but not 1000, giving level 2,
     * shown as 3. Exp beyond the last entry stops at level 19.
     */
    int levelForDistance(int exp) {
        int level = 0;
        while (level + 1 < LEVEL_EXP.length && exp >= LEVEL_EXP[level + 1]) level++;
        return level;
    }

    void saveProgress() {
        // Stamps the market with the save's current time.
        GameActivity.gameSave.market.setTime(GameActivity.gameSave.curTime);
    }

    // a round's plan has arrived (GameActivity, UI thread); the race is built on the GL thread
    void startRace() {
        raceRequested = true;
    }

    // 1: the local player left (a loss), 2: the opponent dropped (a win). Leaves state 2 at once.
    void endDrive(int reason) {
        // A reason of 2 is a win, anything else a loss; the report is 0, so phase is left as
        // GameActivity set it, and endMatch does nothing once the race has left state 2.
        endMatch(reason == 2, 0);
    }

    @Override
    public void update(float deltaTime) {
        // animTime is never reset and drives the looping animations; stateTime restarts in
        // enterState and times the intro and the shots.
        animTime += deltaTime;
        stateTime += deltaTime;
        // From a fade of 1, a frame of 0.016 s takes off 0.032, so the overlay is gone after about
        // 0.5 s.
        if (fadeLevel > 0) fadeLevel = Math.max(0.0f, fadeLevel - deltaTime * 2.0f);
        tournamentRankRoll.update(deltaTime);
        topRaceRankRoll.update(deltaTime);
        // Taken every frame, also while loading; during loading the list is dropped unread by the
        // early return below.
        List<TouchEvent> events = game.getTouchEvents();

        if (currentState == 0) {
            // Each frame advances loading one step; the returned 99 means every asset and region
            // exists.
            step = GameAssets.loadStep(game, step);
            if (step == 99) {
                // Runs only once, since the state leaves 0 in the same frame; buildControls needs
                // the loaded regions for its pictures.
                buildControls();
                setState(1);
            }
            return;
        }

        // A plan delivered through startRace is built here on the GL thread: resetRace first, then
        // beginRace, which reads the new levelInfo, then the multiplayer race state.
        if (raceRequested) {
            raceRequested = false;
            car.multiplayer = true;
            car.resetRace();
            beginRace();
            setState(2);
        }

        // Taps below are matched against the state at the start of the frame, after showControls
        // has activated that state's controls.
        int state = currentState;
        showControls();

        View view = game.getGLView();
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        // Before the view is measured its size reads 0, which would divide by zero in the scaling,
        // so the surface size is used instead.
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = graphics.getWidth();
            viewHeight = graphics.getHeight();
        }
        for (TouchEvent event : events) {
            float x = event.x * WIDTH / viewWidth;
            float y = event.y * HEIGHT / viewHeight;
            if (event.type == TouchEvent.TOUCH_DOWN) touchSet.touchDown(x, y);
            else if (event.type == TouchEvent.TOUCH_DRAGGED) touchSet.touchDragged(x, y);
            else if (event.type == TouchEvent.TOUCH_UP) touchSet.touchUp(x, y);
        }

        for (int i = 0; i < controlCount; i++) {
            // Only kind 3 controls (buttons) produce taps; the wheel and pedals are read by
            // driveRace. consumeHit takes the hit, so one press acts once.
            if (controlState[i] == state && touchSet.slot(i).kind == 3 && touchSet.consumeHit(i)) {
                tap(controlAction[i]);
                // After a tap changes the page, the rest of the old page's buttons are skipped, so
                // a second hit in the same frame cannot act on top of the new page.
                if (currentState != state) break;
            }
        }

        // The intro leaves for the menu after three seconds as if START had been tapped.
        if (currentState == 1 && stateTime > 3.0f) tap(START);
        if (currentState == 16 && fadeActive) dragOffset += deltaTime;
        updateRace(deltaTime);
        // Called again so that a state changed by a tap or by the race step has its controls shown
        // in the same frame.
        showControls();
    }

    // the current state's controls are active, every other one is cleared
    private void showControls() {
        int state = currentState;
        // enterState runs once per change of state, whoever made the change.
        if (state != shownState) enterState(state);
        for (int i = 0; i < controlCount; i++) {
            // Every control of the current state that shown allows is pressed again each frame;
            // any other active slot is cleared, which also drops controls of a page just left.
            if (controlState[i] == state && shown(controlAction[i])) touchSet.press(i);
            else if (touchSet.slot(i).active) touchSet.clearSlot(i);
        }
    }

    // where BACK leads: the back key's tree (GameActivity.onBackPressed), which does nothing once the game is finishing
    private int parentState(int state) {
        // Nested pages step back one level (14 to 13, 13 to 12, 12 to the menu); the overlays
        // return to what setState recorded, and every other page returns to the main menu (8).
        switch (state) {
            case 10:
                return 9;
            case 11:
                return 10;
            case 13:
                return 12;
            case 14:
                return 13;
            case 20:
                return 19;
            case 22:
                return 21;
            case 28:
                return lastMenuState;
            case 29:
                return previousState;
            case 30:
                return overlay.parentState;
            case 32:
                return 30;
            default:
                return 8;
        }
    }

    private void enterState(int state) {
        // Marks the state as handled so showControls does not call this again until the state
        // changes.
        shownState = state;
        stateTime = 0;
        // The shared race controls are moved onto this state first, so placeDriveControls below
        // finds the wheel and pedals of the race state just entered.
        enterRaceState(state);
        if (state == 2 || state == 4) placeDriveControls();
        if (state == 16) fillPlayerGarage();
        // Visiting the market or the boxes page clears that page's notice, which removes the dot
        // present draws on its menu button.
        if (state == 21) bonusAlert = false;
        if (state == 26) hasActiveOrder = false;
        if (state == 28) dirty = true;
        // Each leaderboard opens at its first row and raises its request flag for GameActivity.
        if (state == 30) {
            listTop = 0;
            tournamentRows.findFreeRecord();
            actionDone = true;
        }
        if (state == 32) {
            listTop = 0;
            topRaceRows.findFreeSlot();
            hintShown = true;
        }
    }

    private boolean shown(int action) {
        // Buttons that share a place are told apart here: the two match buttons give way to CANCEL
        // while a search runs, BACK is hidden during a lobby search, and SIGN IN and SIGN OUT sit
        // at the same spot with exactly one shown.
        switch (action) {
            case QUICK_MATCH:
            case FRIEND_MATCH:
                return !fadeActive;
            case CANCEL_SEARCH:
                return fadeActive;
            case BACK:
                return currentState != 16 || !fadeActive;
            case SIGN_IN:
                return !GameActivity.gamesReady;
            case SIGN_OUT:
                return GameActivity.gamesReady;
            case VIDEO_FUEL:
                return refillArmed;
            default:
                // Everything else, including the list arrows and the ignition, is decided by
                // raceShown.
                return raceShown(action);
        }
    }

    /**
     * Dispatches on the action's range: race actions first, then states (0 and up), shop actions
     * (PREV_CAR and below), ruby packs, and the single actions in the switch.
     */
    private void tap(int action) {
        SaveGame save = GameActivity.gameSave;
        // Race actions lie below PREV_CAR, so they have to be taken here before the range test
        // would send them to shopTap.
        if (raceTap(action)) return;
        if (action >= 0) {
            setState(action);
            fadeLevel = 1.0f;
        } else if (action <= PREV_CAR) {
            shopTap(action);
        } else if (action <= RUBY_PACK - 1) {
            // Pack buttons carry RUBY_PACK - 1 - i, so the third button (i = 2, 250 rubies) has
            // action -33 and sets cooldown to 3.
            cooldown = RUBY_PACK - action;
        } else {
            switch (action) {
                case BACK:
                    setState(parentState(currentState));
                    fadeLevel = 1.0f;
                    break;
                case START:
                    introDone = true;
                    setState(8);
                    fadeLevel = 1.0f;
                    break;
                case EXIT_YES:
                    isActive = true;
                    break;
                case QUICK_MATCH:
                    savedFlag = true;
                    break;
                case FRIEND_MATCH:
                    dragging = true;
                    break;
                case CANCEL_SEARCH:
                    finished2 = true;
                    break;
                case TO_LOBBY:
                    isReady = true;
                    break;
                case SIGN_IN:
                    signInRequested = true;
                    break;
                case SIGN_OUT:
                    dayModeSelected = true;
                    break;
                case ACHIEVEMENTS:
                    dirty2 = true;
                    break;
                case RATE:
                    paused = true;
                    break;
                case MORE_GAMES:
                    pauseTapped = true;
                    break;
                case VIDEO_FUEL:
                    refillArmed = false;
                    hasBonus = true;
                    break;
                case SOUND:
                    // Each settings change raises finished for GameActivity after the save is
                    // changed.
                    save.soundDisabled = !save.soundDisabled;
                    finished = true;
                    break;
                case MUSIC:
                    save.musicDisabled = !save.musicDisabled;
                    if (save.musicDisabled) {
                        if (GameAssets.upbeatMusic != null) GameAssets.upbeatMusic.pause();
                    } else {
                        GameAssets.playMusic(GameAssets.upbeatMusic);
                    }
                    finished = true;
                    break;
                case WHEEL_SIDE:
                    save.leftWheel = !save.leftWheel;
                    finished = true;
                    break;
                case DRIVER_SIDE:
                    save.rightDriver = !save.rightDriver;
                    finished = true;
                    break;
                case TILT:
                    save.accelDisabled = !save.accelDisabled;
                    // The listener is registered or dropped at once, so the next driving frame
                    // already steers with or without tilt.
                    if (save.accelDisabled) unregisterSensors();
                    else registerSensors();
                    finished = true;
                    break;
                case SENSITIVITY_DOWN:
                    // The sensitivity stays between -4 and 4; driveRace turns each step into a
                    // fifth more or less steering.
                    if (save.wheelSensitivity > -4) save.wheelSensitivity--;
                    finished = true;
                    break;
                case SENSITIVITY_UP:
                    if (save.wheelSensitivity < 4) save.wheelSensitivity++;
                    finished = true;
                    break;
                case LIST_UP:
                    // Never scrolls above the first row.
                    listTop = Math.max(0, listTop - 8);
                    break;
                case LIST_DOWN:
                    // With 20 rows, taps move the top from 0 to 8 and from 8 to 16; the second tap
                    // leaves fewer than eight rows below, so it also raises the request for more
                    // rows (isRunning for the tournament, isPaused for the top race). With 5 rows
                    // the top stays at 0 and the request is raised at once.
                    int count = currentState == 30 ? tournamentRows.rowCount : topRaceRows.rowCount;
                    if (listTop + 8 < count) listTop += 8;
                    if (listTop + 8 >= count) {
                        if (currentState == 30) isRunning = true;
                        else isPaused = true;
                    }
                    break;
            }
        }
    }

    private void add(int state, int action, int kind, float x, float y, float w, float h, String word, TextureRegion picture) {
        // TouchSet takes centre and half sizes, so w and h are halved here; the returned slot
        // index keys the four control arrays.
        int index = touchSet.acquire(kind, x, y, w / 2, h / 2);
        controlState[index] = state;
        controlAction[index] = action;
        controlWords[index] = word;
        controlPictures[index] = picture;
        // Grows controlCount only, so a lower index given out again leaves the count unchanged.
        controlCount = Math.max(controlCount, index + 1);
    }

    private void button(int state, int action, float x, float y, float w, float h, String word) {
        // Every button is kind 3 and has the same picture.
        add(state, action, 3, x, y, w, h, word, GameAssets.uiButtons[6]);
    }

    // runs once, when loading has made every region
    private void buildControls() {
        // Fills the whole 800x480 space, so a touch anywhere on the intro starts the game.
        button(1, START, 400, 240, 800, 480, "START");

        String[] menuWords = {"CAREER", "CAR STAGES", "TOP RACE", "MULTIPLAYER", "TAXI", "CHAMPIONSHIP",
                "GARAGE", "MARKET", "ASSIGNMENTS", "BOXES", "RANKS", "PROFILE", "SETTINGS", "SHOP"};
        int[] menuTargets = {9, 12, 15, 16, 17, 18, 19, 21, 25, 26, 30, 33, 29, 28};
        // Fourteen buttons in three columns 130 apart and rows 60 apart; the last, SHOP (i = 13),
        // lands in column 1, row 4, at (205, 320).
        for (int i = 0; i < 14; i++)
            button(8, menuTargets[i], 75 + (i % 3) * 130, 80 + (i / 3) * 60, 120, 46, menuWords[i]);
        // SIGN IN and SIGN OUT overlap on purpose; shown lets only one of them be active.
        button(8, SIGN_IN, 80, 440, 140, 46, "SIGN IN");
        button(8, SIGN_OUT, 80, 440, 140, 46, "SIGN OUT");
        button(8, ACHIEVEMENTS, 240, 440, 140, 46, "ACHIEVEMENTS");
        button(8, RATE, 400, 440, 140, 46, "RATE");
        button(8, MORE_GAMES, 560, 440, 140, 46, "MORE GAMES");
        // Opens the exit question page rather than exiting.
        button(8, 34, 720, 440, 140, 46, "EXIT");

        int[] backStates = {9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 25, 26, 28, 29, 30, 32, 33};
        // One BACK per listed page, each its own slot; the race, result and level-up pages have
        // none, as their buttons lead on.
        for (int i = 0; i < backStates.length; i++)
            button(backStates[i], BACK, 70, 440, 120, 50, "BACK");
        int[] shopStates = {19, 21, 25, 26};
        for (int i = 0; i < shopStates.length; i++)
            button(shopStates[i], 28, 730, 30, 120, 44, "SHOP");
        button(15, 30, 720, 440, 140, 50, "RANKS");
        button(16, 30, 720, 440, 140, 50, "RANKS");

        button(16, QUICK_MATCH, 260, 180, 220, 70, "QUICK MATCH");
        button(16, FRIEND_MATCH, 540, 180, 220, 70, "PLAY WITH A FRIEND");
        button(16, CANCEL_SEARCH, 400, 180, 220, 70, "CANCEL");
        button(31, TO_LOBBY, 400, 360, 240, 70, "LOBBY");

        int[] rubies = {40, 120, 250, 600, 1600, 4000};
        // Actions run from -31 to -36 with the ruby count in the label, three packs to a row 120
        // apart.
        for (int i = 0; i < 6; i++)
            button(28, RUBY_PACK - 1 - i, 160 + (i % 3) * 240, 160 + (i / 3) * 120, 200, 100, rubies[i] + " RUBIES");
        button(28, VIDEO_FUEL, 400, 400, 200, 60, "VIDEO: 3 FUEL");

        String[] settingWords = {"SOUND", "MUSIC", "WHEEL SIDE", "DRIVER SIDE", "TILT"};
        for (int i = 0; i < 5; i++)
            button(29, SOUND - i, 200, 80 + i * 70, 240, 50, settingWords[i]);
        button(29, SENSITIVITY_DOWN, 520, 220, 60, 50, "WHEEL SENSITIVITY -");
        button(29, SENSITIVITY_UP, 720, 220, 60, 50, "WHEEL SENSITIVITY +");

        button(30, LIST_UP, 740, 120, 80, 80, "UP");
        button(30, LIST_DOWN, 740, 280, 80, 80, "DOWN");
        button(30, 32, 720, 440, 140, 50, "TOP RACE");
        button(32, LIST_UP, 740, 120, 80, 80, "UP");
        button(32, LIST_DOWN, 740, 280, 80, 80, "DOWN");

        // Both must come after the buttons above, since they take further slots of the same
        // TouchSet.
        buildShopControls();
        buildRaceControls();

        button(34, EXIT_YES, 280, 240, 200, 80, "YES");
        // NO goes straight back to the main menu.
        button(34, 8, 520, 240, 200, 80, "NO");

        // Runs for states 2 and 4 only, so each race state has its own wheel (kind 1, drawn
        // rotated) and pedals (kind 2, read while held); update never turns these kinds into taps.
        for (int state = 2; state <= 4; state += 2) {
            add(state, WHEEL, 1, 660, 340, 200, 200, "WHEEL", GameAssets.effectSprites[3]);
            add(state, BRAKE, 2, 90, 390, 100, 130, "BRAKE", GameAssets.uiButtons[24]);
            add(state, ACCEL, 2, 220, 390, 100, 130, "ACCEL", GameAssets.uiButtons[25]);
        }
    }

    // the wheel goes to the side the settings choose, the pedals to the other
    private void placeDriveControls() {
        boolean left = GameActivity.gameSave.leftWheel;
        for (int i = 0; i < controlCount; i++) {
            if (controlState[i] != currentState) continue;
            if (controlAction[i] == WHEEL) touchSet.slot(i).homeX = left ? 140 : 660;
            if (controlAction[i] == BRAKE) touchSet.slot(i).homeX = left ? 580 : 90;
            if (controlAction[i] == ACCEL) touchSet.slot(i).homeX = left ? 710 : 220;
            // curX is reset for every control of the race page, putting anything moved back at its
            // home before the race.
            touchSet.slot(i).curX = touchSet.slot(i).homeX;
        }
    }

    @Override
    public void present(float deltaTime) {
        // Each frame starts from a cleared screen in the 2D projection; 3D views are drawn between
        // flushes further down.
        GL10 gl = graphics.getGL();
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        setup2D(gl);

        // The loading screen is shown until loading has finished, even after the state has moved
        // on.
        if (currentState == 0 || step != 99) {
            // The sprite batcher is made during loading, so the first frames draw nothing.
            if (GameAssets.spriteBatcher == null) return;
            draw(GameAssets.logoBanner, 400, 200, 286, 170);
            // A 24-frame loop at 12 frames a second, using frames 1 to 24.
            draw(GameAssets.logoFrames[1 + (int) (animTime * 12) % 24], 400, 350, 72, 72);
            // The bar's centre moves by 3 per step and its width by 6, so its left edge stays at x
            // 100; at step 99 it spans 100 to 694.
            draw(GameAssets.logoDot, 100 + step * 3.0f, 420, step * 6.0f, 8);
            flush();
            return;
        }

        // Made once, the first frame after loading that has a surface size.
        if (renderer == null && graphics.getWidth() > 0) renderer = new CarSceneRenderer(graphics);

        int state = currentState;
        SaveGame save = GameActivity.gameSave;
        // Menu pages (8 and up) sit on the full background; the race states draw their 3D view
        // instead.
        if (state >= 8) draw(GameAssets.backgroundFull, 400, 240, 800, 480);
        if (state == 1) draw(GameAssets.logoBanner, 400, 180, 286, 170);
        if (state == 8 && renderer != null) {
            // The open batch is flushed before the 3D car, and the 2D projection set again after
            // it, since the renderer draws with its own projection.
            flush();
            renderer.drawSpinningCar(car.selectedIndex, animTime * 30.0f, false);
            setup2D(gl);
        }
        if ((state == 19 || state == 20) && renderer != null) drawGaragePreview(gl);
        presentRace(gl, state);

        for (int i = 0; i < controlCount; i++) {
            // Controls not active on this page, and those without a picture, are skipped.
            if (!touchSet.slot(i).active || controlPictures[i] == null) continue;
            if (touchSet.slot(i).kind == 1)
                drawRotated(controlPictures[i], touchSet.slot(i).curX, touchSet.slot(i).curY, touchSet.slot(i).halfW * 2,
                        touchSet.slot(i).halfH * 2, touchSet.slot(i).rotation);
            else
                draw(controlPictures[i], touchSet.slot(i).curX, touchSet.slot(i).curY, touchSet.slot(i).halfW * 2,
                        touchSet.slot(i).halfH * 2);
            // A notice dot is drawn at the top-right corner of the MARKET button (action 21) while
            // bonusAlert is set, and of the BOXES button (action 26) while hasActiveOrder is set;
            // y runs down, so homeY - halfH is the button's top.
            if ((controlAction[i] == 21 && bonusAlert) || (controlAction[i] == 26 && hasActiveOrder))
                draw(GameAssets.dotIcon, touchSet.slot(i).homeX + touchSet.slot(i).halfW,
                        touchSet.slot(i).homeY - touchSet.slot(i).halfH, 20, 20);
            // The five toggle rows, actions -14 to -18, get a check when setting reports on and a
            // circle when off.
            if (state == 29 && controlAction[i] <= SOUND && controlAction[i] >= TILT)
                draw(setting(controlAction[i]) ? GameAssets.checkIcon : GameAssets.circleIcon, 360,
                        touchSet.slot(i).homeY, 40, 40);
        }

        if (state == 8) {
            drawNumber(save.getGold(), 430, 25, 24);
            drawNumber(save.getRuby(), 570, 25, 24);
            drawNumber(save.getFuel(), 680, 25, 24);
            // The level is shown 1-based.
            drawNumber(levelForDistance(save.exp) + 1, 740, 25, 24);
        } else if (state == 16) {
            drawNumber(save.getRating(), 200, 60, 32);
            drawNumber(save.win, 400, 60, 32);
            drawNumber(save.lose, 520, 60, 32);
            drawNumber(save.streak, 640, 60, 32);
            drawNumber(courseType, 400, 300, 32);
            if (fadeActive) drawNumber((int) dragOffset, 400, 250, 40);
        } else if (state == 28) {
            drawNumber(save.getRuby(), 300, 40, 28);
            drawNumber(save.getFuel(), 600, 40, 28);
        } else if (state == 29) {
            // drawNumber drops the sign, so a negative sensitivity gets a small bar drawn before
            // its digits as a minus.
            if (save.wheelSensitivity < 0) draw(GameAssets.dotIcon, 585, 220, 16, 6);
            drawNumber(Math.abs(save.wheelSensitivity), 605, 220, 32);
        } else if (state == 30 || state == 32) {
            drawList(state == 30);
        } else if (state == 33) {
            // Eight profile figures in two columns 300 apart and rows 70 apart.
            int[] values = {levelForDistance(save.exp) + 1, save.exp, save.maxSpeed, save.travelDistance,
                    save.missionSuccess, save.accident, save.win, save.lose};
            for (int i = 0; i < values.length; i++)
                drawNumber(values[i], 200 + (i % 2) * 300, 80 + (i / 2) * 70, 32);
        }

        // Garage, market, assignment and box pages draw after the controls, over them.
        presentShop(state);

        // The screen-wide sprite is batched alone between two flushes, so only it is drawn in
        // black at alpha fadeLevel; the colour is reset to white for the batches after it.
        if (fadeLevel > 0) {
            flush();
            gl.glColor4f(0, 0, 0, fadeLevel);
            draw(GameAssets.logoDot, 400, 240, 800, 480);
            flush();
            gl.glColor4f(1, 1, 1, 1);
        }
        flush();
    }

    /**
     * Tells present whether a settings row is on; the default case is TILT, the only other action
     * present passes in.
     */
    private boolean setting(int action) {
        SaveGame save = GameActivity.gameSave;
        switch (action) {
            case SOUND:
                return !save.soundDisabled;
            case MUSIC:
                return !save.musicDisabled;
            case WHEEL_SIDE:
                return save.leftWheel;
            case DRIVER_SIDE:
                return save.rightDriver;
            default:
                return !save.accelDisabled;
        }
    }

    // the tournament list (tournamentScores, tournamentRankRoll, playerTournamentScore) or the top-race list (topRaceScores, topRaceRankRoll, playerTopRaceScore)
    private void drawList(boolean tournament) {
        // Shows eight rows 40 apart from y 80, starting at listTop and stopping at the row count;
        // an entry that is null shows only its rank.
        int count = tournament ? tournamentRows.rowCount : topRaceRows.rowCount;
        for (int row = 0; row < 8 && listTop + row < count; row++) {
            int i = listTop + row;
            float y = 80 + row * 40;
            draw(GameAssets.backgroundBar, 360, y, 600, 36);
            drawNumber(i + 1, 90, y, 28);
            if (tournament) {
                PageEntry entry = GameAssets.tournamentScores[i];
                if (entry != null) drawNumber(entry.score, 300, y, 28);
            } else {
                RangeEntry entry = GameAssets.topRaceScores[i];
                if (entry != null) drawNumber(entry.score, 300, y, 28);
            }
        }
        FrameTimer timer = tournament ? tournamentRankRoll : topRaceRankRoll;
        int rank = 0, score = 0;
        if (tournament && GameAssets.playerTournamentScore != null) {
            rank = GameAssets.playerTournamentScore.rank;
            score = GameAssets.playerTournamentScore.score;
        } else if (!tournament && GameAssets.playerTopRaceScore != null) {
            rank = GameAssets.playerTopRaceScore.rank;
            score = GameAssets.playerTopRaceScore.score;
        }
        // While the rank roll runs, its current value is shown in place of the final rank.
        if (timer.active) rank = timer.current;
        drawNumber(rank, 200, 440, 32);
        drawNumber(score, 400, 440, 32);
    }

    // ---- garage (19, 20), market (21, 22), daily assignments (25) and reward boxes (26) ----

    private void buildShopControls() {
        button(19, PREV_CAR, 220, 440, 120, 50, "PREV CAR");
        button(19, NEXT_CAR, 370, 440, 120, 50, "NEXT CAR");
        button(19, SELECT_CAR, 520, 440, 120, 50, "SELECT");
        button(19, 20, 690, 440, 140, 50, "PARTS");
        button(19, ASSEMBLE, 110, 150, 160, 46, "ASSEMBLE");
        button(19, INSURANCE, 110, 210, 160, 46, "INSURANCE");
        button(19, UPGRADE, 110, 270, 160, 46, "UPGRADE");
        button(20, MAKE_PART, 400, 440, 200, 50, "MAKE PART");
        for (int r = 0; r < 6; r++)
            button(20, EQUIP - r, 740, 90 + r * 55, 90, 44, "EQUIP " + (r + 1));
        for (int i = 0; i < 3; i++)
            button(21, OFFER - i, 150 + i * 250, 340, 200, 60, "OFFER " + (i + 1));
        button(22, BUY, 400, 380, 200, 60, "BUY");
        for (int i = 0; i < 12; i++)
            button(25, CLAIM - i, 330 + (i / 6) * 380, 90 + (i % 6) * 56, 90, 44, "CLAIM " + (i + 1));
        for (int i = 0; i < 4; i++)
            button(26, BOX - i, 130 + i * 180, 330, 150, 60, "BOX " + (i + 1));
        button(26, FREE_BOX, 400, 440, 200, 50, "FREE BOX");
    }

    private void shopTap(int action) {
        SaveGame save = GameActivity.gameSave;
        if (action == PREV_CAR) {
            // Adding 15 and taking the remainder steps back one without going negative: car 0 goes
            // to 15.
            garageCar = (garageCar + 15) % 16;
        } else if (action == NEXT_CAR) {
            garageCar = (garageCar + 1) % 16;
        } else if (action == SELECT_CAR) {
            // Only a complete car can be picked; the multiplayer garage data is refreshed with it.
            if (save.cars[garageCar].isComplete()) {
                car.selectedIndex = garageCar;
                fillPlayerGarage();
            }
        } else if (action == ASSEMBLE) {
            assemble(save.cars[garageCar]);
        } else if (action == INSURANCE) {
            buyInsurance(save.cars[garageCar]);
        } else if (action == UPGRADE) {
            upgrade(save.cars[garageCar]);
        } else if (action == MAKE_PART) {
            makePart(save.cars[garageCar]);
        } else if (action <= EQUIP && action > EQUIP - 6) {
            equipPart(EQUIP - action);
        } else if (action <= OFFER && action > OFFER - 3) {
            // Opening an offer shows it on its own page, where BUY acts on offerIndex.
            offerIndex = OFFER - action;
            setState(22);
            fadeLevel = 1.0f;
        } else if (action == BUY) {
            buyOffer(save.market.actions[offerIndex]);
        } else if (action <= CLAIM && action > CLAIM - 12) {
            claimAssignment(CLAIM - action);
        } else if (action <= BOX && action > BOX - 4) {
            tapBox(BOX - action);
        } else if (action == FREE_BOX) {
            // The free box opens once FREE_BOX_WAIT has passed; with lastFreeBoxTime 1000 it is
            // ready at curTime 15400, and opening it stamps the new time.
            if (save.curTime >= save.lastFreeBoxTime + FREE_BOX_WAIT) {
                save.lastFreeBoxTime = save.curTime;
                openBox(FREE_BOX_TYPE);
            }
        }
    }

    // the local car and garage that GameActivity.sendPlayerState sends, as RaceWorld reads them back
    // (opponent.segment = score, like player.segment = totalScore; timers = levels, like parts[j][0]):
    // score 0 is a car not owned
    void fillPlayerGarage() {
        car.player.carId = car.selectedIndex;
        for (int i = 0; i < 16; i++) {
            CarRecord record = GameActivity.gameSave.cars[i];
            // Incomplete cars send a score of 0.
            car.player.garage[i].score = record.isComplete() ? record.totalScore() : 0;
            // Column 0 of each part row, the fitted part, is what is sent as the row's level.
            for (int j = 0; j < 6; j++) car.player.garage[i].levels[j] = record.parts[j][0];
        }
    }

    // Column 0 of a part row is the fitted part, the others hold spare ones (TrafficAction.advance keeps a
    // part off a row whose last place is taken). The next spare is fitted and the fitted one goes last.
    private void equipPart(int row) {
        int[] parts = GameActivity.gameSave.cars[garageCar].parts[row];
        // With parts {5, 7, 9, 0, ...} count is 3, and the row becomes {7, 9, 5, ...}; with fewer
        // than two parts there is nothing to switch.
        int count = freePlace(parts);
        if (count < 2) return;
        int fitted = parts[0];
        for (int k = 0; k < count - 1; k++) parts[k] = parts[k + 1];
        parts[count - 1] = fitted;
        GameActivity.gameSave.countEquip++;
        finished = true;
    }

    // a car not owned (stage 0) with a part in each row is owned and complete, as car 0 starts (SaveGame.reset)
    private void assemble(CarRecord record) {
        if (record.stage > 0) return;
        // Every row must have a fitted part (column 0 above 0).
        for (int r = 0; r < 6; r++) if (record.parts[r][0] == 0) return;
        record.stage = 1;
        record.insurance = FULL_COVER;
        GameActivity.gameSave.countAssemble++;
        finished = true;
    }

    // an owned car's cover bought back up to full, a gold for each point missing
    private void buyInsurance(CarRecord record) {
        SaveGame save = GameActivity.gameSave;
        int price = FULL_COVER - record.insurance;
        // Nothing happens for a car not owned, a full cover, or too little gold; a car at 42000
        // pays 8000 gold.
        if (record.stage == 0 || price <= 0 || save.getGold() < price) return;
        save.addGold(-price);
        record.insurance = FULL_COVER;
        save.countInsurance++;
        finished = true;
    }

    // an owned car's next stage, up to 11, for specs[car].baseCoupons + stage of its stage coupons (the count at which
    // TrafficAction.advance stops giving them at stage 10)
    private void upgrade(CarRecord record) {
        int price = VehicleTable.specs[garageCar].baseCoupons + record.stage;
        // With baseCoupons 5 at stage 3 the price is 8 coupons; stage 0 (not owned) and stage 11
        // are refused.
        if (record.stage == 0 || record.stage >= 11 || record.couponStage < price) return;
        record.couponStage -= price;
        record.stage++;
        GameActivity.gameSave.countUpgrade++;
        finished = true;
    }

    // a part coupon of the shown car for a part of it, picked as TrafficAction picks one (a pick for the next car
    // is drawn again); the coupon stays when the picked row has no free place
    private void makePart(CarRecord record) {
        if (record.couponParts < 1) return;
        TrafficAction part = new TrafficAction();
        // decide is called until its pick is for the shown car.
        do part.decide(2, garageCar); while (part.slot != garageCar);
        // The coupon is spent only after grant has placed the part.
        if (!grant(part)) return;
        record.couponParts--;
        GameActivity.gameSave.countManufacture++;
    }

    // the first free place of a part row (9 when it is full), which is also the number of parts in it
    private static int freePlace(int[] parts) {
        // Parts are positive values and 0 marks a free place, so counting the leading positives
        // finds both the first free place and the count.
        int k = 0;
        while (k < 9 && parts[k] > 0) k++;
        return k;
    }

    /**
     * The one place a reward or a bought good lands in the save, by its state as TrafficAction.decide
     * picks it: 0 fuel, 1 gold, 2 stage coupons and 3 part coupons for car slot, 4 rubies, 5 top-race
     * tickets, each quantity of them; 6 the part value for car slot, row part, in the row's first
     * free place. False when the part finds none.
     */
    boolean grant(TrafficAction reward) {
        // Cases 2, 3 and 6 use reward.slot as a car index into save.cars.
        SaveGame save = GameActivity.gameSave;
        switch (reward.state) {
            case 0:
                save.addFuel(reward.quantity);
                break;
            case 1:
                save.addGold(reward.quantity);
                break;
            case 2:
                save.cars[reward.slot].couponStage += reward.quantity;
                break;
            case 3:
                save.cars[reward.slot].couponParts += reward.quantity;
                break;
            case 4:
                save.addRuby(reward.quantity);
                break;
            case 5:
                save.ticketTopRace += reward.quantity;
                break;
            case 6:
                int[] parts = save.cars[reward.slot].parts[reward.part];
                int k = freePlace(parts);
                // A full row refuses the part and records nothing, so the caller can keep what it
                // would have spent.
                if (k == 9) return false;
                parts[k] = reward.ability;
                break;
            default:
                return false;
        }
        // The granted good is copied for the assignment and box pages to show.
        lastReward.copyFrom(reward);
        rewardShown = true;
        finished = true;
        return true;
    }

    // An offer's price is gold when positive, rubies when negative. A sold offer keeps
    // quantity 0 until the market renews.
    private void buyOffer(TrafficAction offer) {
        SaveGame save = GameActivity.gameSave;
        // A sold offer (quantity 0) cannot be bought again.
        if (offer.quantity == 0) return;
        // A price of -20 needs 20 rubies; adding the negative price below takes those 20 away.
        if (offer.price > 0 ? save.getGold() < offer.price : save.getRuby() < -offer.price) return;
        // The good is granted before payment, so an offer that cannot be placed costs nothing.
        if (!grant(offer)) return;
        if (offer.price > 0) save.addGold(-offer.price);
        else save.addRuby(offer.price);
        offer.quantity = 0;
        countAssignment(8, 1);
        finished = true;
    }

    /**
     * Counts amount toward daily assignment index, up to its target: 0 metres driven (20000),
     * 1 races finished (15), 2 seconds driven (900), 3 races won (5), 4 coins collected (100),
     * 5 multiplayer wins (2), 6 multiplayer matches (5), 7 boxes opened (5), 8 market goods bought (1),
     * 9 hearts picked up (20), 10 barrels picked up (50), 11 stages cleared with three stars (10).
     * Nothing counts once it is claimed.
     */
    void countAssignment(int index, int amount) {
        RunState task = GameActivity.gameSave.assignments.timers[index];
        // A claimed task or a reached target stops counting.
        if (task.received || task.count >= task.target) return;
        // Counts up to the target and no further: with target 20000 and 19500 done, 1200 more
        // metres stop at 20000.
        task.count = Math.min(task.target, task.count + amount);
        finished = true;
    }

    // a reached assignment pays its reward once: reward gold, or rubies when negative (as market prices)
    private void claimAssignment(int index) {
        RunState task = GameActivity.gameSave.assignments.timers[index];
        if (task.received || task.count < task.target) return;
        TrafficAction reward = new TrafficAction();
        // A reward of -30 becomes 30 rubies (state 4), one of 500 becomes 500 gold (state 1).
        reward.state = task.reward > 0 ? 1 : 4;
        reward.quantity = Math.abs(task.reward);
        grant(reward);
        task.received = true;
        finished = true;
    }

    // a reserved box starts unlocking (one at a time); a ready one opens
    private void tapBox(int index) {
        SaveGame save = GameActivity.gameSave;
        ReaderState box = save.multiplayer.slots[index];
        // State 1 is a reserved box, 2 unlocking (its countdown is drawn), 3 ready to open.
        if (box.state == 1) {
            // activate reports whether unlocking started.
            if (save.multiplayer.activate(index, save.curTime)) finished = true;
        } else if (box.state == 3) {
            int type = box.type;
            // The slot is cleared before the reward is made, so it is free whatever the box holds.
            box.reset();
            openBox(type);
        }
    }

    private void openBox(int type) {
        TrafficAction reward = new TrafficAction();
        // start fills the reward with what a box of this type holds; grant's result is not
        // checked.
        reward.start(type);
        grant(reward);
        countAssignment(7, 1);
        finished = true;
    }

    private void drawGaragePreview(GL10 gl) {
        flush();
        // The garage shows the car driving; the parts page shows it turning on the spot.
        if (currentState == 19) renderer.drawChasingCar(garageCar, animTime * 20.0f, 15.0f);
        else renderer.drawSpinningCar(garageCar, animTime * 30.0f, false);
        setup2D(gl);
    }

    private void presentShop(int state) {
        SaveGame save = GameActivity.gameSave;
        if (state == 19) {
            CarRecord record = save.cars[garageCar];
            int total = record.totalScore();
            draw(GameAssets.garagePanels[0], 660, 200, 230, 340);
            // Thirteen figures of the shown car in one column, 26 apart from y 60.
            int[] values = {garageCar + 1, record.stage, record.scores[0], record.scores[1], record.scores[2], total,
                    record.damagePenalty(), record.damage[0], record.damage[1], record.damage[2], record.insurance,
                    record.couponStage, record.couponParts};
            for (int i = 0; i < values.length; i++) drawNumber(values[i], 580, 60 + i * 26, 20);
            // A check marks the selected car, a circle one that is not complete.
            if (garageCar == car.selectedIndex) draw(GameAssets.checkIcon, 60, 60, 40, 40);
            else if (!record.isComplete()) draw(GameAssets.circleIcon, 60, 60, 40, 40);
        } else if (state == 20) {
            CarRecord record = save.cars[garageCar];
            // Scores are worked out again each frame before partScore reads them.
            record.computeScores();
            for (int r = 0; r < 6; r++) {
                float y = 90 + r * 55;
                draw(GameAssets.itemRow[r], 30, y, 44, 44);
                // All nine places of each part row are drawn, 0 for a free place.
                for (int k = 0; k < 9; k++) drawNumber(record.parts[r][k], 60 + k * 66, y, 16);
                drawNumber(record.partScore(r / 2, r, 0), 656, y, 16);
            }
        } else if (state == 21) {
            for (int i = 0; i < 3; i++) drawOffer(save.market.actions[i], 150 + i * 250, 200, 120);
        } else if (state == 22) {
            drawOffer(save.market.actions[offerIndex], 400, 180, 180);
            drawNumber(save.getGold(), 430, 25, 24);
            drawNumber(save.getRuby(), 570, 25, 24);
        } else if (state == 25) {
            for (int i = 0; i < 12; i++) {
                RunState task = save.assignments.timers[i];
                float x = 40 + (i / 6) * 380, y = 90 + (i % 6) * 56;
                if (task.received) draw(GameAssets.checkIcon, x - 20, y, 24, 24);
                drawNumber(task.count, x, y, 20);
                drawNumber(task.target, x + 85, y, 20);
                drawNumber(Math.abs(task.reward), x + 170, y, 20);
            }
            if (rewardShown) drawReward(lastReward, 400, 420, 60);
        } else if (state == 26) {
            for (int i = 0; i < 4; i++) {
                ReaderState box = save.multiplayer.slots[i];
                float x = 130 + i * 180;
                // Only box types 0 to 2 have a picture; an empty slot (state 0) shows none.
                if (box.state > 0 && box.type >= 0 && box.type < 3)
                    draw(GameAssets.boxSlots[box.type], x, 200, 150, 150);
                if (box.state == 2)
                    drawNumber((int) (box.startTime + save.multiplayer.durations[box.type] - save.curTime), x - 50, 290, 22);
                if (box.state == 3) draw(GameAssets.checkIcon, x, 110, 40, 40);
            }
            // A countdown in seconds until the free box is ready, a check once it is.
            long wait = save.lastFreeBoxTime + FREE_BOX_WAIT - save.curTime;
            if (wait > 0) drawNumber((int) wait, 520, 440, 22);
            else draw(GameAssets.checkIcon, 530, 440, 40, 40);
            if (rewardShown) drawReward(lastReward, 400, 60, 60);
        }
    }

    // an offer: its good and, under it, its price with the gold or ruby icon; sold ones are ticked
    private void drawOffer(TrafficAction offer, float x, float y, float size) {
        drawReward(offer, x, y, size);
        draw(offer.price > 0 ? GameAssets.coinBig : GameAssets.miscIcons[4], x - size / 2, y + size * 0.9f, 30, 30);
        drawNumber(Math.abs(offer.price), x - size / 2 + 20, y + size * 0.9f, 24);
        if (offer.quantity == 0) draw(GameAssets.checkIcon, x + size / 2, y - size / 2, 40, 40);
    }

    // a good's icon and its number: the part value, the car for coupons, else the quantity
    private void drawReward(TrafficAction reward, float x, float y, float size) {
        if (reward.state == 6) draw(GameAssets.itemRow[reward.part], x, y, size, size);
        else if (reward.state == 1) draw(GameAssets.coinBig, x, y, size, size);
        else if (reward.state >= 0 && reward.state < 6) draw(GameAssets.miscIcons[reward.state], x, y, size, size);
        // For coupons the car number is shown 1-based: a stage coupon for slot 4 shows 5.
        int number = reward.state == 6 ? reward.ability : reward.state == 2 || reward.state == 3 ? reward.slot + 1 : reward.quantity;
        drawNumber(number, x - size / 2, y + size * 0.6f, size / 4);
    }

    // ---- races: every RaceWorld mode started from its screen, driven in 2 and 4, and its result ----

    // race actions, taken by raceTap before any other
    static final int RACE_START = -500;
    static final int RACE_PAUSE = -501;
    static final int RACE_RESUME = -502;
    static final int RACE_QUIT = -503;
    static final int RACE_VIEW = -504;
    static final int RACE_GEAR = -505;
    static final int BLINK_LEFT = -506;
    static final int BLINK_RIGHT = -507;
    static final int IGNITION = -508;
    static final int RESULT_OK = -509;
    static final int LIST_PREVIOUS = -510;
    static final int LIST_NEXT = -511;
    static final int LIST_OPEN = -512;

    // how a race ended (Session.phase)
    static final int END_FINISH = 1, END_CRASH = 2, END_RULE = 3, END_TIME = 4, END_FUEL = 5, END_QUIT = 6;
    // the result lines (Session.addEvent types): a value and the gold it pays
    static final int LINE_STARS = 0, LINE_COINS = 1, LINE_DISTANCE = 2, LINE_TIME = 3, LINE_RECORD = 4,
            LINE_PASSENGERS = 5, LINE_FARE = 6, LINE_POSITION = 7, LINE_DAMAGE = 8, LINE_RATING = 9;

    /**
     * Chapter c holds career levels 10c to 10c + 9.
     */
    static final int CHAPTER_SIZE = 10;
    // RaceWorld's one speed limit (the bus, category 18, in its units, metres a second); the speed camera
    // and the school zone are held to it too
    static final float SPEED_LIMIT = 25.0f;
    /**
     * Gold paid per coin, per star and per rival passed.
     */
    static final int COIN_GOLD = 10, STAR_GOLD = 100, RIVAL_GOLD = 50;
    // the start, crash and finish shots, and a round's result before it is reported over
    static final float SHOT_SECONDS = 3.0f;
    // stopped this long on a bus stop (category 20) the passengers are served
    static final float STOP_SECONDS = 2.0f;

    /**
     * The tally of the race under way, reset by beginRace and filled by the end of the race.
     */
    final Session session = new Session();
    // raceCursor: the chapter (9), the stage of the chapter (10), the car (12) or the car's stage (13) picked
    int raceCursor, raceChapter, raceReturnState = 8, raceView = 1, ratingChange, barrelCount, driftShown, rivalsShown;
    /**
     * skidding keeps the last frame's car.skidding so the skid sound plays only when a skid
     * starts.
     */
    boolean raceLevelUp, roundReported, skidding;

    /**
     * Returns true when the action is a race action, and false so tap goes on otherwise; the
     * page-changing actions fall through to the fade at the end.
     */
    private boolean raceTap(int action) {
        SaveGame save = GameActivity.gameSave;
        if (action == LIST_PREVIOUS || action == LIST_NEXT) {
            int next = nextOpen(action == LIST_NEXT ? 1 : -1);
            // The cursor stays where it is when no open entry lies that way.
            if (next >= 0) raceCursor = next;
            return true;
        } else if (action == LIST_OPEN) {
            if (currentState == 9) {
                raceChapter = raceCursor;
                setState(10);
            } else if (currentState == 10) {
                // Chapter 2 with cursor 4 opens career level 24.
                car.level = raceChapter * CHAPTER_SIZE + raceCursor;
                setState(11);
            } else if (currentState == 12) {
                car.selectedIndex = raceCursor;
                setState(13);
            } else {
                car.level = raceCursor;
                setState(14);
            }
        } else if (action == RACE_START) {
            startSinglePlayer();
        } else if (action == RACE_PAUSE) {
            session.paused = car.isPaused = true;
            setState(7);
        } else if (action == RACE_RESUME) {
            session.paused = car.isPaused = false;
            setState(4);
        } else if (action == RACE_QUIT) {
            session.paused = car.isPaused = false;
            endSinglePlayer(false, END_QUIT);
        } else if (action == RESULT_OK) {
            // OK on the result page shows the level-up page first when the race raised the level;
            // OK there (the same control, moved) goes to raceReturnState.
            setState(currentState == 23 && raceLevelUp ? 24 : raceReturnState);
            if (currentState == 24) GameAssets.playSound(GameAssets.levelUpSound);
        } else {
            if (action == RACE_VIEW) {
                raceView = (raceView + 1) % 3;
            } else if (action == RACE_GEAR) {
                // drive, reverse, park in turn, once the engine runs (category 23 starts with it off)
                if (car.engineOn) {
                    // Cycles drive (3), reverse (1), park (0), back to drive.
                    car.player.gear = car.player.gear == 3 ? 1 : car.player.gear == 1 ? 0 : 3;
                    GameAssets.playSound(GameAssets.gearSound);
                }
            } else if (action == BLINK_LEFT || action == BLINK_RIGHT) {
                int side = action == BLINK_LEFT ? -1 : 1;
                // The same side again turns the blinker off; the other side switches to it.
                car.player.blinker = car.player.blinker == side ? 0 : side;
                if (car.player.blinker != 0) GameAssets.playSound(GameAssets.blinkerSound);
                else if (GameAssets.blinkerSound != null) GameAssets.blinkerSound.pause();
            } else if (action == IGNITION) {
                // category 23's start: the seatbelt, then the engine, and the race is on
                car.ignitionStep++;
                // The first tap buckles up, the second starts the engine; raceShown hides the
                // button after that.
                if (car.ignitionStep == 2) car.engineOn = true;
                if (!save.soundDisabled)
                    GameAssets.playMusic(car.ignitionStep == 1 ? GameAssets.seatbeltSound : GameAssets.startSound);
            } else {
                return false;
            }
            return true;
        }
        fadeLevel = 1.0f;
        return true;
    }

    // the list of the page: career chapters (9), a chapter's stages (10), cars (12), the car's stages (13)
    private int listSize() {
        int stages = EventData.stages.length;
        // Rounded up, so 45 stages make 5 chapters and the last one holds 5.
        if (currentState == 9) return (stages + CHAPTER_SIZE - 1) / CHAPTER_SIZE;
        if (currentState == 10) return Math.min(CHAPTER_SIZE, stages - raceChapter * CHAPTER_SIZE);
        if (currentState == 12) return 16;
        return EventData.carStages[car.selectedIndex].length;
    }

    // a career stage opens when the one before it has a star, a chapter with its first stage; a car races
    // when it is complete, and its stages open one by one (stage counts the open ones)
    private boolean listOpen(int index) {
        SaveGame save = GameActivity.gameSave;
        if (currentState == 12) return save.cars[index].isComplete();
        if (currentState == 13) return index < save.cars[car.selectedIndex].stage;
        int level = currentState == 9 ? index * CHAPTER_SIZE : raceChapter * CHAPTER_SIZE + index;
        // Level 0 is always open; any other needs a star on the level before it.
        return level == 0 || save.careerStars[level - 1] > 0;
    }

    // the next open entry of the list from the cursor, one way (1) or the other (-1); -1 when there is none
    private int nextOpen(int direction) {
        // Locked entries are passed over: on the car list with the cursor at 2, car 3 incomplete
        // and car 4 complete, NEXT goes to 4.
        for (int i = raceCursor + direction; i >= 0 && i < listSize(); i += direction)
            if (listOpen(i)) return i;
        return -1;
    }

    private boolean raceShown(int action) {
        // The arrows are hidden when no open entry lies that way.
        if (action == LIST_PREVIOUS || action == LIST_NEXT) return nextOpen(action == LIST_NEXT ? 1 : -1) >= 0;
        if (action == IGNITION) return car.levelInfo.category == 23 && car.ignitionStep < 2;
        return true;
    }

    // one set of race controls serves several pages: it moves to the page entered; the list starts at the
    // chapter or car picked last, or at the last open stage
    private void enterRaceState(int state) {
        // Lists are 9, 10, 12 and 13; start pages are the two briefings and the top race, taxi and
        // championship pages.
        boolean list = state == 9 || state == 10 || state == 12 || state == 13;
        boolean start = state == 11 || state == 14 || state == 15 || state == 17 || state == 18;
        for (int i = 0; i < controlCount; i++) {
            int action = controlAction[i];
            // These controls are built once, for states 9, 11, 2 and 23, and move to whichever of
            // their pages is entered, so a page always has them while its former page loses them
            // until entered again.
            if (list && (action == LIST_PREVIOUS || action == LIST_NEXT || action == LIST_OPEN)
                    || start && action == RACE_START
                    || (state == 2 || state == 4) && (action == RACE_VIEW || action == RACE_GEAR || action == BLINK_LEFT
                    || action == BLINK_RIGHT || action == IGNITION)
                    || (state == 23 || state == 24) && action == RESULT_OK)
                controlState[i] = state;
        }
        if (list) {
            // The chapter list and car list start on the last pick; stage lists start at 0 and
            // move up.
            raceCursor = state == 9 ? raceChapter : state == 12 ? car.selectedIndex : 0;
            if (state == 10 || state == 13)
                while (raceCursor + 1 < listSize() && listOpen(raceCursor + 1)) raceCursor++;
        }
    }

    private void buildRaceControls() {
        // Each of these is built for one page only; enterRaceState moves it to the others that use
        // it.
        button(9, LIST_PREVIOUS, 160, 300, 160, 60, "PREVIOUS");
        button(9, LIST_NEXT, 640, 300, 160, 60, "NEXT");
        button(9, LIST_OPEN, 400, 380, 240, 70, "OPEN");
        button(11, RACE_START, 400, 380, 240, 70, "START");
        button(2, RACE_VIEW, 660, 40, 100, 50, "VIEW");
        button(2, BLINK_LEFT, 300, 40, 90, 50, "LEFT");
        button(2, BLINK_RIGHT, 500, 40, 90, 50, "RIGHT");
        button(2, RACE_GEAR, 330, 360, 60, 60, "GEAR");
        button(2, IGNITION, 400, 200, 200, 60, "IGNITION");
        button(4, RACE_PAUSE, 760, 40, 70, 50, "PAUSE");
        button(7, RACE_RESUME, 300, 300, 180, 70, "RESUME");
        button(7, RACE_QUIT, 500, 300, 180, 70, "QUIT");
        button(23, RESULT_OK, 400, 430, 200, 60, "OK");
    }

    // START on a stage's briefing (11, 14) or on the top race, taxi and championship pages (15, 17, 18):
    // the selected car, one fuel (a top race takes a ticket first, when there is one)
    private void startSinglePlayer() {
        SaveGame save = GameActivity.gameSave;
        int state = currentState;
        // An incomplete car gets the error sound and spends no fuel.
        if (!save.cars[car.selectedIndex].isComplete()) {
            GameAssets.playSound(GameAssets.errorSound);
            return;
        }
        // Briefings give career (0) or car stage (1); pages 15, 17 and 18 give top race (2), taxi
        // (4) and championship (5).
        int mode = state == 11 ? 0 : state == 14 ? 1 : state == 15 ? 2 : state == 17 ? 4 : 5;
        boolean ticket = mode == 2 && save.ticketTopRace > 0;
        // Without a ticket or fuel the shop page opens in place of the race.
        if (!ticket && save.getFuel() < 1) {
            setState(28);
            return;
        }
        if (ticket) save.ticketTopRace--;
        else save.addFuel(-1);
        // A briefing returns to its stage list after the race; the other pages return to
        // themselves.
        raceReturnState = state == 11 ? 10 : state == 14 ? 13 : state;
        car.multiplayer = false;
        car.gameMode = mode;
        car.resetRace();
        beginRace();
        finished = true;
        // The start shot (3) runs first; updateRace moves it to 4 after SHOT_SECONDS.
        setState(3);
    }

    // after RaceWorld.resetRace, for both kinds of race
    private void beginRace() {
        session.reset();
        pendingAction = 0;
        roundReported = false;
        raceLevelUp = false;
        skidding = false;
        // These are the counts driveRace compares against to push only new amounts to the HUD.
        ratingChange = barrelCount = driftShown = rivalsShown = 0;
        for (int i = 0; i < controlCount; i++)
            if (controlAction[i] == WHEEL) touchSet.slot(i).rotation = 0;
        // The looping rain and siren sounds go with the level; stopRaceSounds pauses them at the
        // end.
        if (car.levelInfo.category == 11 || car.levelInfo.slot == 11) GameAssets.playSound(GameAssets.rainSound);
        if (car.levelInfo.category == 25) GameAssets.playSound(GameAssets.sirenSound);
    }

    private void updateRace(float deltaTime) {
        int state = currentState;
        // an opponent's report only ends a race that is still running
        if (state != 2) pendingAction = 0;
        if (state == 2 || state == 4) {
            driveRace(deltaTime);
        } else if (state == 3 && stateTime > SHOT_SECONDS) {
            setState(4);
        } else if (state == 5 && stateTime > SHOT_SECONDS) {
            setState(23);
        } else if (state == 6) {
            // On the finish shot the car keeps moving without pedals or steering.
            car.update(deltaTime, 6, false, true, 0.0f);
            if (stateTime > SHOT_SECONDS) setState(23);
        } else if (state == 31 && stateTime > SHOT_SECONDS && !roundReported) {
            // the round is over once its result has been shown; GameActivity sends it with the new rating
            roundReported = true;
            // With a courseType set, phase 3 tells GameActivity the result has been shown.
            if (courseType != 0) phase = 3;
        }
    }

    // one frame of driving (2 multiplayer, 4 single player): the pedals, the wheel or tilt, then the checks
    private void driveRace(float deltaTime) {
        int state = currentState;
        SaveGame save = GameActivity.gameSave;
        if (state == 2 && pendingAction != 0) {
            // the opponent has ended the race: 1 it won, 2 it lost
            endMatch(pendingAction == 2, 0);
            return;
        }
        boolean accel = false, brake = false;
        float wheel = 0.0f;
        for (int i = 0; i < controlCount; i++) {
            if (controlState[i] != state) continue;
            // A pedal counts as pressed while its slot is held.
            if (controlAction[i] == ACCEL) accel = touchSet.slot(i).engaged;
            if (controlAction[i] == BRAKE) brake = touchSet.slot(i).engaged;
            if (controlAction[i] == WHEEL) {
                // a wheel let go turns back to the centre
                float rotation = touchSet.slot(i).rotation;
                if (!touchSet.slot(i).engaged)
                    touchSet.slot(i).rotation = rotation > 0 ? Math.max(0, rotation - 720 * deltaTime) : Math.min(0, rotation + 720 * deltaTime);
                wheel = touchSet.slot(i).rotation;
            }
        }
        // turning the wheel clockwise (or tilting the device so) steers right, as a positive steer turns RaceWorld's car
        float sensitivity = 1.0f + save.wheelSensitivity * 0.2f;
        // A wheel at 270 degrees with sensitivity 0 steers 0.5; at sensitivity +4 the factor is
        // 1.8 and the steer 0.9. A tilt reading of 5 adds 0.15 before the factor, and the sum is
        // kept between -1 and 1.
        float steer = wheel / 540.0f * sensitivity;
        if (sensorOn) steer += tilt * 0.03f * sensitivity;
        steer = Math.max(-1.0f, Math.min(1.0f, steer));

        float before = car.raceTime;
        // The node before the update, so ruleBroken can tell what was crossed this frame.
        int node = car.player.state;
        car.update(deltaTime, state, accel, brake, steer);
        car.player.speed = car.speed;
        // Fires when raceTime passes 5, 6 and 7 seconds: two count beeps, then at 7 the start
        // sound, the engine and session.started.
        if (before < 7.0f && (int) car.raceTime > (int) before && car.raceTime > 4.0f) {
            GameAssets.playSound(car.raceTime >= 7.0f ? GameAssets.count4Sound : GameAssets.count1Sound);
            if (car.raceTime >= 7.0f) {
                session.started = true;
                GameAssets.playSound(GameAssets.engineSound, 0.6f);
            }
        }
        if (car.skidding && !skidding) GameAssets.playSound(GameAssets.driftLowSound);
        skidding = car.skidding;

        // The crash is checked before the finish, so a crash on the finishing frame ends as a
        // crash.
        if (car.isCrashed()) {
            endRace(END_CRASH);
            return;
        }
        if (car.reachedFinish()) {
            endRace(END_FINISH);
            return;
        }
        if (car.collectCoin()) {
            // Pop-up types: 0 coin, 1 barrel, 2 drift metres, 3 heart, 4 taxi pickup, 5 rivals
            // passed.
            car.hud.push(0, 1);
            GameAssets.playSound(GameAssets.coinSound);
        }
        if (car.collectBarrel()) {
            barrelCount++;
            car.hud.push(1, 1);
            GameAssets.playSound(GameAssets.refuelSound);
        }
        if (car.collectHeart()) {
            car.hud.push(3, 1);
            GameAssets.playSound(GameAssets.signalSound);
        }
        if (car.gameMode == 4 && car.updatePickups()) {
            car.hud.push(4, 1);
            GameAssets.playSound(GameAssets.cashSound);
        }
        if ((int) car.driftDistance > driftShown) {
            // Only whole metres not yet shown are pushed: with driftDistance 12.7 and 10 shown, 2
            // is pushed and 12 kept.
            car.hud.push(2, (int) car.driftDistance - driftShown);
            driftShown = (int) car.driftDistance;
        }
        if (car.rivalsPassed > rivalsShown) car.hud.push(5, car.rivalsPassed - rivalsShown);
        // Kept at the race's count even when no pop-up was pushed.
        rivalsShown = car.rivalsPassed;
        if (car.hud.advance(deltaTime)) GameAssets.playSound(GameAssets.starSound);
        // category 20: stopped on a bus stop long enough, the next stop is set (after the second, none)
        if (car.levelInfo.category == 20 && car.stage < 2 && car.stopTime > STOP_SECONDS) {
            car.stage++;
            car.updateBusStop();
            car.stopTime = 0.0f;
            GameAssets.playSound(GameAssets.dingDongSound);
        }

        // One end per frame, tested in the order rule, time, fuel.
        if (ruleBroken(node)) {
            // With a time limit of 90 the race ends once raceTime passes 97, the limit plus the
            // seven-second start.
            endRace(END_RULE);
        } else if (state == 4 && car.raceTime - 7.0f > car.levelInfo.points) {
            // levelInfo.points is the time limit in seconds (a multiplayer plan has none)
            endRace(END_TIME);
        } else if ((car.levelInfo.category == 8 || car.levelInfo.slot == 8) && car.raceTime > 7.0f
                && car.fuel < 0.0f && car.speed < 0.5f) {
            endRace(END_FUEL);
        }
    }

    // the rules RaceWorld lays out and leaves to the screen; node is the player's node before this frame
    private boolean ruleBroken(int node) {
        int now = car.player.state;
        int category = car.levelInfo.category;
        // The camera's sound plays each time its node is crossed; the race ends only when the
        // speed is then above the limit.
        if ((category == 17 || car.levelInfo.slot == 17) && node < car.speedCameraIndex && now >= car.speedCameraIndex) {
            GameAssets.playSound(GameAssets.speedCameraSound);
            if (car.speed > SPEED_LIMIT) return true;
        }
        // Nodes 30 to 38 are the zone held to the limit in category 22.
        if (category == 22 && now >= 30 && now <= 38 && car.speed > SPEED_LIMIT) return true;
        // the lights at nodes 60 and 80 show lightPhase + 17: model 18 is red.obj
        if (category == 24 && car.lightPhase == 1 && (node < 60 && now >= 60 || node < 80 && now >= 80)) return true;
        // In category 18 RaceWorld's own speeding flag ends the race.
        return category == 18 && car.speeding;
    }

    // a taxi run is done, not failed, when its time or fuel runs out
    private void endRace(int reason) {
        if (reason == END_CRASH) {
            car.player.crashed = true;
            GameAssets.playSound(GameAssets.accidentSound);
            if (!GameActivity.gameSave.soundDisabled) GameAssets.playMusic(GameAssets.crashSound);
        }
        // In multiplayer only the finish wins, reported as 1; every other end is a loss, reported
        // as 2.
        if (currentState == 2) endMatch(reason == END_FINISH, reason == END_FINISH ? 1 : 2);
        else endSinglePlayer(reason == END_FINISH || car.gameMode == 4 && (reason == END_TIME || reason == END_FUEL), reason);
    }

    private void stopRaceSounds() {
        if (GameAssets.engineSound != null) GameAssets.engineSound.pause();
        if (GameAssets.driftLowSound != null) GameAssets.driftLowSound.pause();
        if (GameAssets.blinkerSound != null) GameAssets.blinkerSound.pause();
        if (GameAssets.rainSound != null) GameAssets.rainSound.pause();
        if (GameAssets.sirenSound != null) GameAssets.sirenSound.pause();
    }

    // what every race adds: top speed (km/h), metres, seconds, drift and, by the distance, experience
    private void bookDriving(SaveGame save) {
        int metres = (int) car.totalDistance;
        // The seven seconds before the start are not counted.
        int seconds = (int) Math.max(0.0f, car.raceTime - 7.0f);
        // The top speed is kept in km/h: 25 m/s makes 90.
        save.maxSpeed = Math.max(save.maxSpeed, (int) (car.maxSpeedReached * 3.6f));
        save.travelDistance += metres;
        save.travelSecond += seconds;
        save.driftDistance += (int) car.driftDistance;
        // Ten metres earn one experience point: 3500 metres give 350.
        save.exp += metres / 10;
        session.addEvent(LINE_DISTANCE, metres, 0);
        countAssignment(0, metres);
        countAssignment(2, seconds);
    }

    // a single-player race's end: its tally (Session) booked into the save, then the crash or finish shot
    private void endSinglePlayer(boolean won, int reason) {
        SaveGame save = GameActivity.gameSave;
        CarRecord record = save.cars[car.selectedIndex];
        stopRaceSounds();
        // Both the session and the race model are marked over and won or lost.
        session.over = car.isOver = true;
        session.won = car.isWon = won;
        session.endReason = reason;
        // Each coin pays COIN_GOLD: 12 coins make 120 gold.
        session.addEvent(LINE_COINS, car.coinCount, car.coinCount * COIN_GOLD);
        if (reason == END_CRASH) {
            save.accident++;
            // the selected car's damage (not a bus's or a fire truck's), what its insurance does not cover
            if (car.player.carType == car.selectedIndex) {
                // A crash at 20 m/s does 200 damage; with 150 cover left, the cover drops to 0 and
                // each of the three damage values grows by 50.
                int damage = (int) (car.speed * 10.0f);
                int covered = Math.min(record.insurance, damage);
                record.insurance -= covered;
                for (int j = 0; j < 3; j++) record.damage[j] += damage - covered;
                session.addEvent(LINE_DAMAGE, damage, 0);
            }
        }
        if (won) save.missionSuccess++;
        if (car.gameMode == 0 || car.gameMode == 1) {
            if (won) {
                // a star for the stage, one more for each of no penalty and no corner taken too fast
                int stars = 1 + (car.penaltyCount == 0 ? 1 : 0) + (car.crashCount == 0 ? 1 : 0);
                session.stars = stars;
                session.addEvent(LINE_STARS, stars, stars * STAR_GOLD);
                if (stars == 3) countAssignment(11, 1);
                // Career stars only ever rise.
                if (car.gameMode == 0 && stars > save.careerStars[car.level]) save.careerStars[car.level] = (byte) stars;
                // a car's stages open one by one: stage counts the open ones
                if (car.gameMode == 1 && car.level == record.stage - 1 && record.stage < EventData.carStages[car.selectedIndex].length)
                    record.stage++;
            }
        } else if (car.gameMode == 2) {
            if (won) {
                // The time in hundredths of a second: raceTime 72.35 gives 6535.
                int time = (int) ((car.raceTime - 7.0f) * 100.0f);
                save.countTopRace++;
                session.addEvent(LINE_TIME, time, 0);
                // A record of 0 means none yet, so the first finish sets it.
                if (record.record == 0 || time < record.record) {
                    record.record = time;
                    System.arraycopy(car.sectorTimes, 0, record.records, 0, 16);
                    session.addEvent(LINE_RECORD, time, 0);
                }
                // topRaceTag and lapTimeCentis are the requests for GameActivity to report this
                // time.
                topRaceTag = car.selectedIndex + "-" + record.totalScore();
                lapTimeCentis = time;
            }
        } else if (car.gameMode == 4) {
            // a fare is 300 and 20 a node (totalFare); taxiDistance is 10 a node carried
            save.taxiPassenger += car.passengerCount;
            save.taxiFare += car.totalFare;
            save.taxiDistance += car.taxiDistance;
            session.addEvent(LINE_PASSENGERS, car.passengerCount, 0);
            session.addEvent(LINE_FARE, car.totalFare, car.totalFare);
        } else if (car.gameMode == 5) {
            save.championTry++;
            if (won) {
                // Twenty cars in all: 17 rivals passed means third place and 850 gold.
                int position = 20 - car.rivalsPassed;
                save.championComplete++;
                if (save.championBest == 0 || position < save.championBest) save.championBest = position;
                session.addEvent(LINE_POSITION, position, car.rivalsPassed * RIVAL_GOLD);
            }
        }
        // All the gold the lines above earned is added in one step.
        save.addGold(session.goldSum);
        bookDriving(save);
        if (reason != END_QUIT) countAssignment(1, 1);
        if (won) countAssignment(3, 1);
        countAssignment(4, car.coinCount);
        countAssignment(9, car.heartCount);
        countAssignment(10, barrelCount);
        // Compared with the experience at the start of the race, so more than one level still
        // shows one level-up page.
        raceLevelUp = levelForDistance(save.exp) > levelForDistance(session.startExp);
        if (!save.soundDisabled) GameAssets.playMusic(won ? GameAssets.clapSound : GameAssets.loseSound);
        finished = true;
        isLoaded = true;
        // A quit skips the shot and goes straight to the result page.
        setState(reason == END_QUIT ? 23 : won ? 6 : 5);
    }

    // a multiplayer round's end: reported (phase 1 won, 2 lost; 0 when the opponent or the room ended it), then
    // win, lose, streak and rating against the opponent's rating, a box on a win, and the tournament score
    // GameActivity ends a match on the UI thread while the race runs on the GL thread: only the first end counts
    private synchronized void endMatch(boolean won, int report) {
        // Only the first end while in state 2 counts; a later call finds another state and
        // returns.
        if (currentState != 2) return;
        SaveGame save = GameActivity.gameSave;
        pendingAction = 0;
        if (report > 0) phase = report;
        stopRaceSounds();
        session.over = car.isOver = true;
        session.won = car.isWon = won;
        int rating = save.getRating();
        int difference = car.opponent.rating - rating;
        if (won) {
            save.win++;
            save.streak++;
            // A win against a higher rating pays more: rating 2000 against 2500 gives 100 + 50 =
            // 150, always between 10 and 200.
            ratingChange = Math.max(10, Math.min(200, 100 + difference / 10));
            // the box's type follows the rating tiers GameActivity matches players by
            save.multiplayer.reserve(rating < 1000 ? 0 : rating < 6000 ? 1 : 2);
            countAssignment(5, 1);
        } else {
            save.lose++;
            save.streak = 0;
            // A loss to a higher rating costs less: a difference of 500 gives 0 (50 - 50), one of
            // -500 gives 100; the loss never exceeds the rating, so rating 40 can drop by 40 at
            // most.
            ratingChange = -Math.min(Math.max(0, rating), Math.max(0, Math.min(100, 50 - difference / 10)));
        }
        save.addRating(ratingChange);
        session.addEvent(LINE_RATING, save.getRating(), 0);
        bookDriving(save);
        countAssignment(6, 1);
        // The tournament score is reported only when the rating is above 0.
        if (save.getRating() > 0) {
            tournamentTag = Integer.toString(car.player.carType);
            cashEarned = save.getRating();
        }
        if (!save.soundDisabled) GameAssets.playMusic(won ? GameAssets.clapSound : GameAssets.loseSound);
        finished = true;
        // Goes to the multiplayer result; updateRace marks the round reported after SHOT_SECONDS.
        setState(31);
    }

    // the race views (CarSceneRenderer) under the HUD, and the pages of the race states
    private void presentRace(GL10 gl, int state) {
        SaveGame save = GameActivity.gameSave;
        if (state >= 2 && state <= 7 && renderer != null) {
            flush();
            // Shots frame the player's car: start and finish with one renderer mode, the crash
            // with another, turning as stateTime grows.
            if (state == 3 || state == 6) {
                renderer.mode = state == 3 ? 0 : 1;
                renderer.drawPlayerCar(car, 0.0f, stateTime * 3.0f);
            } else if (state == 5) {
                renderer.mode = 7;
                renderer.drawPlayerCar(car, 0.0f, stateTime);
            } else {
                renderer.drawRaceView(car, raceView);
                // The third view also draws the side mirrors.
                if (raceView == 2) renderer.drawSideMirrors(car, true, true, true);
            }
            setup2D(gl);
        }
        if (state == 2 || state == 4 || state == 7) {
            drawHud(state);
        } else if (state == 9 || state == 10 || state == 13) {
            drawNumber(raceCursor + 1, 360, 180, 80);
            // The chapter list sums stars over the chapter, the stage list over the one stage; the
            // car stage list (13) gets -1 so the loop is empty, and draws no stars.
            int first = state == 9 ? raceCursor * CHAPTER_SIZE : state == 10 ? raceChapter * CHAPTER_SIZE + raceCursor : -1;
            int last = state == 9 ? Math.min(EventData.stages.length, first + CHAPTER_SIZE) : first + 1;
            int stars = 0;
            for (int level = Math.max(0, first); level < last; level++) stars += save.careerStars[level];
            // At most 30 stars are drawn.
            if (state != 13) for (int s = 0; s < stars && s < 30; s++) draw(GameAssets.uiStars[0], 40 + s * 24, 280, 22, 22);
        } else if (state == 11 || state == 14) {
            com.welleza.app.model.SpawnInfo stage = state == 11 ? EventData.stages[car.level]
                    : EventData.carStages[car.selectedIndex][car.level];
            drawNumber(car.level + 1, 200, 100, 40);
            drawNumber(stage.category, 200, 170, 40);
            drawNumber((int) stage.points, 200, 240, 40);
            // Only career briefings show the stage's stars.
            if (state == 11) drawNumber(save.careerStars[car.level], 200, 310, 40);
        } else if (state == 12 && renderer != null) {
            flush();
            renderer.drawSpinningCar(raceCursor, animTime * 30.0f, false);
            setup2D(gl);
            drawNumber(raceCursor + 1, 100, 100, 40);
        } else if (state == 15 || state == 17 || state == 18) {
            // Each mode's page shows its three figures from the save.
            int[] values = state == 15 ? new int[]{save.cars[car.selectedIndex].record, save.ticketTopRace, save.countTopRace}
                    : state == 17 ? new int[]{save.taxiPassenger, save.taxiFare, save.taxiDistance}
                    : new int[]{save.championTry, save.championComplete, save.championBest};
            for (int i = 0; i < values.length; i++) drawNumber(values[i], 300, 100 + i * 70, 36);
            drawNumber(save.getFuel(), 680, 25, 24);
        } else if (state == 23) {
            draw(GameAssets.bannerParts[0], 400, 60, 800, 120);
            // Stars show only for a won race.
            for (int s = 0; s < session.stars && session.won; s++) draw(GameAssets.uiStars[0], 340 + s * 60, 60, 56, 56);
            int row = 0;
            for (int i = 0; i < 14; i++) {
                // Unused lines have a negative type and take no row; each line's icon is miscIcons
                // at 10 plus its type.
                if (session.events[i].type < 0) continue;
                float y = 140 + row++ * 40;
                draw(GameAssets.miscIcons[10 + session.events[i].type], 150, y, 36, 36);
                drawNumber(session.events[i].value, 200, y, 28);
                if (session.events[i].gold > 0) drawNumber(session.events[i].gold, 500, y, 28);
            }
            // Gold and experience gained, measured against the values the session kept at its
            // start.
            drawNumber(save.getGold() - session.startGold, 500, 380, 28);
            drawNumber(save.exp - session.startExp, 200, 380, 28);
        } else if (state == 24) {
            draw(GameAssets.miscStars[0], 400, 200, 160, 160);
            drawNumber(levelForDistance(save.exp) + 1, 370, 320, 60);
        } else if (state == 31) {
            draw(session.won ? GameAssets.checkIcon : GameAssets.circleIcon, 400, 80, 80, 80);
            drawNumber(save.getRating(), 300, 170, 40);
            // drawNumber drops the sign, so a rating loss gets a minus bar before its digits.
            if (ratingChange < 0) draw(GameAssets.dotIcon, 495, 240, 16, 6);
            drawNumber(ratingChange, 510, 240, 32);
            drawNumber(save.streak, 300, 240, 32);
            drawNumber(save.win, 300, 300, 28);
            drawNumber(save.lose, 500, 300, 28);
        }
    }

    // speed, time, coins, the start count, the gear, blinkers, the fuel gauge, the mode's numbers and the pop-up
    private void drawHud(int state) {
        if (car.levelInfo.category == 11 || car.levelInfo.slot == 11) draw(GameAssets.rainFull, 400, 240, 800, 480);
        draw(GameAssets.gaugeParts[0], 400, 430, 158, 82);
        drawNumber((int) (car.speed * 3.6f), 350, 430, 40);
        // The rpm bar grows to 150 at 8000: 4000 rpm draws 75.
        draw(GameAssets.backgroundBar, 400, 470, car.displayRpm / 8000.0f * 150.0f, 8);
        if (state != 2) {
            // Single-player races show seconds left, the top race the seconds since the start;
            // both stop at 0.
            float left = car.levelInfo.points - Math.max(0.0f, car.raceTime - 7.0f);
            drawNumber((int) Math.max(0.0f, car.gameMode == 2 ? car.raceTime - 7.0f : left), 40, 40, 32);
        }
        draw(GameAssets.coinBig, 40, 100, 40, 40);
        drawNumber((int) car.displayedCoins, 65, 100, 28);
        // Shows 3, 2, 1 between four and seven seconds.
        if (car.raceTime < 7.0f && car.raceTime > 4.0f) drawNumber(7 - (int) car.raceTime, 370, 200, 80);
        // the gear as RaceWorld counts it: 3 drive, 1 reverse, 0 park
        drawNumber(car.player.gear, 320, 300, 32);
        if (car.player.blinker != 0 && animTime % 1.0f < 0.5f)
            draw(GameAssets.dotIcon, car.player.blinker < 0 ? 240 : 560, 40, 24, 24);
        if (car.levelInfo.category == 8 || car.levelInfo.slot == 8)
            draw(GameAssets.backgroundBar, 40 + car.displayedFuel * 80, 150, Math.max(0.0f, car.displayedFuel) * 160, 14);
        // The position in the field of twenty, as endSinglePlayer reckons it.
        if (car.gameMode == 5) drawNumber(20 - Math.round(car.displayedRivals), 700, 120, 40);
        if (car.gameMode == 4) {
            drawNumber(car.passengerCount, 40, 200, 28);
            drawNumber(car.totalFare, 40, 240, 28);
        }
        if (car.hud.bonuses[0].active) {
            // The pop-up moves up as its speed value grows.
            draw(GameAssets.miscIcons[car.hud.bonuses[0].type], 400, 130 - car.hud.bonuses[0].speed * 0.1f, 60, 60);
            drawNumber(car.hud.bonuses[0].count, 440, 130, 28);
        }
        // The pause page draws a panel over the frozen race.
        if (state == 7) draw(GameAssets.backgroundPanels[0], 400, 240, 420, 260);
    }

    private void setup2D(GL10 gl) {
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Maps 800x480 onto the viewport with y running down, matching the touch scaling in
        // update.
        gl.glOrthof(0, WIDTH, HEIGHT, 0, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // 2D sprites are drawn without depth and with alpha blending.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    private void begin(TextureRegion region) {
        // Sprites are batched by texture: a region from another texture ends the open batch and
        // starts a new one, so draws from one texture in a row share a batch.
        if (region.texture != batchTexture) {
            flush();
            batchTexture = region.texture;
            GameAssets.spriteBatcher.beginBatch(batchTexture);
        }
    }

    private void draw(TextureRegion region, float x, float y, float w, float h) {
        if (region == null) return;
        begin(region);
        GameAssets.spriteBatcher.drawSprite(x, y, w, h, region);
    }

    private void drawRotated(TextureRegion region, float x, float y, float w, float h, float angle) {
        if (region == null) return;
        begin(region);
        GameAssets.spriteBatcher.drawSprite(x, y, w, h, angle, region);
    }

    private void flush() {
        // Ends the batch only when one is open, so it can be called any number of times.
        if (batchTexture != null) {
            GameAssets.spriteBatcher.endBatch();
            batchTexture = null;
        }
    }

    // left-aligned at x, digits of size h
    private void drawNumber(int value, float x, float y, float h) {
        // 305 at h 20 draws three digits 16 wide at x + 8, x + 24 and x + 40; a negative value
        // loses its sign.
        String digits = Integer.toString(Math.abs(value));
        for (int i = 0; i < digits.length(); i++)
            draw(GameAssets.numberIcons[digits.charAt(i) - '0'], x + h * 0.4f + i * h * 0.8f, y, h * 0.8f, h);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Registers again on resume unless tilt is off or a registration is still held.
        registerSensors();
    }

    // GameActivity calls this on every onPause and keeps the screen, so it stays light
    @Override
    public void dispose() {
        unregisterSensors();
        // Touch state is dropped so a pedal or the wheel held when the game paused is not still
        // held on return.
        touchSet.clearFlags();
        touchSet.touchCount = 0;
    }
}
