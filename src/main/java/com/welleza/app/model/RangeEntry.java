package com.welleza.app.model;

public class RangeEntry {
    public String label = "";
    public int type;
    public int startPage;
    public int endPage;
    public int durationSeconds = 0;

    public void bind(String label, String range, long durationSeconds, int type) {
        this.label = label;
        this.type = type;
        this.durationSeconds = (int) durationSeconds;

        startPage = 0;
        endPage = 0;

        if (range == null) {
            return;
        }

        // "12-30" gives 12 and 30; a lone "12" keeps startPage 12 with endPage 0, since parsing
        // stops at the first failure.
        try {
            String[] parts = range.split("-");
            startPage = Integer.parseInt(parts[0]);
            endPage = Integer.parseInt(parts[1]);
        } catch (Exception ignored) {
        }
    }
}
