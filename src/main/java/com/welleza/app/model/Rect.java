package com.welleza.app.model;

/**
 * One skid mark: where it lies on the ground, its angle and its length.
 */
public class Rect {
    public float x;
    public float z;
    public float angle;
    public float length;
}
