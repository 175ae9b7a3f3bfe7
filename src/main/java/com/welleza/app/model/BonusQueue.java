/*
 * Keeps up to six pending bonuses in a fixed array, and only entry 0 counts down. push either
 * merges a bonus into an active entry of the same type or takes the first free entry. advance
 * ticks entry 0 and, once it expires, shifts the others forward. push fills the first free entry
 * and advance shifts entries down, so while only these methods change the array, the active
 * entries sit together at the front.
 */
package com.welleza.app.model;

public class BonusQueue {
    public final Bonus[] bonuses = new Bonus[6];

    public BonusQueue() {
        for (int i1 = 0; i1 < 6; i1++) {
            this.bonuses[i1] = new Bonus();
        }
    }

    public void resetAll() {
        for (int i1 = 0; i1 < 6; i1++) {
            this.bonuses[i1].reset();
        }
    }

    /**
     * If all six entries are active with other types, the bonus is dropped. Merging adds to the
     * count and raises timeLeft to at least 0.5. A new entry starts at 1.2.
     */
    public void push(int type, int count) {
        for (int i1 = 0; i1 < 6; i1++) {
            if ((!this.bonuses[i1].active) || (this.bonuses[i1].type == type)) {
                if (this.bonuses[i1].active) {
                    this.bonuses[i1].count += count;
                    if (this.bonuses[i1].timeLeft < 0.5F) {
                        this.bonuses[i1].timeLeft = 0.5F;
                    }
                } else {
                    this.bonuses[i1].active = true;
                    this.bonuses[i1].type = type;
                    this.bonuses[i1].count = count;
                    this.bonuses[i1].timeLeft = 1.2F;
                }
                return;
            }
        }
    }

    public boolean advance(float dt) {
        if (this.bonuses[0].active) {
            this.bonuses[0].timeLeft -= dt;

            if (this.bonuses[0].timeLeft < 0.8F) {
                this.bonuses[0].speed = 0.0F;
            } else {
                // A parabola in timeLeft: 160 at a fresh 1.2, down to -20 at 0.9, then back to 0
                // at 0.8. Below 0.8 the branch above holds it at 0.
                this.bonuses[0].speed = (this.bonuses[0].timeLeft - 0.9F) * (this.bonuses[0].timeLeft - 0.9F) * 2000.0F - 20.0F;
            }

            if (this.bonuses[0].timeLeft < 0.0F) {
                // Shifts entries 1..5 down one place and frees entry 5. Returns true when the new
                // entry 0 is active.
                for (int i1 = 0; i1 < 5; i1++) {
                    this.bonuses[i1].active = this.bonuses[(i1 + 1)].active;
                    this.bonuses[i1].type = this.bonuses[(i1 + 1)].type;
                    this.bonuses[i1].count = this.bonuses[(i1 + 1)].count;
                    this.bonuses[i1].timeLeft = this.bonuses[(i1 + 1)].timeLeft;
                }
                this.bonuses[5].reset();

                if (this.bonuses[0].active) {
                    return true;
                }
            } else if ((this.bonuses[0].timeLeft + dt > 1.19F) && (this.bonuses[0].type != 2)) {
                return true;
            }
        }

        return false;
    }
}
