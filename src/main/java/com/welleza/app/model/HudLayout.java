/*
 * Plain holder for HUD placement values. baseY starts at -124 and everything else at zero.
 */
package com.welleza.app.model;

public class HudLayout {
    public int index = 0;
    public int score = 0;
    public float baseY = -124.0F;
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    public int level;
    public float scale = 0.0F;
    public int capacity;
}
