package com.welleza.app.model;

public class RangeEntry {
    public String label = "";
    public int rank;
    public int carIndex;
    public int carScore;
    public int score = 0;

    public void bind(String label, String tag, long score, int rank) {
        this.label = label;
        this.rank = rank;
        this.score = (int) score;

        carIndex = 0;
        carScore = 0;

        if (tag == null) {
            return;
        }

        // "12-30" gives 12 and 30; a lone "12" keeps carIndex 12 with carScore 0, since parsing
        // stops at the first failure.
        try {
            String[] parts = tag.split("-");
            carIndex = Integer.parseInt(parts[0]);
            carScore = Integer.parseInt(parts[1]);
        } catch (Exception ignored) {
        }
    }
}
