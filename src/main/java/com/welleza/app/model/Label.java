package com.welleza.app.model;

public class Label {
    public final int[] colors = new int[3];
    public String text;
    public int color;
    public float x;
    public float y;
    public float width;
    public float height;
    public float padding;
    public float lineSpacing;
    public float startX;
    public float maxWidth;
    public float centerY;
    public float shadowOffset;

    /**
     * All three colors get color1. x and y move by -0.15. colOffset is stored as lineSpacing,
     * rowHeight as startX and shadow as maxWidth. Example: y 100 and colOffset 20 give centerY 94.
     */
    public void setup(float x, float y, float w, float h, float pad, float colOffset, float rowHeight, float shadow, int color1, int color2, String text) {
        this.text = text;
        this.colors[0] = color1;
        this.colors[1] = color1;
        this.colors[2] = color1;
        this.color = color2;
        this.x = (x - 0.15F);
        this.y = (y - 0.15F);
        this.width = w;
        this.height = h;
        this.padding = pad;
        this.lineSpacing = colOffset;
        this.startX = rowHeight;
        this.maxWidth = shadow;
        this.shadowOffset = (0.92F * this.maxWidth);
        this.centerY = (this.y + 0.15F - this.lineSpacing * 0.3F);
    }
}
