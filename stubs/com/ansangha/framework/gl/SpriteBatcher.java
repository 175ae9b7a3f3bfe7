// Stand-in for the maker's game framework: a Batcher that fills a vertex array (x, y, u, v; two
// triangles per sprite) and draws it through the current GL10 in endBatch, or earlier when it is full.
package com.ansangha.framework.gl;

import com.ansangha.framework.impl.GLGraphics;
import com.ansangha.framework.math.MathUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SpriteBatcher extends Batcher {
    private static final int MAX_SPRITES = 500;
    private static final int VERTEX_SIZE = 4;

    private final GLGraphics glGraphics;
    private final float[] vertices = new float[MAX_SPRITES * 6 * VERTEX_SIZE];
    private final FloatBuffer buffer;
    private int index;
    private int numSprites;

    public SpriteBatcher(Texture texture) {
        this.glGraphics = texture.game.getGLGraphics();
        this.buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public void beginBatch(Texture texture) {
        texture.bind();
        index = 0;
        numSprites = 0;
    }

    @Override
    public void endBatch() {
        if (numSprites == 0) return;
        GL10 gl = glGraphics.getGL();
        buffer.clear();
        buffer.put(vertices, 0, index);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        buffer.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, buffer);
        buffer.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, buffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, numSprites * 6);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        index = 0;
        numSprites = 0;
    }

    @Override
    public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        addSprite(x - halfWidth, y - halfHeight, x + halfWidth, y - halfHeight,
                x + halfWidth, y + halfHeight, x - halfWidth, y + halfHeight, region);
    }

    @Override
    public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region) {
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        float cos = MathUtil.cos(angle);
        float sin = MathUtil.sin(angle);
        float wCos = halfWidth * cos, wSin = halfWidth * sin;
        float hCos = halfHeight * cos, hSin = halfHeight * sin;
        addSprite(x - wCos + hSin, y - wSin - hCos, x + wCos + hSin, y + wSin - hCos,
                x + wCos - hSin, y + wSin + hCos, x - wCos - hSin, y - wSin + hCos, region);
    }

    // Corners in order top-left, top-right, bottom-right, bottom-left (before turning; y grows downward).
    private void addSprite(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
                           TextureRegion region) {
        if (numSprites == MAX_SPRITES) endBatch();
        addVertex(x1, y1, region.u1, region.v1);
        addVertex(x2, y2, region.u2, region.v1);
        addVertex(x3, y3, region.u2, region.v2);
        addVertex(x3, y3, region.u2, region.v2);
        addVertex(x4, y4, region.u1, region.v2);
        addVertex(x1, y1, region.u1, region.v1);
        numSprites++;
    }

    private void addVertex(float x, float y, float u, float v) {
        vertices[index++] = x;
        vertices[index++] = y;
        vertices[index++] = u;
        vertices[index++] = v;
    }
}
