/*
 * Plain holder for one trail's endpoints and indices. lastIndex and anchor start at -1 and startX
 * at -124.
 */
package com.welleza.app.model;

public class Trail {
    public float startX = -124.0F;
    public float startY = 0.0F;
    public float endX = 0.0F;
    public float endY = 0.0F;
    public int lastIndex = -1;
    public int segment = 0;
    public int anchor = -1;
    public int count = 0;
}
