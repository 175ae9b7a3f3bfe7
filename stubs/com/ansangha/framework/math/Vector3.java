// Stand-in for the maker's game framework: a mutable 3-D vector (camera position, look-at and up).
package com.ansangha.framework.math;

public class Vector3 {
    public float x, y, z;

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }
}
