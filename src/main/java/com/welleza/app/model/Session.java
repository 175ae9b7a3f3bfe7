/*
 * Tracks one play session: status flags, star and gold totals, up to 14 recorded events and four
 * TrafficAction racers. reset clears all of these and snapshots the player's current exp and gold.
 * addEvent fills the first free event entry. The arrays are created once and reused, so reset
 * changes their contents and never their length.
 */
package com.welleza.app.model;

import com.welleza.app.TrafficAction;

public class Session {
    public boolean started = false;
    public boolean paused = false;
    public boolean over = false;
    public boolean won = false;
    public boolean dirty = false;
    public int endReason;
    public int stars = 0;
    public int eventCount = 0;
    public int goldSum = 0;
    public final Event[] events = new Event[14];
    public final TrafficAction[] racers = new TrafficAction[4];
    public int startExp;
    public int startGold;

    public Session() {
        for (int i1 = 0; i1 < 14; i1++) {
            this.events[i1] = new Event();
        }
        for (int i1 = 0; i1 < 4; i1++) {
            this.racers[i1] = new TrafficAction();
        }
    }

    /**
     * Reloads startExp and startGold from GameActivity.gameSave, which must already exist.
     */
    public void reset() {
        this.started = false;
        this.paused = false;
        this.over = false;
        this.won = false;
        this.dirty = false;
        this.stars = 0;
        this.eventCount = 0;
        this.goldSum = 0;
        this.startExp = com.welleza.app.GameActivity.gameSave.exp;
        this.startGold = com.welleza.app.GameActivity.gameSave.getGold();

        for (int i1 = 0; i1 < 14; i1++) {
            this.events[i1].reset();
        }

        for (int i1 = 0; i1 < 4; i1++) {
            this.racers[i1].reset();
        }
    }

    /**
     * Values below 1 are ignored. When all 14 entries are used, the event is dropped and neither
     * eventCount nor goldSum changes.
     */
    public void addEvent(int type, int value, int gold) {
        if (value < 1) {
            return;
        }

        for (int i1 = 0; i1 < 14; i1++) {
            // Free entries are marked by a negative type, which Event.reset sets to -1.
            if (this.events[i1].type < 0) {
                this.eventCount += 1;
                this.events[i1].type = type;
                this.events[i1].value = value;
                this.events[i1].gold = gold;
                // goldSum grows only for stored events, so it equals the gold held across the
                // entries in use.
                this.goldSum += gold;
                return;
            }
        }
    }
}
