// Stand-in for the maker's game framework: trigonometry in degrees and the tests on turned boxes.
package com.ansangha.framework.math;

public class MathUtil {
    public static float sin(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    public static float cos(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }

    // RaceWorld writes a heading's direction as (cosDeg(a), -sinDeg(a)), and it must match the
    // (sin a, -cos a) that CarBody, VehicleState and the renderer use: so cosDeg(a) is sin a and
    // sinDeg(a) is cos a, the x and y parts of a heading counted from the y axis.
    public static float cosDeg(float angle) {
        return sin(angle);
    }

    public static float sinDeg(float angle) {
        return cos(angle);
    }

    public static boolean contains(float x, float y, Rectangle rect) {
        return rect.contains(x, y);
    }

    // The point lies inside (or on the edge of) the box centred at (cx, cy) and turned by angle,
    // with half-extents hw along its local x axis and hh along its local y axis.
    static boolean contains(float x, float y, float cx, float cy, float angle, float hw, float hh) {
        float cos = cos(angle);
        float sin = sin(angle);
        float dx = x - cx;
        float dy = y - cy;
        return Math.abs(dx * cos + dy * sin) <= hw && Math.abs(-dx * sin + dy * cos) <= hh;
    }

    public static boolean overlaps(OrientedRect r, OrientedBox b) {
        return overlaps(r.center, r.angle, r.width, r.height, b.center, b.angle, b.halfWidth, b.halfHeight);
    }

    public static boolean overlaps(OrientedBox b, OrientedRect r) {
        return overlaps(r, b);
    }

    public static boolean overlaps(OrientedBox a, OrientedBox b) {
        return overlaps(a.center, a.angle, a.halfWidth, a.halfHeight, b.center, b.angle, b.halfWidth, b.halfHeight);
    }

    // Separating-axis test: the boxes are apart when the gap between their centres, along one of
    // the four edge directions, is larger than their two projected half-sizes together. Touching
    // counts as overlapping.
    private static boolean overlaps(Vector2 ca, float angleA, float hwA, float hhA,
                                    Vector2 cb, float angleB, float hwB, float hhB) {
        float cosA = cos(angleA), sinA = sin(angleA);
        float cosB = cos(angleB), sinB = sin(angleB);
        float[][] axes = {{cosA, sinA}, {-sinA, cosA}, {cosB, sinB}, {-sinB, cosB}};
        float dx = cb.x - ca.x;
        float dy = cb.y - ca.y;
        for (float[] axis : axes) {
            float ax = axis[0], ay = axis[1];
            float radiusA = hwA * Math.abs(cosA * ax + sinA * ay) + hhA * Math.abs(-sinA * ax + cosA * ay);
            float radiusB = hwB * Math.abs(cosB * ax + sinB * ay) + hhB * Math.abs(-sinB * ax + cosB * ay);
            if (Math.abs(dx * ax + dy * ay) > radiusA + radiusB) return false;
        }
        return true;
    }
}
