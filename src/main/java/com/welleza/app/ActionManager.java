/*
 * Owns three TrafficAction slots and rerolls them as a set. setTime stores the given time and then
 * calls resetAction on each index, which starts that slot's action with a fixed type and then
 * assigns a random price. Until then each slot holds a TrafficAction whose fields are all zero
 * from its constructor.
 */
package com.welleza.app;

class ActionManager {
    final TrafficAction[] actions;
    long resetTime;

    ActionManager() {
        this.actions = new TrafficAction[3];
        for (int i = 0; i < 3; i++) {
            this.actions[i] = new TrafficAction();
        }
    }

    void setTime(long time) {
        this.resetTime = time;
        resetAction(0);
        resetAction(1);
        resetAction(2);
    }

    /**
     * Actions 0 and 1 restart as type 8 with price 5000 to 9000. Action 2 restarts as type 2 with
     * price -100 to -300. Any other i does nothing.
     */
    void resetAction(int i) {
        switch (i) {
            case 0:
                this.actions[0].start(8);
                // nextInt(5) yields 0..4 in steps of 1000, so for example a roll of 2 gives a
                // price of 7000.
                this.actions[0].price = (GameActivity.random.nextInt(5) * 1000) + 5000;
                return;
            case 1:
                this.actions[1].start(8);
                this.actions[1].price = (GameActivity.random.nextInt(5) * 1000) + 5000;
                return;
            case 2:
                this.actions[2].start(2);
                this.actions[2].price = -((GameActivity.random.nextInt(5) * 50) + 100);
                return;
            default:
                return;
        }
    }
}
