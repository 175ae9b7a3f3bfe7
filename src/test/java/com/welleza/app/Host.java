/*
 * Runs GameActivity under Robolectric as a device would: it builds the activity, hands it the
 * surface calls, and then drives it one frame at a time, each frame drawing and advancing the main
 * looper by 33 ms. Tests reach the game through taps on controls found by their words in the
 * screen's controlWords, so they never hold pixel places, and describe makes failures readable.
 * Once the activity is finishing, frame also calls runFrameTasks, at most once per 100 ms of
 * looper time.
 */
package com.welleza.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ansangha.framework.impl.StandInGL;
import com.welleza.app.model.BoardSlot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, and no more, for a run of the game under Robolectric: a signing certificate of this
 * build's own (not the maker's), the GL10 stand-in handed to the surface frame after frame, the main
 * looper's clock, the device's accelerometer, and touches delivered as MotionEvents to the game's view. The game's signature and
 * package-name checks stay in force and close it under this build; the host goes on behind them,
 * calling runFrameTasks itself once GameActivity is finishing and no longer ticks.
 */
class Host {
    /**
     * A 1280 by 720 view and a 33 ms frame, about 30 frames a second.
     */
    static final int WIDTH = 1280, HEIGHT = 720, FRAME_MS = 33;

    final GameActivity activity;
    final GL10 gl = StandInGL.create();
    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * The looper time at which frame may next call runFrameTasks.
     */
    private long nextTask;

    Host() {
        // Set before the activity is built; at mdpi one dp is one pixel, so the view is 1280 by
        // 720 pixels.
        RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp-land-mdpi");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.welleza.app");
        info.signatures = new Signature[]{new Signature("this build's own certificate".getBytes())};
        // Added before the activity is built, so the game finds an accelerometer when it asks for
        // one.
        shadowOf(sensors).addSensor(accelerometer);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Called by hand, as no GL thread runs here, and before any frame, so drawing finds a
        // sized surface.
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, WIDTH, HEIGHT);
        nextTask = SystemClock.uptimeMillis();
    }

    /**
     * A new run brought to the main menu, and its first ticks there: the intro's package check (this build is
     * not the maker's, so a fresh save), then the market and the assignments renewed for today.
     */
    static Host menu() {
        Host host = new Host();
        // State 8 is the main menu; failing to reach it in 2000 frames ends the test with the
        // screen described.
        if (!host.until(8, 2000)) throw new AssertionError("no main menu: " + host.describe());
        host.frames(10);
        return host;
    }

    /** What GameActivity last saved on the device. */
    SaveGame saved() {
        return new SaveGame(activity.getPreferences(Context.MODE_PRIVATE), "gamestate");
    }

    DrivingScreen screen() {
        return activity.gameWorld;
    }

    /** One frame: draw, let FRAME_MS pass on the main looper, and stand in for the tick once the game is finishing. */
    void frame() {
        activity.onDrawFrame(gl);
        // Advances the looper clock by 33 ms and runs whatever is due, so delayed game tasks fire
        // in step with frames.
        ShadowLooper.idleMainLooper(FRAME_MS, TimeUnit.MILLISECONDS);
        // Runs on the first finishing frame and then every 100 ms; with 33 ms frames that is every
        // fourth frame, since three frames reach only 99 ms.
        if (activity.isFinishing() && SystemClock.uptimeMillis() >= nextTask) {
            activity.runFrameTasks();
            nextTask = SystemClock.uptimeMillis() + 100;
        }
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** Runs frames until the screen reaches the state, at most the given number. */
    boolean until(int state, int maxFrames) {
        // The state is checked before each frame, so a screen already in that state costs no
        // frame.
        for (int i = 0; i < maxFrames && screen().currentState != state; i++) frame();
        return screen().currentState == state;
    }

    /** A finger down and up at (x, y) in view pixels, a frame each. */
    void tap(float x, float y) {
        finger(x, y, true);
        frame();
        finger(x, y, false);
        frame();
    }

    /** A finger down at (x, y) in view pixels, held across frames, or up from there. */
    void finger(float x, float y, boolean down) {
        touch(down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y);
    }

    /** The finger held down moved to (x, y) in view pixels. */
    void move(float x, float y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys, and the event is recycled
        // once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getGLView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The device tilted: the accelerometer's y value, which the game steers by when tilt is on. */
    void tilt(float value) {
        // Only y carries the tilt; x and z stay 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0.0f, value, 0.0f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** Taps the middle of a control, its place scaled from the screen's own units to view pixels. */
    void tapControl(int index) {
        BoardSlot slot = screen().touchSet.slots[index];
        // A control whose homeX is half of DrivingScreen.WIDTH is tapped at 640 view pixels.
        tap(slot.homeX * WIDTH / DrivingScreen.WIDTH, slot.homeY * HEIGHT / DrivingScreen.HEIGHT);
    }

    /** Taps the control on screen whose word is this. */
    void tap(String word) {
        tapControl(control(word, true));
    }

    /** A finger down on the control whose word is this (a pedal), held across frames, or up from it. */
    void finger(String word, boolean down) {
        // Lifting looks the control up whether or not it is still shown, so a pedal hidden while
        // held can be released.
        BoardSlot slot = screen().touchSet.slots[control(word, down)];
        finger(slot.homeX * WIDTH / DrivingScreen.WIDTH, slot.homeY * HEIGHT / DrivingScreen.HEIGHT, down);
    }

    int control(String word, boolean onScreen) {
        // The first matching index wins, and with onScreen true only active controls count.
        for (int i = 0; i < screen().touchSet.slots.length; i++)
            if ((screen().touchSet.slots[i].active || !onScreen) && word.equals(screen().controlWords[i])) return i;
        throw new AssertionError("no control " + word + " on screen: " + describe());
    }

    /** The state, the loading step, the race's node and speed, and the controls on screen: index, word, kind and place. */
    String describe() {
        // Node and speed are added only in states 2 and 4.
        StringBuilder out = new StringBuilder("state " + screen().currentState + ", loading step " + screen().step
                + (activity.isFinishing() ? ", finishing" : "")
                + (screen().currentState == 2 || screen().currentState == 4 ? String.format(", node %d of %d, speed %.1f",
                screen().car.player.state, screen().car.levelInfo.stars, screen().car.speed) : "") + ", controls:");
        for (int i = 0; i < screen().touchSet.slots.length; i++) {
            BoardSlot slot = screen().touchSet.slots[i];
            // Free slots and hidden controls are left out.
            if (slot.kind != 0 && slot.active)
                out.append(String.format(" [%d %s kind %d at %.0f,%.0f]", i, screen().controlWords[i], slot.kind,
                        slot.homeX * WIDTH / DrivingScreen.WIDTH, slot.homeY * HEIGHT / DrivingScreen.HEIGHT));
        }
        return out.toString();
    }
}
