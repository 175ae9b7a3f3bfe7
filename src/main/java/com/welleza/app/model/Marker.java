package com.welleza.app.model;

public class Marker {
    public final com.ansangha.framework.math.OrientedRect transform;
    public int type;
    public boolean active;
    public boolean moving;
    public boolean hit;

    public Marker() {
        this.transform = new com.ansangha.framework.math.OrientedRect();
    }

    /**
     * Marks the marker active and clears moving and hit. scaleX and scaleY are stored directly as
     * width and height.
     */
    public void spawn(int type, float x, float y, float rotation, float scaleX, float scaleY) {
        this.type = type;
        this.active = true;
        this.moving = false;
        this.hit = false;
        this.transform.center.x = x;
        this.transform.center.y = y;
        this.transform.angle = rotation;
        this.transform.width = scaleX;
        this.transform.height = scaleY;
    }
}
