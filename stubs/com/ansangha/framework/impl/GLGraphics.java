// Stand-in for the maker's game framework: the GL surface's current GL10 and size.
package com.ansangha.framework.impl;

import javax.microedition.khronos.opengles.GL10;

public class GLGraphics {
    GL10 gl;
    int width, height;
    // Whether meshes may use vertex buffer objects; set by the game once it has read the GL version.
    public boolean useVbo;

    public GL10 getGL() {
        return gl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
