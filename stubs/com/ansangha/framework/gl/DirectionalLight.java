// Stand-in for the maker's game framework: a light shining along one direction, on one GL light slot.
package com.ansangha.framework.gl;

import javax.microedition.khronos.opengles.GL10;

public class DirectionalLight {
    private final float[] ambient = {0.2f, 0.2f, 0.2f, 1.0f};
    private final float[] diffuse = {1.0f, 1.0f, 1.0f, 1.0f};
    private final float[] specular = {0.0f, 0.0f, 0.0f, 1.0f};
    // GL takes a directional light's position as the direction towards the light (w = 0).
    private final float[] direction = {0, 0, -1, 0};
    private int lastLightId;

    public void setDirection(float x, float y, float z) {
        direction[0] = -x;
        direction[1] = -y;
        direction[2] = -z;
    }

    public void setAmbient(float r, float g, float b, float a) {
        set(ambient, r, g, b, a);
    }

    public void setDiffuse(float r, float g, float b, float a) {
        set(diffuse, r, g, b, a);
    }

    public void setSpecular(float r, float g, float b, float a) {
        set(specular, r, g, b, a);
    }

    private static void set(float[] color, float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public void enable(GL10 gl, int lightId) {
        gl.glEnable(lightId);
        gl.glLightfv(lightId, GL10.GL_AMBIENT, ambient, 0);
        gl.glLightfv(lightId, GL10.GL_DIFFUSE, diffuse, 0);
        gl.glLightfv(lightId, GL10.GL_SPECULAR, specular, 0);
        gl.glLightfv(lightId, GL10.GL_POSITION, direction, 0);
        lastLightId = lightId;
    }

    public void disable(GL10 gl) {
        gl.glDisable(lastLightId);
    }
}
