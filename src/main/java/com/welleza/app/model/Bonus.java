/*
 * Holds one queued bonus: its type, count, remaining time and a speed value. reset frees the bonus
 * but keeps type and timeLeft.
 */
package com.welleza.app.model;

public class Bonus {
    public int type;
    public float timeLeft;
    public float speed;
    public boolean active;
    public int count;

    public Bonus() {
        this.active = false;
        this.count = 0;
    }

    public void reset() {
        this.active = false;
        this.count = 0;
        this.speed = 0.0F;
    }
}
