/*
 * Builds a fixed table of six stages with ids 0 to 5. Stage id n has threshold 50000 + 10000n and
 * reward 100(n + 1); for example, id 3 gets 80000 and 400. The first four stages last 20 and the
 * last two last 30. current starts at -1 and the spawn point at (-110, 0).
 */
package com.welleza.app.model;

public class StageTable {
    public float spawnX = -110.0F;
    public float spawnY = 0.0F;
    public int stage;
    public int lives;
    public int coins;
    public int current = -1;
    public final StageEntry[] entries = new StageEntry[6];

    public StageTable() {
        for (int i1 = 0; i1 < 6; i1++) {
            this.entries[i1] = new StageEntry();
        }

        this.entries[0].id = 0;
        this.entries[0].duration = 20;
        this.entries[0].threshold = 50000;
        this.entries[0].reward = 100;
        this.entries[1].id = 1;
        this.entries[1].duration = 20;
        this.entries[1].threshold = 60000;
        this.entries[1].reward = 200;
        this.entries[2].id = 2;
        this.entries[2].duration = 20;
        this.entries[2].threshold = 70000;
        this.entries[2].reward = 300;
        this.entries[3].id = 3;
        this.entries[3].duration = 20;
        this.entries[3].threshold = 80000;
        this.entries[3].reward = 400;
        this.entries[4].id = 4;
        this.entries[4].duration = 30;
        this.entries[4].threshold = 90000;
        this.entries[4].reward = 500;
        this.entries[5].id = 5;
        this.entries[5].duration = 30;
        this.entries[5].threshold = 100000;
        this.entries[5].reward = 600;
    }
}
