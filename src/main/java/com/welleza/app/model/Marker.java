/*
 * Holds one placed marker: a segment index and an oriented box. spawn fills the box in one call,
 * marks the marker active and clears moving and hit.
 */
package com.welleza.app.model;

public class Marker {
    public final com.ansangha.framework.math.OrientedRect box;
    public int segment;
    public boolean active;
    public boolean moving;
    public boolean hit;

    public Marker() {
        this.box = new com.ansangha.framework.math.OrientedRect();
    }

    public void spawn(int segment, float x, float y, float rotation, float scaleX, float scaleY) {
        this.segment = segment;
        this.active = true;
        this.moving = false;
        this.hit = false;
        this.box.center.x = x;
        this.box.center.y = y;
        this.box.angle = rotation;
        this.box.width = scaleX;
        this.box.height = scaleY;
    }
}
