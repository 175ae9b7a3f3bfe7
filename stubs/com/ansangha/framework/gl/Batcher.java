// Stand-in for the maker's game framework: draws many sprites of one texture as one batch. Sprites
// are given by centre and size in UI coordinates, where y grows downward as in the view (as with
// glOrthof(0, w, h, 0)), so a region's top row (v1) is drawn at y - height / 2.
package com.ansangha.framework.gl;

public abstract class Batcher {
    public abstract void beginBatch(Texture texture);

    public abstract void endBatch();

    public abstract void drawSprite(float x, float y, float width, float height, TextureRegion region);

    // Turned counter-clockwise by angle degrees about its centre: a corner (dx, dy) goes to
    // (dx * cos - dy * sin, dx * sin + dy * cos).
    public abstract void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region);
}
