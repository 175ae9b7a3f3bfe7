// Stand-in for the maker's game framework: a box turned by angle degrees (counter-clockwise) about
// its centre. position is the same object as center. Sizes are half-extents: width and halfWidth
// along local x, length and halfHeight along local y.
package com.ansangha.framework.math;

public class OrientedBox {
    public final Vector2 center = new Vector2();
    public final Vector2 position = center;
    public float angle;
    public float width, length;
    public float halfWidth, halfHeight;

    public void set(float x, float y, float angle, float width, float height) {
        setPosition(x, y, angle);
        setSize(width, height);
    }

    // Moves and turns the box; the size stays.
    public void setPosition(float x, float y, float angle) {
        center.set(x, y);
        this.angle = angle;
    }

    // Sets the size; centre and angle stay.
    public void setSize(float width, float height) {
        this.width = width;
        this.length = height;
        this.halfWidth = width;
        this.halfHeight = height;
    }
}
