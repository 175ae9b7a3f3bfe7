// Stand-in for the maker's game framework: a perspective camera drawing into its own viewport. The
// constructor takes field of view (degrees), aspect ratio (used as given: a negative one mirrors the
// image), near, far, the viewport (x, y, width, height in pixels) and the start position (x, y, z);
// distance, the camera's reach from what it looks at, starts as that z. It looks at the origin with
// up (0, 1, 0) until told otherwise.
package com.ansangha.framework.gl;

import android.opengl.GLU;

import com.ansangha.framework.math.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class Camera3D {
    private final Vector3 position = new Vector3();
    private final Vector3 lookAt = new Vector3();
    private final Vector3 up = new Vector3();
    public float fieldOfView;
    public float distance;
    private final float aspectRatio;
    private final float near, far;
    private final int viewportX, viewportY, viewportWidth, viewportHeight;

    public Camera3D(float fieldOfView, float aspectRatio, float near, float far,
                    int viewportX, int viewportY, int viewportWidth, int viewportHeight,
                    float x, float y, float z) {
        this.fieldOfView = fieldOfView;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
        this.viewportX = viewportX;
        this.viewportY = viewportY;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.position.set(x, y, z);
        this.up.set(0, 1, 0);
        this.distance = z;
    }

    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getLookAt() {
        return lookAt;
    }

    public Vector3 getUp() {
        return up;
    }

    // Viewport, projection and view on gl; leaves GL_MODELVIEW as the current matrix.
    public void setMatrices(GL10 gl) {
        gl.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, fieldOfView, aspectRatio, near, far);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, position.x, position.y, position.z, lookAt.x, lookAt.y, lookAt.z, up.x, up.y, up.z);
    }
}
