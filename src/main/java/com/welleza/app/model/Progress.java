package com.welleza.app.model;

/**
 * values always has six elements; count starts at 0.
 */
public class Progress {
    public int count;
    public int[] values;

    public Progress() {
        this.count = 0;
        this.values = new int[6];
    }
}
