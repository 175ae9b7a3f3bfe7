// Stand-in for the maker's game framework: an area that can tell whether it holds a point.
package com.ansangha.framework.math;

public interface Rectangle {
    boolean contains(float x, float y);
}
