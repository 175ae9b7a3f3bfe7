/*
 * Builds, once per process, the shared SpawnInfo stage tables that race set-up reads by index: a
 * 26-entry career table and a 16-by-18 table of per-car stages. Calling load again does nothing,
 * so callers may call it before every read.
 */
package com.welleza.app;

import com.welleza.app.model.SpawnInfo;

/**
 * The stage tables RaceWorld.resetRace reads: stages[level] for the career (gameMode 0) and
 * carStages[car][level] for a car's own stages (gameMode 1).
 */
class EventData {
    static SpawnInfo[] stages;
    static SpawnInfo[][] carStages;

    // The categories a fixed-car round of planNextRound can roll.
    private static final int[] CAR_CATEGORIES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 21};

    /**
     * Builds both tables once. The career has one stage per category 0 to 25, in order, each with
     * its own rule only: categories 0 to 17 and 21 go through setup, whose length 41 + seconds / 60
     * starts at 59 nodes, the least that gives the drift goal of category 7 (stars * 2 - 116) a
     * length to hold; the rest go through init with the lengths planNextRound gives them (70 for 20,
     * 100 for 25, 90 otherwise), 18 and 20 keeping to positions 0 to 5 as there. Car c plays the
     * fixed-car categories with id c, the career's lengths, and c picking the second kind.
     */
    static void load() {
        if (stages != null) return;
        stages = new SpawnInfo[26];
        for (int level = 0; level < 26; level++) {
            stages[level] = new SpawnInfo();
            if (level < 18 || level == 21) {
                // Level 7, for one, gets setup(-1, 7, -1, 7, 1500): 1500 / 60 = 25, so a length of
                // 66.
                stages[level].setup(-1, level, -1, level % 24, (18 + level) * 60);
            } else {
                // Level 18 gets position 0 and length 90, level 20 position 2 and length 70, and
                // level 25 position 1 and length 100.
                stages[level].init(level, level == 18 || level == 20 ? level % 6 : level % 24,
                        level == 20 ? 70 : level == 25 ? 100 : 90, 60);
            }
        }
        carStages = new SpawnInfo[16][CAR_CATEGORIES.length];
        for (int car = 0; car < 16; car++) {
            for (int level = 0; level < CAR_CATEGORIES.length; level++) {
                carStages[car][level] = new SpawnInfo();
                // Car 3 at level 2 plays category 2 at position 5 with 1200 seconds; car 15 at
                // level 17 plays category 21 at position 8 with 2100.
                carStages[car][level].setup(car, CAR_CATEGORIES[level], car, (car + level) % 24, (18 + level) * 60);
            }
        }
    }
}
