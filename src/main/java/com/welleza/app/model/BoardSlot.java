/*
 * The plain mutable state of one control, written by TouchSet, with no logic here.
 */
package com.welleza.app.model;

/**
 * One on-screen control of TouchSet. Kind 0 is free, 1 a dial, 2 to 4 buttons.
 */
public class BoardSlot {
    public int kind;
    public boolean pressed;
    public boolean active;
    public boolean hit;
    public boolean engaged;
    /**
     * The control's rest place in DrivingScreen units; Host multiplies it by 1280 /
     * DrivingScreen.WIDTH to reach view pixels.
     */
    public float homeX;
    public float homeY;
    public float curX;
    public float curY;
    public float halfW;
    public float halfH;
    public float rotation;
    public float prevAngle;
    public float grabX;
    public float grabY;
    public float offX;
    public float offY;
}
