package com.welleza.app.model;

/**
 * A new slot has state 0 and owner -1.
 */
public class Slot {
    public int state = 0;
    public int owner = -1;
    public float startTime = 0.0F;
    public float endTime = 0.0F;
}
