package com.welleza.app.model;

/**
 * levels always has six elements; score starts at 0.
 */
public class Progress {
    public int score;
    public int[] levels;

    public Progress() {
        this.score = 0;
        this.levels = new int[6];
    }
}
