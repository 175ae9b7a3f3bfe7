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
 * 23 race result, 24 level up, 25 daily assignments, 26 boxes, 27 lab, 28 shop (rubies, fuel),
 * 29 settings, 30 tournament leaderboard, 31 multiplayer result, 32 top-race leaderboard,
 * 33 profile, 34 exit question.
 *
 * The UI lives in an 800x480 space, y down as in the view (the batcher draws so). Every button and
 * the wheel is a TouchSet control; controlWords says what each one does.
 */
class DrivingScreen extends Screen implements SensorEventListener {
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

    // Experience needed for each level; index 9 is level 10.
    static final int[] LEVEL_EXP = {0, 300, 600, 1000, 2000, 3000, 4000, 5000, 6000, 7000,
            8000, 9000, 10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000};

    final RaceWorld car;
    final TouchSet touchSet = new TouchSet();
    final String[] controlWords = new String[150];
    final TextureRegion[] controlPictures = new TextureRegion[150];
    final int[] controlState = new int[150];
    final int[] controlAction = new int[150];
    int controlCount = 0;

    GLGraphics graphics;
    CarSceneRenderer renderer;
    String assetPath;
    float animTime, stateTime;
    int step = 0;

    // navigation
    volatile int currentState = 0;
    int previousState = 0, lastMenuState = 8, shownState = -1;
    volatile float fadeLevel = 0.0f;
    final Slot overlay = new Slot();

    // requests to GameActivity
    volatile boolean introDone, isActive, dirty, isPaused, isRunning, hintShown, actionDone, pauseTapped, paused,
            dirty2, savedFlag, dragging, dayModeSelected, signInRequested, finished2, isReady, isLoaded, hasBonus, finished;
    volatile int cooldown;
    volatile long cashEarned, lapTimeCentis;
    volatile String tournamentTag = "", topRaceTag = "";

    // notices from GameActivity
    volatile boolean refillArmed, hasActiveOrder, bonusAlert, debugMode;

    // multiplayer
    volatile boolean fadeActive, firstFrame, raceRequested;
    volatile float dragOffset;
    volatile int courseType, pendingAction, phase;

    // leaderboards
    final SlotFinderA leftLaneScroll = new SlotFinderA();
    final SlotFinderB cardSelector = new SlotFinderB();
    final FrameTimer cameraA = new FrameTimer();
    final FrameTimer cameraB = new FrameTimer();
    int listTop = 0;

    // tilt steering
    SensorManager sensorManager;
    boolean sensorOn;
    volatile float tilt;

    private Texture batchTexture;

    DrivingScreen(GameActivity game, float xdpi) {
        super(game);
        car = new RaceWorld();
    }

    void setGraphics(GLGraphics g) {
        graphics = g;
    }

    void initSensors(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        registerSensors();
    }

    private void registerSensors() {
        if (sensorManager == null || sensorOn || GameActivity.gameSave.accelDisabled) return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null)
            sensorOn = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    private void unregisterSensors() {
        if (sensorManager != null && sensorOn) {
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

    void setState(int state) {
        if (state == 30 && currentState != 32) overlay.owner = currentState;
        if (currentState != 28 && currentState != 29 && currentState != 30 && currentState != 32 && currentState != 34)
            lastMenuState = currentState;
        previousState = currentState;
        currentState = state;
    }

    int levelForDistance(int exp) {
        int level = 0;
        while (level + 1 < LEVEL_EXP.length && exp >= LEVEL_EXP[level + 1]) level++;
        return level;
    }

    void saveProgress() {
        GameActivity.gameSave.market.setTime(GameActivity.gameSave.curTime);
    }

    // a round's plan has arrived (GameActivity, UI thread); the race is built on the GL thread
    void startRace() {
        raceRequested = true;
    }

    // 1: the local player left (a loss), 2: the opponent dropped (a win). Leaves state 2 at once.
    void endDrive(int reason) {
        if (currentState == 2) setState(31);
    }

    @Override
    public void update(float deltaTime) {
        animTime += deltaTime;
        stateTime += deltaTime;
        if (fadeLevel > 0) fadeLevel = Math.max(0.0f, fadeLevel - deltaTime * 2.0f);
        cameraA.update(deltaTime);
        cameraB.update(deltaTime);
        List<TouchEvent> events = game.getTouchEvents();

        if (currentState == 0) {
            step = GameAssets.loadStep(game, step);
            if (step == 99) {
                buildControls();
                setState(1);
            }
            return;
        }

        if (raceRequested) {
            raceRequested = false;
            car.multiplayer = true;
            car.resetRace();
            setState(2);
        }

        int state = currentState;
        showControls();

        View view = game.getGLView();
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = graphics.getWidth();
            viewHeight = graphics.getHeight();
        }
        for (TouchEvent event : events) {
            float x = event.x * WIDTH / viewWidth;
            float y = event.y * HEIGHT / viewHeight;
            if (event.type == TouchEvent.TOUCH_DOWN) touchSet.handleNear(x, y);
            else if (event.type == TouchEvent.TOUCH_DRAGGED) touchSet.handleFar(x, y);
            else if (event.type == TouchEvent.TOUCH_UP) touchSet.handleEnd(x, y);
        }

        for (int i = 0; i < controlCount; i++) {
            if (controlState[i] == state && touchSet.slot(i).kind == 3 && touchSet.consumeHit(i)) {
                tap(controlAction[i]);
                if (currentState != state) break;
            }
        }

        if (currentState == 1 && stateTime > 3.0f) tap(START);
        if (currentState == 16 && fadeActive) dragOffset += deltaTime;
        showControls();
    }

    // the current state's controls are active, every other one is cleared
    private void showControls() {
        int state = currentState;
        if (state != shownState) enterState(state);
        for (int i = 0; i < controlCount; i++) {
            if (controlState[i] == state && shown(controlAction[i])) touchSet.press(i);
            else if (touchSet.slot(i).active) touchSet.clearSlot(i);
        }
    }

    // where BACK leads: the back key's tree (GameActivity.onBackPressed), which does nothing once the game is finishing
    private int parentState(int state) {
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
                return overlay.owner;
            case 32:
                return 30;
            default:
                return 8;
        }
    }

    private void enterState(int state) {
        shownState = state;
        stateTime = 0;
        if (state == 2 || state == 4) placeDriveControls();
        if (state == 21) bonusAlert = false;
        if (state == 26) hasActiveOrder = false;
        if (state == 28) dirty = true;
        if (state == 30) {
            listTop = 0;
            cardSelector.findFreeRecord();
            actionDone = true;
        }
        if (state == 32) {
            listTop = 0;
            leftLaneScroll.findFreeSlot();
            hintShown = true;
        }
    }

    private boolean shown(int action) {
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
                return true;
        }
    }

    private void tap(int action) {
        SaveGame save = GameActivity.gameSave;
        if (action >= 0) {
            setState(action);
            fadeLevel = 1.0f;
        } else if (action <= RUBY_PACK - 1) {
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
                    if (save.accelDisabled) unregisterSensors();
                    else registerSensors();
                    finished = true;
                    break;
                case SENSITIVITY_DOWN:
                    if (save.wheelSensitivity > -4) save.wheelSensitivity--;
                    finished = true;
                    break;
                case SENSITIVITY_UP:
                    if (save.wheelSensitivity < 4) save.wheelSensitivity++;
                    finished = true;
                    break;
                case LIST_UP:
                    listTop = Math.max(0, listTop - 8);
                    break;
                case LIST_DOWN:
                    int count = currentState == 30 ? cardSelector.slot : leftLaneScroll.slot;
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
        int index = touchSet.acquire(kind, x, y, w / 2, h / 2);
        controlState[index] = state;
        controlAction[index] = action;
        controlWords[index] = word;
        controlPictures[index] = picture;
        controlCount = Math.max(controlCount, index + 1);
    }

    private void button(int state, int action, float x, float y, float w, float h, String word) {
        add(state, action, 3, x, y, w, h, word, GameAssets.uiButtons[6]);
    }

    // runs once, when loading has made every region
    private void buildControls() {
        button(1, START, 400, 240, 800, 480, "START");

        String[] menuWords = {"CAREER", "CAR STAGES", "TOP RACE", "MULTIPLAYER", "TAXI", "CHAMPIONSHIP",
                "GARAGE", "MARKET", "ASSIGNMENTS", "BOXES", "LAB", "RANKS", "PROFILE", "SETTINGS", "SHOP"};
        int[] menuTargets = {9, 12, 15, 16, 17, 18, 19, 21, 25, 26, 27, 30, 33, 29, 28};
        for (int i = 0; i < 15; i++)
            button(8, menuTargets[i], 75 + (i % 3) * 130, 80 + (i / 3) * 60, 120, 46, menuWords[i]);
        button(8, SIGN_IN, 80, 440, 140, 46, "SIGN IN");
        button(8, SIGN_OUT, 80, 440, 140, 46, "SIGN OUT");
        button(8, ACHIEVEMENTS, 240, 440, 140, 46, "ACHIEVEMENTS");
        button(8, RATE, 400, 440, 140, 46, "RATE");
        button(8, MORE_GAMES, 560, 440, 140, 46, "MORE GAMES");
        button(8, 34, 720, 440, 140, 46, "EXIT");

        int[] backStates = {9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 25, 26, 27, 28, 29, 30, 32, 33};
        for (int i = 0; i < backStates.length; i++)
            button(backStates[i], BACK, 70, 440, 120, 50, "BACK");
        int[] shopStates = {19, 21, 25, 26, 27};
        for (int i = 0; i < shopStates.length; i++)
            button(shopStates[i], 28, 730, 30, 120, 44, "SHOP");
        button(15, 30, 720, 440, 140, 50, "RANKS");
        button(16, 30, 720, 440, 140, 50, "RANKS");

        button(16, QUICK_MATCH, 260, 180, 220, 70, "QUICK MATCH");
        button(16, FRIEND_MATCH, 540, 180, 220, 70, "PLAY WITH A FRIEND");
        button(16, CANCEL_SEARCH, 400, 180, 220, 70, "CANCEL");
        button(31, TO_LOBBY, 400, 360, 240, 70, "LOBBY");

        int[] rubies = {40, 120, 250, 600, 1600, 4000};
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

        button(34, EXIT_YES, 280, 240, 200, 80, "YES");
        button(34, 8, 520, 240, 200, 80, "NO");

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
            touchSet.slot(i).curX = touchSet.slot(i).homeX;
        }
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        setup2D(gl);

        if (currentState == 0 || step != 99) {
            if (GameAssets.spriteBatcher == null) return;
            draw(GameAssets.logoBanner, 400, 200, 286, 170);
            draw(GameAssets.logoFrames[1 + (int) (animTime * 12) % 24], 400, 350, 72, 72);
            draw(GameAssets.logoDot, 100 + step * 3.0f, 420, step * 6.0f, 8);
            flush();
            return;
        }

        if (renderer == null && graphics.getWidth() > 0) renderer = new CarSceneRenderer(graphics);

        int state = currentState;
        SaveGame save = GameActivity.gameSave;
        if (state >= 8) draw(GameAssets.backgroundFull, 400, 240, 800, 480);
        if (state == 1) draw(GameAssets.logoBanner, 400, 180, 286, 170);
        if (state == 8 && renderer != null) {
            flush();
            renderer.drawSpinningCar(car.selectedIndex, animTime * 30.0f, false);
            setup2D(gl);
        }

        for (int i = 0; i < controlCount; i++) {
            if (!touchSet.slot(i).active || controlPictures[i] == null) continue;
            if (touchSet.slot(i).kind == 1)
                drawRotated(controlPictures[i], touchSet.slot(i).curX, touchSet.slot(i).curY, touchSet.slot(i).halfW * 2,
                        touchSet.slot(i).halfH * 2, touchSet.slot(i).rotation);
            else
                draw(controlPictures[i], touchSet.slot(i).curX, touchSet.slot(i).curY, touchSet.slot(i).halfW * 2,
                        touchSet.slot(i).halfH * 2);
            if ((controlAction[i] == 21 && bonusAlert) || (controlAction[i] == 26 && hasActiveOrder))
                draw(GameAssets.dotIcon, touchSet.slot(i).homeX + touchSet.slot(i).halfW,
                        touchSet.slot(i).homeY - touchSet.slot(i).halfH, 20, 20);
            if (state == 29 && controlAction[i] <= SOUND && controlAction[i] >= TILT)
                draw(setting(controlAction[i]) ? GameAssets.checkIcon : GameAssets.circleIcon, 360,
                        touchSet.slot(i).homeY, 40, 40);
        }

        if (state == 8) {
            drawNumber(save.getGold(), 430, 25, 24);
            drawNumber(save.getRuby(), 570, 25, 24);
            drawNumber(save.getFuel(), 680, 25, 24);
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
            if (save.wheelSensitivity < 0) draw(GameAssets.dotIcon, 585, 220, 16, 6);
            drawNumber(Math.abs(save.wheelSensitivity), 605, 220, 32);
        } else if (state == 30 || state == 32) {
            drawList(state == 30);
        } else if (state == 33) {
            int[] values = {levelForDistance(save.exp) + 1, save.exp, save.maxSpeed, save.travelDistance,
                    save.missionSuccess, save.accident, save.win, save.lose};
            for (int i = 0; i < values.length; i++)
                drawNumber(values[i], 200 + (i % 2) * 300, 80 + (i / 2) * 70, 32);
        }

        if (fadeLevel > 0) {
            flush();
            gl.glColor4f(0, 0, 0, fadeLevel);
            draw(GameAssets.logoDot, 400, 240, 800, 480);
            flush();
            gl.glColor4f(1, 1, 1, 1);
        }
        flush();
    }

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

    // the tournament list (carPool, cameraA, currentCar) or the top-race list (effectPool, cameraB, currentEffect)
    private void drawList(boolean tournament) {
        int count = tournament ? cardSelector.slot : leftLaneScroll.slot;
        for (int row = 0; row < 8 && listTop + row < count; row++) {
            int i = listTop + row;
            float y = 80 + row * 40;
            draw(GameAssets.backgroundBar, 360, y, 600, 36);
            drawNumber(i + 1, 90, y, 28);
            if (tournament) {
                PageEntry entry = GameAssets.carPool[i];
                if (entry != null) drawNumber(entry.durationSeconds, 300, y, 28);
            } else {
                RangeEntry entry = GameAssets.effectPool[i];
                if (entry != null) drawNumber(entry.durationSeconds, 300, y, 28);
            }
        }
        FrameTimer timer = tournament ? cameraA : cameraB;
        int rank = 0, score = 0;
        if (tournament && GameAssets.currentCar != null) {
            rank = GameAssets.currentCar.type;
            score = GameAssets.currentCar.durationSeconds;
        } else if (!tournament && GameAssets.currentEffect != null) {
            rank = GameAssets.currentEffect.type;
            score = GameAssets.currentEffect.durationSeconds;
        }
        if (timer.active) rank = timer.current;
        drawNumber(rank, 200, 440, 32);
        drawNumber(score, 400, 440, 32);
    }

    private void setup2D(GL10 gl) {
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, WIDTH, HEIGHT, 0, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    private void begin(TextureRegion region) {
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
        if (batchTexture != null) {
            GameAssets.spriteBatcher.endBatch();
            batchTexture = null;
        }
    }

    // left-aligned at x, digits of size h
    private void drawNumber(int value, float x, float y, float h) {
        String digits = Integer.toString(Math.abs(value));
        for (int i = 0; i < digits.length(); i++)
            draw(GameAssets.numberIcons[digits.charAt(i) - '0'], x + h * 0.4f + i * h * 0.8f, y, h * 0.8f, h);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        registerSensors();
        if (step == 99 && !GameActivity.gameSave.musicDisabled) GameAssets.playMusic(GameAssets.upbeatMusic);
    }

    // GameActivity calls this on every onPause and keeps the screen, so it stays light
    @Override
    public void dispose() {
        unregisterSensors();
        touchSet.clearFlags();
        touchSet.touchCount = 0;
    }
}
