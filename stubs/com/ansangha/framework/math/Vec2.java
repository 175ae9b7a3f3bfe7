// Stand-in for the maker's game framework: the second 2-D vector name the code writes, the same as Vector2.
package com.ansangha.framework.math;

public class Vec2 extends Vector2 {
}
