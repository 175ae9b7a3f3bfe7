// Stand-in for the maker's game framework: one touch of one pointer on the GL view, in view pixels.
package com.ansangha.framework;

public class TouchEvent {
    public static final int TOUCH_DOWN = 0;
    public static final int TOUCH_UP = 1;
    public static final int TOUCH_DRAGGED = 2;

    public int type;
    public int x, y;
    public int pointer;
}
