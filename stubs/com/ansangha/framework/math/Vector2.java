// Stand-in for the maker's game framework: a mutable 2-D vector (angles in degrees).
package com.ansangha.framework.math;

public class Vector2 {
    public float x, y;

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 set(Vector2 other) {
        return set(other.x, other.y);
    }

    public Vector2 add(Vector2 other) {
        x += other.x;
        y += other.y;
        return this;
    }

    // this += other * scale
    public Vector2 addScaled(Vector2 other, float scale) {
        x += other.x * scale;
        y += other.y * scale;
        return this;
    }

    public Vector2 scale(float factor) {
        x *= factor;
        y *= factor;
        return this;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    // A zero vector stays zero.
    public Vector2 normalize() {
        float len = length();
        if (len != 0) {
            x /= len;
            y /= len;
        }
        return this;
    }

    // Counter-clockwise by angle degrees.
    public Vector2 rotate(float angle) {
        float cos = MathUtil.cos(angle);
        float sin = MathUtil.sin(angle);
        float newX = x * cos - y * sin;
        float newY = x * sin + y * cos;
        x = newX;
        y = newY;
        return this;
    }
}
