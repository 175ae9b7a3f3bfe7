package com.welleza.app.model;

/**
 * A new slot has state 0 and parentState -1.
 */
public class Slot {
    public int state = 0;
    public int parentState = -1;
    public float startTime = 0.0F;
    public float endTime = 0.0F;
}
