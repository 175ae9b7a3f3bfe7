/*
 * One recorded event's type, value and gold. reset marks the event free with type -1 and zeros.
 */
package com.welleza.app.model;

public class Event {
    public int type;
    public int value;
    public int gold;

    public Event() {
        reset();
    }

    public void reset() {
        this.type = -1;
        this.value = 0;
        this.gold = 0;
    }
}
