// Stand-in for the maker's game framework: a triangle mesh whose vertices (x, y, z, u, v, nx, ny,
// nz) sit in a client-side vertex array and are drawn through the current GL10.
package com.ansangha.framework.gl;

import com.ansangha.framework.impl.GLGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Mesh {
    static final int VERTEX_SIZE = 8;

    private final GLGraphics glGraphics;
    private final FloatBuffer vertices;
    private final int numVertices;

    Mesh(GLGraphics glGraphics, float[] vertices) {
        this.glGraphics = glGraphics;
        this.numVertices = vertices.length / VERTEX_SIZE;
        this.vertices = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertices.put(vertices);
        this.vertices.flip();
    }

    public void bind() {
        // An empty mesh (its file could not be read) has no array to point at.
        if (numVertices == 0) return;
        GL10 gl = glGraphics.getGL();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        vertices.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        vertices.position(3);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        vertices.position(5);
        gl.glNormalPointer(GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
    }

    public void draw() {
        glGraphics.getGL().glDrawArrays(GL10.GL_TRIANGLES, 0, numVertices);
    }

    public void unbind() {
        GL10 gl = glGraphics.getGL();
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    // The vertices live in client memory, so a lost GL context takes nothing of them.
    public void reload() {
    }
}
