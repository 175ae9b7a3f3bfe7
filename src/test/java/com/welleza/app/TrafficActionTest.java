/*
 * Drives TrafficAction against the loaded vehicle specs and a freshly reset save, checking which
 * offers it refuses. Offers are rolled at random, so each check repeats its call 100 or 200 times:
 * a forbidden offer that slipped through would almost surely show up. A coupon offer is state 2,
 * and it must never go to a car that cannot take one. A part offer must skip rows that are already
 * finished.
 */
package com.welleza.app;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The offers TrafficAction.advance turns down and rolls again.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficActionTest {
    private final TrafficAction action = new TrafficAction();

    @Before
    public void setUp() {
        VehicleTable.initSpecs();
        // A fresh game owns car 0 only.
        GameActivity.gameSave.reset();
    }

    @Test
    public void noCouponForACarNotComplete() {
        // Slots 5 and 6, the only ones preferSlot 5 can give, hold incomplete cars.
        for (int i = 0; i < 200; i++) {
            action.advance(0, 5);
            assertNotEquals(2, action.state);
        }
    }

    @Test
    public void noCouponPastStageTenOrItsCouponLimit() {
        CarRecord car = GameActivity.gameSave.cars[0];
        car.stage = 11;
        for (int i = 0; i < 200; i++) {
            action.advance(8, 0);
            assertNotEquals(2, action.state);
        }
        car.stage = 10;
        // At baseCoupons + 10 no coupon is offered; one step below that limit, a coupon for car 0
        // turns up within 200 tries.
        car.couponStage = VehicleTable.specs[0].baseCoupons + 10;
        for (int i = 0; i < 200; i++) {
            action.advance(8, 0);
            assertNotEquals(2, action.state);
        }
        car.couponStage--;
        boolean offered = false;
        for (int i = 0; i < 200 && !offered; i++) {
            action.advance(8, 0);
            offered = action.state == 2;
        }
        assertTrue(offered);
        assertEquals(0, action.slot);
    }

    @Test
    public void noPartForAFinishedRow() {
        for (CarRecord car : GameActivity.gameSave.cars) {
            // Setting index 8 to 1 in all five rows marks every row of every car as finished.
            for (int row = 0; row < 5; row++) car.parts[row][8] = 1;
        }
        for (int i = 0; i < 100; i++) {
            action.start(2);
            assertEquals(6, action.state);
            // With no row left to offer, start(2) always ends in state 6 with part 5, one past the
            // last row.
            assertEquals(5, action.part);
        }
    }
}
