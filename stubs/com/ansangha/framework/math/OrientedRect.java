// Stand-in for the maker's game framework: a rectangle turned by angle degrees (counter-clockwise)
// about its centre. width and height are half-extents along its local x and y axes.
package com.ansangha.framework.math;

public class OrientedRect implements Rectangle {
    public final Vector2 center = new Vector2();
    public float angle;
    public float width, height;
    // The height given to set(x, y, angle, w, h).
    public float length;

    public void set(float x, float y, float angle, float width, float height) {
        set(x, y, angle);
        this.width = width;
        this.height = height;
        this.length = height;
    }

    // Moves and turns the rectangle; the size stays.
    public void set(float x, float y, float angle) {
        center.set(x, y);
        this.angle = angle;
    }

    @Override
    public boolean contains(float x, float y) {
        return MathUtil.contains(x, y, center.x, center.y, angle, width, height);
    }
}
