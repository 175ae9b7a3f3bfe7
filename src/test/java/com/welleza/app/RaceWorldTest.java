/*
 * Builds races straight through RaceWorld, with no screen. Before each test, setUp loads the
 * vehicle specs and resets the shared GameActivity.gameSave, then makes a new RaceWorld.
 * startStage sets mode 0 and a level before resetRace builds the race. placePlayer puts the car on
 * a chosen spot and node, so isCrashed, collectCoin and updatePickups can be checked on that pose
 * right away.
 */
package com.welleza.app;

import com.welleza.app.model.Effect;
import com.welleza.app.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Races built by RaceWorld.resetRace from EventData's stages, and the collision checks the screen
 * calls each frame.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceWorldTest {
    private RaceWorld world;

    @Before
    public void setUp() {
        // The specs are loaded before the save reset and the world, which depend on them in that
        // order.
        VehicleTable.initSpecs();
        GameActivity.gameSave.reset();
        world = new RaceWorld();
    }

    private void startStage(int level) {
        world.gameMode = 0;
        world.level = level;
        // resetRace reads gameMode and level, so both are set before it is called.
        world.resetRace();
    }

    private void placePlayer(float x, float y, float angle, int node) {
        world.player.setPosition(x, y, angle);
        // The node is set with the pose because traffic starts and markers in these tests are tied
        // to node numbers.
        world.player.state = node;
    }

    private static Marker firstActive(Marker[] markers) {
        for (Marker m : markers) {
            if (m.active) return m;
        }
        return null;
    }

    @Test
    public void acceleratorAlongTheFirstStraightStaysOnTheRoad() {
        startStage(0);
        // Nodes 5 to 16 are straights at heading 0, so the road's centre line keeps node 7's x.
        float lineX = world.roadNodes[7].x;
        // At most 600 steps of 0.05 each are run, ending early once the car reaches node 16.
        for (int frame = 0; frame < 600 && world.player.state < 16; frame++) {
            world.update(0.05f, 2, true, false, 0.0f);
            assertFalse(world.isCrashed());
            // Every frame the car must stay within 0.5 of node 7's x with no crash, and it must
            // pass speed 15 by node 16.
            assertEquals(lineX, world.player.frontBox.center.x, 0.5f);
        }
        assertEquals(16, world.player.state);
        assertTrue(world.speed > 15.0f);
    }

    @Test
    public void busStageGivesACollisionBoxLongerThanWide() {
        startStage(18);
        assertEquals(16, world.player.carType);
        assertTrue(world.player.frontBox.length > world.player.frontBox.width);
    }

    @Test
    public void carInTheWayIsACrash() {
        startStage(0);
        assertFalse(world.isCrashed());
        // A traffic car is started 2 units ahead in y, at the player's angle and node.
        world.traffic[0].start(3, world.player.frontBox.center.x, world.player.frontBox.center.y - 2.0f,
                world.player.frontBox.angle, world.player.state);
        assertTrue(world.isCrashed());
    }

    @Test
    public void wallIsACrash() {
        startStage(2);
        Marker wall = firstActive(world.walls);
        assertNotNull(wall);
        placePlayer(wall.box.center.x, wall.box.center.y, wall.box.angle, wall.segment);
        assertTrue(world.isCrashed());
        // Deactivating that wall clears the crash, so only active walls count.
        wall.active = false;
        assertFalse(world.isCrashed());
    }

    @Test
    public void coinIsCollectedOnce() {
        startStage(0);
        Effect coin = world.coins[0];
        assertTrue(coin.visible);
        placePlayer(coin.box.center.x, coin.box.center.y, world.roadNodes[coin.segment].angle, coin.segment);
        assertTrue(world.collectCoin());
        assertEquals(1, world.coinCount);
        // A second call on the same coin returns false.
        assertFalse(world.collectCoin());
    }

    @Test
    public void passengerPickedUpAndDroppedOffPaysAFare() {
        world.gameMode = 4;
        world.resetRace();
        Marker pickup = world.pickups[0];
        int from = pickup.segment;
        placePlayer(pickup.box.center.x, pickup.box.center.y, pickup.box.angle, pickup.segment);
        assertTrue(world.updatePickups());
        assertTrue(pickup.segment > from);
        // The first update moves the pickup forward; a second update at the player's old spot
        // returns false.
        assertFalse(world.updatePickups());
        placePlayer(pickup.box.center.x, pickup.box.center.y, pickup.box.angle, pickup.segment);
        assertTrue(world.updatePickups());
        assertTrue(pickup.hit);
        assertEquals(1, world.passengerCount);
        // The fare distance is 10 per segment between the stands; for example, 4 segments give 40.
        assertEquals((pickup.segment - from) * 10, world.taxiDistance);
    }
}
