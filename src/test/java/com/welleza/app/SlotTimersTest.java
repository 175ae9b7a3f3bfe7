/*
 * Checks SlotTimers through its state numbers: reserve puts a slot in state 1, activate with a
 * start time moves it to state 2, and tick with the current time returns true and sets state 3
 * once that slot's wait has passed.
 */
package com.welleza.app;

import com.welleza.app.model.SlotTimers;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The box slots GameActivity ticks: reserved, started, then open once their duration has passed.
 */
public class SlotTimersTest {
    private final SlotTimers boxes = new SlotTimers();

    @Before
    public void setUp() {
        boxes.reset();
    }

    @Test
    public void boxOpensAfterItsDuration() {
        boxes.reserve(1);
        assertEquals(1, boxes.slots[0].state);
        assertTrue(boxes.activate(0, 1000L));
        assertEquals(2, boxes.slots[0].state);
        // Started at 1000, so 1800 ms later the box is still shut and 1801 ms later it opens.
        assertFalse(boxes.tick(2800L));
        assertTrue(boxes.tick(2801L));
        assertEquals(3, boxes.slots[0].state);
    }

    @Test
    public void onlyAReservedBoxStartsAndOneAtATime() {
        boxes.reserve(0);
        boxes.reserve(0);
        // The two reserve calls leave slot 2 unreserved, so activate refuses it, and refuses index
        // 4 as well.
        assertFalse(boxes.activate(2, 0L));
        assertFalse(boxes.activate(4, 0L));
        assertTrue(boxes.activate(0, 0L));
        // Slot 0 is already running, so this second start is refused.
        assertFalse(boxes.activate(1, 0L));
    }

    @Test
    public void clockSetBackRestartsTheWait() {
        boxes.reserve(0);
        boxes.activate(0, 5000L);
        // A tick earlier than the start time (1000 against 5000) opens nothing and moves the start
        // back to that tick, so the wait counts from 1000 and the box is open by 1901.
        assertFalse(boxes.tick(1000L));
        assertEquals(1000L, boxes.slots[0].startTime);
        assertTrue(boxes.tick(1901L));
    }
}
