package com.welleza.app.model;

public class ReaderState {
    public int pageCount;
    public int currentPage;
    public long lastUpdated;

    public ReaderState() {
        reset();
    }

    public void reset() {
        pageCount = 0;
        // Starts at -1, distinct from page 0, until reset is overridden.
        currentPage = -1;
        lastUpdated = 0L;
    }
}
