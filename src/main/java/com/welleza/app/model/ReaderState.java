package com.welleza.app.model;

public class ReaderState {
    public int state;
    public int type;
    public long startTime;

    public ReaderState() {
        reset();
    }

    public void reset() {
        state = 0;
        // -1 until a box type is reserved.
        type = -1;
        startTime = 0L;
    }
}
