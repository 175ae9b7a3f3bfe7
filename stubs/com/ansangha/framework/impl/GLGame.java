// Stand-in for the maker's game framework: the Activity that holds the GL view (in rootLayout), its
// GLGraphics, the audio, the touches of the view and the current Screen, which it updates and
// presents from onDrawFrame. The view is a GLSurfaceView with no renderer set, so no EGL thread
// runs: whoever owns the surface (the device, or a test with StandInGL) calls onSurfaceCreated,
// onSurfaceChanged and onDrawFrame.
package com.ansangha.framework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansangha.framework.Audio;
import com.ansangha.framework.Screen;
import com.ansangha.framework.TouchEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLGame extends Activity implements GLSurfaceView.Renderer {
    protected FrameLayout rootLayout;
    protected GLGraphics glGraphics;
    protected Screen screen;
    private GLSurfaceView glView;
    private Audio audio;
    // Added on the UI thread, drained on the GL thread.
    private final List<TouchEvent> touchEvents = new ArrayList<>();
    private long startTime;

    public abstract Screen getStartScreen();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new GLSurfaceView(this);
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addTouchEvents(event);
                return true;
            }
        });
        rootLayout = new FrameLayout(this);
        rootLayout.addView(glView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
        glGraphics = new GLGraphics();
        audio = new Audio(getAssets());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glGraphics.gl = gl;
        if (screen == null) {
            screen = getStartScreen();
        } else {
            screen.resume();
        }
        startTime = SystemClock.elapsedRealtimeNanos();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glGraphics.gl = gl;
        glGraphics.width = width;
        glGraphics.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.elapsedRealtimeNanos();
        float deltaTime = (now - startTime) / 1000000000.0f;
        startTime = now;
        if (screen == null) return;
        screen.update(deltaTime);
        screen.present(deltaTime);
    }

    @Override
    public void onPause() {
        if (screen != null) screen.pause();
        super.onPause();
    }

    public GLGraphics getGLGraphics() {
        return glGraphics;
    }

    public Audio getAudio() {
        return audio;
    }

    public View getGLView() {
        return glView;
    }

    // Every touch since the last call, oldest first.
    public List<TouchEvent> getTouchEvents() {
        synchronized (touchEvents) {
            List<TouchEvent> events = new ArrayList<>(touchEvents);
            touchEvents.clear();
            return events;
        }
    }

    // A pointer going down or up gives one event; a move gives one per pointer on the view.
    private void addTouchEvents(MotionEvent event) {
        synchronized (touchEvents) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    addTouchEvent(TouchEvent.TOUCH_DOWN, event, event.getActionIndex());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    addTouchEvent(TouchEvent.TOUCH_UP, event, event.getActionIndex());
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        addTouchEvent(TouchEvent.TOUCH_DRAGGED, event, i);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void addTouchEvent(int type, MotionEvent event, int index) {
        TouchEvent touch = new TouchEvent();
        touch.type = type;
        touch.x = (int) event.getX(index);
        touch.y = (int) event.getY(index);
        touch.pointer = event.getPointerId(index);
        touchEvents.add(touch);
    }

    // Full screen: status and navigation bars hidden until the user swipes them in.
    public void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
