// Stand-in for the maker's game framework: sine and cosine of angles in degrees.
package com.ansangha.framework.math;

public class FastMath {
    public static float sin(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    public static float cos(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }
}
