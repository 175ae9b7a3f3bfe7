package com.welleza.app.model;

public class Effect {
    public final com.ansangha.framework.math.OrientedRect sprite;
    public int type;
    public boolean visible;

    public Effect() {
        this.sprite = new com.ansangha.framework.math.OrientedRect();
    }

    /**
     * Writes center, angle and size directly, with scaleX and scaleY as width and height. Nothing
     * here clears visible.
     */
    public void show(int type, float x, float y, float rotation, float scaleX, float scaleY) {
        this.visible = true;
        this.type = type;
        this.sprite.center.x = x;
        this.sprite.center.y = y;
        this.sprite.angle = rotation;
        this.sprite.width = scaleX;
        this.sprite.height = scaleY;
    }
}
