package com.welleza.app.model;

/**
 * Four edge coordinates. No ordering between them is enforced.
 */
public class Rect {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
