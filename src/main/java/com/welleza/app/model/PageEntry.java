package com.welleza.app.model;

public class PageEntry {
    public String label = "";
    public int type;
    public int startPage;
    public int durationSeconds = 0;

    public void bind(String label, String range, long durationSeconds, int type) {
        this.label = label;
        this.type = type;
        this.durationSeconds = (int) durationSeconds;

        startPage = 0;
        if (range == null) {
            return;
        }

        // Only text before the first hyphen counts: "7-9" gives 7, and an unparsable start leaves
        // 0.
        try {
            String[] parts = range.split("-");
            startPage = Integer.parseInt(parts[0]);
        } catch (Exception ignored) {
        }
    }
}
