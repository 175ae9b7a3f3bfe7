// Stand-in for the maker's game framework: the scene's ambient light colour.
package com.ansangha.framework.gl;

import javax.microedition.khronos.opengles.GL10;

public class AmbientLight {
    private final float[] color = {0.2f, 0.2f, 0.2f, 1.0f};

    public void setColor(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public void enable(GL10 gl) {
        gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, color, 0);
    }
}
