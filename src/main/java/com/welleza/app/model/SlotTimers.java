package com.welleza.app.model;

/**
 * Four slots, each moving through state 0, then 1 from reserve, then 2 from activate, then 3
 * from tick. type selects one of the three durations.
 */
public class SlotTimers {
    public final int[] durations = new int[3];
    public final ReaderState[] slots = new ReaderState[4];

    public SlotTimers() {

        for (int i1 = 0; i1 < 4; i1++) {
            this.slots[i1] = new ReaderState();
        }
    }

    public void reset() {
        this.durations[0] = 900;
        this.durations[1] = 1800;
        this.durations[2] = 3600;

        for (int i1 = 0; i1 < 4; i1++) {
            this.slots[i1].reset();
        }
    }

    /**
     * Only the first slot in state 2 is examined. A startTime in the future is pulled back to
     * now, so the wait restarts instead of stalling. Example: activated at 1000 with type 0, it
     * expires once now exceeds 1900.
     */
    public boolean tick(long now) {
        for (int i1 = 0; i1 < 4; i1++) {
            if (this.slots[i1].state == 2) {
                if (this.slots[i1].startTime > now) {
                    this.slots[i1].startTime = now;
                }

                if (now > this.slots[i1].startTime + this.durations[this.slots[i1].type]) {
                    this.slots[i1].state = 3;
                    return true;
                }
                break;
            }
        }

        return false;
    }

    public boolean hasIdleSlot() {
        for (int i1 = 0; i1 < 4; i1++) {
            if (this.slots[i1].state == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no slot is in state 0.
     */
    public void reserve(int type) {
        for (int i1 = 0; i1 < 4; i1++) {
            if (this.slots[i1].state == 0) {
                this.slots[i1].state = 1;
                this.slots[i1].type = type;
                break;
            }
        }
    }

    /**
     * Fails when slot is outside 0..3, another slot is already in state 2, this slot is not in
     * state 1, or type is outside 0..2.
     */
    public boolean activate(int slot, long now) {
        if (slot < 0 || slot > 3) {
            return false;
        }

        for (int i1 = 0; i1 < 4; i1++) {
            if ((i1 != slot) && (this.slots[i1].state == 2)) {
                return false;
            }
        }

        if (this.slots[slot].state != 1) {
            return false;
        }

        switch (this.slots[slot].type) {
            case 0:
            case 1:
            case 2:
                this.slots[slot].startTime = now;
                this.slots[slot].state = 2;
                return true;
        }
        return false;
    }
}
