/*
 * Holds one ranked entry's label, rank, score and a car index that bind reads from the tag's
 * leading number.
 */
package com.welleza.app.model;

public class PageEntry {
    public String label = "";
    public int rank;
    public int carIndex;
    public int score = 0;

    public void bind(String label, String tag, long score, int rank) {
        this.label = label;
        this.rank = rank;
        this.score = (int) score;

        // Reset first, so a null tag, or one like "x-3" with no number before the first hyphen,
        // leaves 0; "7-3" gives 7.
        carIndex = 0;
        if (tag == null) {
            return;
        }

        try {
            String[] parts = tag.split("-");
            carIndex = Integer.parseInt(parts[0]);
        } catch (Exception ignored) {
        }
    }
}
