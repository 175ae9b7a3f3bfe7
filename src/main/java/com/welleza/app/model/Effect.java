/*
 * Holds one shown effect: a segment index plus an oriented box. show fills in the box's center,
 * angle, width and height in one call and sets visible.
 */
package com.welleza.app.model;

public class Effect {
    public final com.ansangha.framework.math.OrientedRect box;
    public int segment;
    public boolean visible;

    public Effect() {
        this.box = new com.ansangha.framework.math.OrientedRect();
    }

    public void show(int segment, float x, float y, float rotation, float scaleX, float scaleY) {
        this.visible = true;
        this.segment = segment;
        this.box.center.x = x;
        this.box.center.y = y;
        this.box.angle = rotation;
        this.box.width = scaleX;
        this.box.height = scaleY;
    }
}
