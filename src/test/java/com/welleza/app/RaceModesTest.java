/*
 * Plays each race mode from its menu page under a Host and checks what the shared
 * GameActivity.gameSave books. A mode is picked by tapping labelled controls. Its race is first
 * driven into a crash by crash, which holds the accelerator with the tilt hard over. Then drive
 * takes it to the finish, holding the accelerator and switching to the brake on sharp bends while
 * steering by tilt toward road nodes ahead. The taxi test parks the car on a stand with place. The
 * multiplayer test pairs the game with a Rival client and trades raw byte messages whose first
 * byte gives their type.
 */
package com.welleza.app;


import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.welleza.app.model.BoardSlot;
import com.welleza.app.model.Marker;
import com.welleza.app.model.Racer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every race mode started from its page under the host, driven through DrivingScreen (the pedals held as
 * touches, the steering as the tilt sensor's readings) to a crash and to its end, and booked.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceModesTest {

    @Test
    public void careerStageCrashesThenClearsWithStars() {
        Host host = menu();
        // save keeps the object GameActivity.gameSave held at the menu, and the asserts read the
        // fields the game updates on it during the frames below.
        SaveGame save = GameActivity.gameSave;
        host.tap("CAREER");
        host.tap("OPEN");
        host.tap("OPEN");
        assertEquals(11, host.screen().currentState);
        host.tap("START");
        // Right after START the fuel must read 9, the same value the top race checks after its own
        // START.
        assertEquals(9, save.getFuel());
        crashToResult(host);
        assertEquals(1, save.accident);
        assertEquals(0, save.careerStars[0]);
        // After the crash and OK the test is on state 10, the page that the following OPEN and
        // START restart the stage from.
        assertEquals(10, host.screen().currentState);

        // Gold is taken here, before the second start, so the difference below counts only what
        // the finished race paid.
        int gold = save.getGold();
        host.tap("OPEN");
        host.tap("START");
        // drive asserts endReason END_FINISH itself; 6 is the state read once the race loop has
        // ended.
        assertEquals(6, drive(host));
        int stars = save.careerStars[0];
        assertTrue(stars >= 1 && stars <= 3);
        assertEquals(1, save.missionSuccess);
        // GameActivity adds 10000 gold with the achievement for the first career star, once it has seen the star
        int license = save.achievements[0] ? 10000 : 0;
        // Worked example: 2 stars and 3 coins give 2 * STAR_GOLD + 3 * COIN_GOLD, plus 10000 when
        // achievements[0] is set, and that sum must equal the gold gained.
        assertEquals(stars * DrivingScreen.STAR_GOLD + host.screen().car.coinCount * DrivingScreen.COIN_GOLD + license,
                save.getGold() - gold);
        // travelDistance must exceed 12 * 34 = 408, and exp and maxSpeed must both be above zero.
        assertTrue(save.travelDistance > 12 * 34 && save.exp > 0 && save.maxSpeed > 0);
        assertTrue(host.until(23, 200));
        host.frames(10);
        assertTrue(host.screen().debugMode); // isLoaded reached GameActivity
        // host.saved() must hold the same first-stage stars as the live save once state 23 and ten
        // more frames have passed.
        assertEquals(stars, host.saved().careerStars[0]);
        host.tap("OK");
        assertEquals(1, host.screen().raceCursor); // the second stage is open
    }

    @Test
    public void wheelLetGoOutsideItsBoxTurnsBackToTheCentre() {
        Host host = menu();
        host.tap("CAREER");
        host.tap("OPEN");
        host.tap("OPEN");
        host.tap("START");
        assertTrue(host.until(4, 200));
        // the wheel is 200 wide at 660,340 in the screen's units: taken at its right, turned down and let go past its edge
        float scaleX = Host.WIDTH / DrivingScreen.WIDTH, scaleY = Host.HEIGHT / DrivingScreen.HEIGHT;
        BoardSlot wheel = host.screen().touchSet.slots[host.control("WHEEL", true)];
        host.finger(720 * scaleX, 340 * scaleY, true);
        host.frame();
        host.move(780 * scaleX, 400 * scaleY);
        host.frame();
        assertTrue(wheel.rotation > 20.0f);
        host.finger(780 * scaleX, 400 * scaleY, false);
        host.frames(10);
        // Ten frames after a release outside the box, the rotation must be exactly back to 0.
        assertEquals(0.0f, wheel.rotation, 0.0f);
    }

    @Test
    public void carStageClearOpensTheCarsNextStage() {
        Host host = menu();
        SaveGame save = GameActivity.gameSave;
        host.tap("CAR STAGES");
        host.tap("OPEN");
        host.tap("OPEN");
        assertEquals(14, host.screen().currentState);
        host.tap("START");
        crashToResult(host);
        assertEquals(1, save.accident);
        // car 0's insurance pays for the crash
        assertTrue(save.cars[0].insurance < 50000);
        // The crash leaves car 0 with damage[0] at 0 and its insurance below 50000.
        assertEquals(0, save.cars[0].damage[0]);

        host.tap("OPEN");
        host.tap("START");
        assertEquals(6, drive(host));
        // Finishing moves car 0 to stage 2; after state 23 and ten frames the persisted save must
        // agree.
        assertEquals(2, save.cars[0].stage);
        assertTrue(host.until(23, 200));
        host.frames(10);
        assertEquals(2, host.saved().cars[0].stage);
    }

    @Test
    public void topRaceFinishSetsTheCarsRecordAndTheLeaderboard() {
        Host host = menu();
        SaveGame save = GameActivity.gameSave;
        host.tap("TOP RACE");
        host.tap("START");
        crashToResult(host);
        // Only a finish counts a top race, so the crash leaves countTopRace at 0, and OK leads to
        // state 15.
        assertEquals(0, save.countTopRace);
        assertEquals(15, host.screen().currentState);

        // A ticket is granted so the next START has one to spend; it reads 0 right after START.
        save.ticketTopRace = 1;
        host.tap("START");
        assertEquals(0, save.ticketTopRace);
        assertEquals(9, save.getFuel());
        assertEquals(6, drive(host));
        int time = save.cars[0].record;
        assertTrue(time > 0);
        assertEquals(1, save.countTopRace);
        // Sector 15's time from the finished race is what records[15] of car 0 now holds.
        assertEquals(host.screen().car.sectorTimes[15], save.cars[0].records[15]);
        host.frames(10);
        LeaderboardScore best = Games.getLeaderboardsClient(null, new GoogleSignInAccount("local_player", "Player"))
                .loadCurrentPlayerLeaderboardScore(host.activity.getString(R.string.toprace), 0, 0).getResult().get();
        assertNotNull(best);
        // The leaderboard is read back through the Games client for "local_player"; its raw score
        // can't exceed the record just set.
        assertTrue(best.getRawScore() <= time);
    }

    @Test
    public void taxiRunPaysItsFaresWhenTheFuelRunsOut() {
        Host host = menu();
        SaveGame save = GameActivity.gameSave;
        host.tap("TAXI");
        host.tap("START");
        crashToResult(host);
        assertEquals(1, save.accident);

        host.tap("START");
        assertTrue(host.until(4, 200));
        RaceWorld world = host.screen().car;
        host.frames(220); // the start hold
        // a passenger at the first stand, stopped on it, set down where it asks
        host.finger("BRAKE", true);
        Marker stand = world.pickups[0];
        int from = stand.segment;
        place(world, stand);
        host.frames(2);
        // The first stop on the stand moves it forward along the road: its segment grows past
        // where it was, and the second stop is made at its new place.
        assertTrue(stand.segment > from);
        place(world, stand);
        host.frames(2);
        assertEquals(1, world.passengerCount);
        // parked, the taxi idles until its fuel is gone
        host.finger("BRAKE", false);
        host.tap("GEAR");
        host.tap("GEAR");
        // Two GEAR taps must leave the player in gear 0, so the taxi stands while the frames below
        // burn fuel.
        assertEquals(0, world.player.gear);
        // Up to 8000 frames are run while the race state 4 lasts; the end must then be END_FUEL.
        for (int i = 0; i < 8000 && host.screen().currentState == 4; i++) host.frame();
        assertEquals(DrivingScreen.END_FUEL, host.screen().session.endReason);
        assertEquals(1, save.taxiPassenger);
        // The save's taxi totals must equal the world's own counts, one passenger in all.
        assertEquals(world.totalFare, save.taxiFare);
        assertEquals(world.taxiDistance, save.taxiDistance);
        assertEquals(1, save.missionSuccess);
    }

    @Test
    public void championshipFinishBooksThePosition() {
        Host host = menu();
        SaveGame save = GameActivity.gameSave;
        host.tap("CHAMPIONSHIP");
        host.tap("START");
        crashToResult(host);
        // championTry counts a crash as well as a finish: 1 here, 2 after the race below.
        assertEquals(1, save.championTry);

        host.tap("START");
        assertEquals(6, drive(host));
        // position is 20 less the rivals passed; for example, passing 5 rivals gives position 15,
        // which must become championBest.
        int position = 20 - host.screen().car.rivalsPassed;
        assertTrue(position >= 1 && position <= 20);
        assertEquals(2, save.championTry);
        assertEquals(1, save.championComplete);
        assertEquals(position, save.championBest);
    }

    @Test
    public void multiplayerRoundsAgainstASecondClient() {
        Host host = menu();
        SaveGame save = GameActivity.gameSave;
        host.tap("MULTIPLAYER");
        host.tap("QUICK MATCH");
        host.frames(5);
        // The rival is made only after the game asked for a quick match and ran 5 frames. Ten
        // frames later it must be connected and must have received an 'R' message.
        Rival rival = new Rival("race rival", 0);
        host.frames(10);
        assertTrue(rival.connected && rival.got('R'));
        // the rival's version and a nonce below the game's (the game plans the rounds), then its player
        rival.send(ByteBuffer.allocate(10).put((byte) 'R').putInt(GameActivity.appVersionCode).putInt(Integer.MIN_VALUE).array());
        host.frames(3);
        // 'P' holds a type byte, a short, an int and a short (9 bytes), then 16 entries of a short
        // and 6 bytes (128), then name length 5 and "Rival" (9). That makes 146 of the 150 bytes,
        // and the last 4 stay zero.
        ByteBuffer player = ByteBuffer.allocate(150).put((byte) 'P').putShort((short) 500).putInt(0).putShort((short) 0);
        for (int i = 0; i < 16; i++) player.putShort((short) 0).put(new byte[6]);
        player.putInt(5).put("Rival".getBytes());
        rival.send(player.array());
        // Within 20 frames the game must reach state 2 and send 'I' back.
        assertTrue(host.until(2, 20));
        assertTrue(rival.got('I'));

        // round 1: the rival reports its loss
        host.frames(10);
        // The rival's 'O' with result 'N' ends round 1; within two frames the game is on state 31
        // with a win and a streak of 1 booked.
        rival.send(new byte[]{'O', 'N', 0});
        host.frames(2);
        assertEquals(31, host.screen().currentState);
        assertEquals(1, save.win);
        assertEquals(1, save.streak);
        int rating = save.getRating();
        assertTrue(rating > 0);
        // Multiplayer slot 0 reads state 1 after the booked win.
        assertEquals(1, save.multiplayer.slots[0].state);
        host.frames(100);
        assertTrue(rival.got('A'));
        LeaderboardScore score = Games.getLeaderboardsClient(null, new GoogleSignInAccount("local_player", "Player"))
                .loadCurrentPlayerLeaderboardScore(host.activity.getString(R.string.leaderboard), 0, 0).getResult().get();
        // The rating booked after round 1 must be the score on the leaderboard the game submits
        // to.
        assertEquals(rating, score.getRawScore());

        // round 2, once both have reported: the game's car crashes
        rival.received.clear();
        rival.send(new byte[]{'A', 0, 100, 0});
        assertTrue(host.until(2, 10));
        // In multiplayer, crash waits for state 2 rather than 4, and this crash must end the round
        // on state 31.
        assertEquals(31, crash(host));
        host.frames(2);
        // The game's own report after its crash carries the same 'N' result the rival sent for its
        // loss.
        assertTrue(gotGameOver(rival, 'N'));
        assertEquals(1, save.lose);
        assertEquals(0, save.streak);
        // The loss resets the streak and brings the rating below the round-1 value.
        assertTrue(save.getRating() < rating);

        // round 3: the rival leaves during the race, a win by the room's failure
        host.frames(100);
        rival.send(new byte[]{'A', 0, 100, 0});
        assertTrue(host.until(2, 10));
        host.frames(10);
        // The rival leaves mid-race; within two frames the game must be on state 31 with a second
        // win.
        rival.leave();
        host.frames(2);
        assertEquals(31, host.screen().currentState);
        assertEquals(2, save.win);
    }

    /** A single-player race driven into a crash, its crash shot and its result, then OK back to its page. */
    static void crashToResult(Host host) {
        // A single-player crash must end on state 5, and state 23 must follow within 200 frames
        // before OK is tapped.
        assertEquals(5, crash(host));
        assertTrue(host.until(23, 200));
        host.tap("OK");
    }

    /**
     * Scans every message kept since the last clear, and needs at least two bytes to read the
     * result.
     */
    private static boolean gotGameOver(Rival rival, char result) {
        for (byte[] message : rival.received)
            if (message.length > 1 && message[0] == 'O' && message[1] == result) return true;
        return false;
    }

    /** Waits out the start, then drives with the accelerator held and the wheel (tilt) hard over, to a crash. */
    private static int crash(Host host) {
        // Multiplayer races are waited on at state 2, others at 4. The state is kept so the loop
        // below stops as soon as it changes.
        assertTrue(host.until(host.screen().car.multiplayer ? 2 : 4, 200));
        int state = host.screen().currentState;
        RaceWorld world = host.screen().car;
        // Category 23 races get two IGNITION taps before the accelerator is pressed.
        if (world.levelInfo.category == 23) {
            host.tap("IGNITION");
            host.tap("IGNITION");
        }
        // A car in gear 0 gets one GEAR tap so it is not left there while the accelerator is held.
        if (world.player.gear == 0) host.tap("GEAR");
        host.finger("ACCEL", true);
        host.tilt(5.0f);
        // Up to 900 frames are run with the accelerator held and tilt 5; the player must have
        // crashed by then.
        for (int i = 0; i < 900 && host.screen().currentState == state; i++) host.frame();
        host.finger("ACCEL", false);
        // The pedal and the tilt are released so later steps start from no input.
        host.tilt(0.0f);
        assertTrue(world.player.crashed);
        return host.screen().currentState;
    }

    /**
     * Drives the race to its end: the accelerator held, the brake for sharp bends, the tilt steering at a
     * node ahead (a lane off the centre when a car is in the way).
     */
    private int drive(Host host) {
        assertTrue(host.until(4, 200));
        RaceWorld world = host.screen().car;
        host.finger("ACCEL", true);
        boolean braking = false;
        // Up to 12000 frames are run while the race state 4 lasts; reaching the cap fails the
        // END_FINISH assert.
        for (int i = 0; i < 12000 && host.screen().currentState == 4; i++) {
            float bend = 0.0f;
            // bend is the largest heading change over the next five nodes, each wrapped into
            // -180..180. For example, 350 against 10 gives -340, which wraps to 20.
            for (int k = 1; k <= 5; k++) {
                float turn = world.roadNodes[world.player.state + k].angle - world.roadNodes[world.player.state].angle;
                while (turn > 180) turn -= 360;
                while (turn < -180) turn += 360;
                bend = Math.max(bend, Math.abs(turn));
            }
            // The car brakes above speed 14 when bend is 80 or more, above 22 when it is 50 or
            // more, and otherwise only above 99.
            boolean slow = world.speed > (bend >= 80.0f ? 14.0f : bend >= 50.0f ? 22.0f : 99.0f);
            if (slow != braking) {
                // Pedals change only when the choice flips, and the held pedal is lifted before
                // the other goes down.
                host.finger(slow ? "ACCEL" : "BRAKE", false);
                host.finger(slow ? "BRAKE" : "ACCEL", true);
                braking = slow;
            }
            // the first node at least 10 m and a third of a second ahead, but not past a right-angle corner's start
            int n = world.player.state + 1;
            // The search stops at node 660, at a variant 7 or 8 node, or at the first node at
            // least 10 + 0.3 * speed away. At speed 20 that distance is 16.
            while (n < 660 && world.roadNodes[n].variant != 7 && world.roadNodes[n].variant != 8
                    && Math.hypot(world.roadNodes[n].x - world.player.frontBox.center.x,
                    world.roadNodes[n].y - world.player.frontBox.center.y) < 10.0f + world.speed * 0.3f) n++;
            float angle = world.roadNodes[n].angle;
            float normalX = (float) Math.cos(Math.toRadians(angle)), normalY = (float) Math.sin(Math.toRadians(angle));
            float lane = 0.0f;
            for (Racer r : world.traffic) {
                if (!r.active || r.sequence < world.player.state - 1 || r.sequence > world.player.state + 5) continue;
                // side is a car's offset from its node projected on the normal; the lane moves
                // only for cars from one node behind to five ahead.
                float side = (r.position.center.x - world.roadNodes[r.sequence].x) * normalX
                        + (r.position.center.y - world.roadNodes[r.sequence].y) * normalY;
                // A car within 3 of the current lane pushes the lane 3.5 to its other side, and
                // later cars are checked against the new lane.
                if (Math.abs(side - lane) < 3.0f) lane = side > 0 ? -3.5f : 3.5f;
            }
            float dx = world.roadNodes[n].x + lane * normalX - world.player.frontBox.center.x;
            float dy = world.roadNodes[n].y + lane * normalY - world.player.frontBox.center.y;
            // The error is the bearing to the target, taken as atan2(dx, -dy) in degrees, less
            // frontBox.angle, then wrapped.
            float error = (float) Math.toDegrees(Math.atan2(dx, -dy)) - world.player.frontBox.angle;
            while (error > 180) error -= 360;
            while (error < -180) error += 360;
            // The tilt is error * 0.02 clamped to plus or minus 0.5, then divided by 0.03. For
            // example, an error of 10 gives 0.2, so the tilt is about 6.67.
            host.tilt(Math.max(-0.5f, Math.min(0.5f, error * 0.02f)) / 0.03f);
            host.frame();
        }
        // Whichever pedal is held at the end is released.
        host.finger(braking ? "BRAKE" : "ACCEL", false);
        host.tilt(0.0f);
        assertEquals(DrivingScreen.END_FINISH, host.screen().session.endReason);
        return host.screen().currentState;
    }

    /** Stops the taxi inside a stand (RaceWorld's placing, as RaceWorldTest does it). */
    private static void place(RaceWorld world, Marker stand) {
        float angle = stand.box.angle;
        world.player.setPosition(stand.box.center.x, stand.box.center.y, angle);
        // The nose is set pivotOffset from the centre along (-sin, cos) of the stand's angle,
        // consistent with that pose.
        world.player.noseX = stand.box.center.x - (float) Math.sin(Math.toRadians(angle)) * world.player.pivotOffset;
        world.player.noseY = stand.box.center.y + (float) Math.cos(Math.toRadians(angle)) * world.player.pivotOffset;
        world.player.state = stand.segment;
        // state is set to the stand's segment and the velocity is zeroed, so the taxi stands on
        // the stand.
        world.player.velocity.set(0.0f, 0.0f);
    }

    /** The main menu, on a device with the accelerometer the game steers by. */
    private static Host menu() {
        Host host = Host.menu();
        // Fails early when sensorOn is false, since crash and drive steer only by tilt.
        assertTrue(host.screen().sensorOn);
        return host;
    }
}
