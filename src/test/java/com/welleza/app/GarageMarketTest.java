/*
 * Tests the garage, market, assignment and box flows by tapping through the menus of a fresh Host
 * in each test and reading the shared GameActivity.gameSave. Most tests end by writing the save to
 * text with toString and loading it into a new SaveGame through reloaded, so every change they
 * check must also survive that round trip. grantPick, assertLanded and held let rewards be granted
 * and checked on the same path the game uses to land them.
 */
package com.welleza.app;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The garage, the market, the daily assignments and the reward boxes, each reached from the main menu
 * through its controls; what they change in the save is still there after the save text is loaded back.
 */
@RunWith(RobolectricTestRunner.class)
public class GarageMarketTest {
    private Host host;
    private SaveGame save;

    @Before
    public void setUp() {
        // A new menu-ready Host is built for each test, and save is read after it, so save is the
        // one that run uses.
        host = Host.menu();
        save = GameActivity.gameSave;
    }

    private SaveGame reloaded() {
        SaveGame loaded = new SaveGame();
        loaded.load(save.toString());
        return loaded;
    }

    @Test
    public void garageFitsASparePartAndChoosesTheCarAMatchSends() {
        // A spare part, 3045, waits in slot 1 of car 0's row 2, and car 3 is made usable at stage
        // 1 with all six rows filled.
        save.cars[0].parts[2][1] = 3045;
        save.cars[3].stage = 1;
        for (int r = 0; r < 6; r++) save.cars[3].parts[r][0] = 2;

        host.tap("GARAGE");
        host.tap("PARTS");
        host.tap("EQUIP 3");
        assertEquals(20, host.screen().currentState);
        assertEquals(3045, save.cars[0].parts[2][0]);
        // Equipping puts the spare into row 2's first slot, and the spare slot is left holding 1
        // rather than emptied.
        assertEquals(1, save.cars[0].parts[2][1]);
        assertEquals(1, save.countEquip);
        save.cars[0].computeScores();
        assertEquals(VehicleTable.specs[0].stats[1] + 5 + 1 + 45 + 3, save.cars[0].scores[1]);

        host.tap("BACK");
        for (int i = 0; i < 3; i++) host.tap("NEXT CAR");
        host.tap("SELECT");
        // Three NEXT CAR taps from car 0 reach car 3, and SELECT makes it the car a match sends.
        assertEquals(3, host.screen().car.selectedIndex);
        assertEquals(3, host.screen().car.player.carId);
        assertEquals(save.cars[3].totalScore(), host.screen().car.player.garage[3].score);
        assertEquals(2, host.screen().car.player.garage[3].levels[5]);
        // Car 4 was never made usable, so its garage entry carries no score.
        assertEquals(0, host.screen().car.player.garage[4].score);

        SaveGame loaded = reloaded();
        assertArrayEquals(save.cars[0].parts[2], loaded.cars[0].parts[2]);
        assertEquals(1, loaded.countEquip);
    }

    @Test
    public void marketSellsEachOfferOnceForItsPrice() {
        save.addGold(20000);
        save.addRuby(500);
        // Set beforehand so the test can see that opening the market clears it.
        host.screen().bonusAlert = true;
        TrafficAction goods = save.market.actions[0];
        TrafficAction part = save.market.actions[2];
        // Ruby offers carry a negative price, so it is negated here; gold offers carry a positive
        // one.
        int goldPrice = goods.price, rubyPrice = -part.price;
        int stageCoupons = save.cars[goods.slot].couponStage, partCoupons = save.cars[goods.slot].couponParts;
        int tickets = save.ticketTopRace;

        host.tap("MARKET");
        assertFalse(host.screen().bonusAlert);
        host.tap("OFFER 1");
        host.tap("BUY");
        // The second BUY finds the quantity at 0, so gold is charged once only.
        host.tap("BUY");
        assertEquals(20000 - goldPrice, save.getGold());
        assertEquals(0, goods.quantity);
        // The state says which good the offer was, in the order held uses: 2 is stage coupons, 3
        // part coupons and 5 top race tickets.
        assertEquals(stageCoupons + (goods.state == 2 ? 1 : 0), save.cars[goods.slot].couponStage);
        assertEquals(partCoupons + (goods.state == 3 ? 1 : 0), save.cars[goods.slot].couponParts);
        assertEquals(tickets + (goods.state == 5 ? 1 : 0), save.ticketTopRace);
        assertEquals(1, save.assignments.timers[8].count);

        host.tap("BACK");
        host.tap("OFFER 3");
        host.tap("BUY");
        assertEquals(500 - rubyPrice, save.getRuby());
        assertEquals(6, part.state);
        int[] row = save.cars[part.slot].parts[part.part];
        // Parts fill a row from the front, so scanning back from index 8, the last filled entry is
        // the one just bought.
        int k = 8;
        while (row[k] == 0) k--;
        assertEquals(part.ability, row[k]);

        SaveGame loaded = reloaded();
        assertEquals(save.getGold(), loaded.getGold());
        assertEquals(save.getRuby(), loaded.getRuby());
        assertEquals(0, loaded.market.actions[0].quantity);
        assertEquals(0, loaded.market.actions[2].quantity);
        assertEquals(1, loaded.assignments.timers[8].count);
        assertArrayEquals(row, loaded.cars[part.slot].parts[part.part]);
    }

    @Test
    public void assignmentCountsToItsTargetAndPaysOnce() {
        // This adds 60 toward assignment 4, whose claim control is CLAIM 5, and the first claim
        // pays nothing because the target is not met.
        host.screen().countAssignment(4, 60);
        host.tap("ASSIGNMENTS");
        host.tap("CLAIM 5");
        assertEquals(0, save.getGold());
        host.screen().countAssignment(4, 60);
        // Two adds of 60 make 120, which is held at 100.
        assertEquals(100, save.assignments.timers[4].count);
        host.tap("CLAIM 5");
        host.tap("CLAIM 5");
        // The two claims pay 2000 once, and received then blocks a second payout.
        assertEquals(2000, save.getGold());
        assertTrue(save.assignments.timers[4].received);

        SaveGame loaded = reloaded();
        assertTrue(loaded.assignments.timers[4].received);
        assertEquals(100, loaded.assignments.timers[4].count);
        assertEquals(2000, loaded.getGold());
    }

    @Test
    public void boxUnlocksOneAtATimeAndOpensForItsReward() {
        save.multiplayer.reserve(1);
        // The two reserved boxes start in state 1.
        save.multiplayer.reserve(0);
        host.tap("BOXES");
        host.tap("BOX 1");
        host.tap("BOX 2");
        assertEquals(2, save.multiplayer.slots[0].state);
        // Box 1 begins unlocking (state 2) while box 2 stays waiting, as only one unlocks at a
        // time.
        assertEquals(1, save.multiplayer.slots[1].state);

        // Backdating the start by 1801 seconds is enough for box 1 to reach state 3, ready, within
        // ten frames.
        save.multiplayer.slots[0].startTime -= 1801;
        for (int i = 0; i < 10 && !host.screen().hasActiveOrder; i++) host.frame();
        assertEquals(3, save.multiplayer.slots[0].state);
        // A snapshot taken before opening, so assertLanded can compare the good or the part row
        // against it.
        SaveGame before = reloaded();
        host.tap("BOX 1");
        assertEquals(0, save.multiplayer.slots[0].state);
        assertLanded(before, host.screen().lastReward);

        before = reloaded();
        host.tap("FREE BOX");
        host.tap("FREE BOX");
        assertTrue(save.lastFreeBoxTime > before.lastFreeBoxTime && save.lastFreeBoxTime <= save.curTime);
        assertLanded(before, host.screen().lastReward);
        // The count of 2 covers the ready box and the free box opened here.
        assertEquals(2, save.assignments.timers[7].count);

        SaveGame loaded = reloaded();
        assertEquals(0, loaded.multiplayer.slots[0].state);
        assertEquals(1, loaded.multiplayer.slots[1].state);
        assertEquals(save.lastFreeBoxTime, loaded.lastFreeBoxTime);
        assertEquals(2, loaded.assignments.timers[7].count);
    }

    @Test
    public void garageAssemblesInsuresUpgradesAndMakesParts() {
        CarRecord record = save.cars[1];
        host.tap("GARAGE");
        host.tap("NEXT CAR");
        host.tap("ASSEMBLE");
        host.tap("SELECT");
        // Car 1 has no parts yet, so ASSEMBLE does nothing and SELECT leaves car 0 chosen.
        assertEquals(0, host.screen().car.selectedIndex);
        // parts the game picks for its rewards, until one row of car 1 is left empty, then all are filled
        for (int rows = 5; rows <= 6; rows++) {
            // Rewards are random, so up to 5000 picks of type 2 are drawn until the wanted number
            // of rows has a fitted part.
            for (int i = 0; i < 5000 && filledRows(record) < rows; i++) grantPick(2);
            assertEquals(rows, filledRows(record));
            host.tap("ASSEMBLE");
            // Five rows are not enough; the sixth lets ASSEMBLE move the car to stage 1.
            assertEquals(rows == 6 ? 1 : 0, record.stage);
        }
        assertEquals(DrivingScreen.FULL_COVER, record.insurance);
        assertEquals(1, save.countAssemble);
        host.tap("SELECT");
        assertEquals(1, host.screen().car.selectedIndex);
        assertEquals(record.totalScore(), host.screen().car.player.garage[1].score);

        host.tap("INSURANCE");
        // At full cover the insurance tap buys nothing and the count stays 0.
        assertEquals(0, save.countInsurance);
        host.tap("BACK");
        host.tap("CAR STAGES");
        host.tap("OPEN");
        host.tap("OPEN");
        host.tap("START");
        RaceModesTest.crashToResult(host);
        // The crash wore the cover down, and the top-up costs exactly the missing amount.
        int price = DrivingScreen.FULL_COVER - record.insurance;
        assertTrue(price > 0);
        host.tap("BACK");
        host.tap("BACK");
        host.tap("GARAGE");
        // Gold is set to one short of the price, so this tap must fail and the next, after 1 more
        // is added, succeed.
        save.addGold(price - 1 - save.getGold());
        host.tap("INSURANCE");
        assertEquals(0, save.countInsurance);
        save.addGold(1);
        host.tap("INSURANCE");
        assertEquals(DrivingScreen.FULL_COVER, record.insurance);
        assertEquals(1, save.countInsurance);
        host.frames(5);
        assertTrue(save.achievements[2]);
        // Paying left 0 gold, so these 10000 arrived with the achievement during the five frames.
        assertEquals(10000, save.getGold());

        // coupons the game picks for its rewards: the upgrade's price and a part coupon
        int upgradePrice = VehicleTable.specs[1].baseCoupons + 1;
        host.tap("UPGRADE");
        host.tap("PARTS");
        host.tap("MAKE PART");
        // Without coupons neither the upgrade nor the part goes through.
        assertEquals(1, record.stage);
        assertEquals(0, save.countManufacture);
        // Picks of type 0 are drawn until there are coupons for the upgrade and for one part.
        for (int i = 0; i < 5000 && (record.couponStage < upgradePrice || record.couponParts < 1); i++) grantPick(0);
        int coupons = record.couponParts, parts = partCount(record);
        host.tap("MAKE PART");
        assertEquals(coupons - 1, record.couponParts);
        assertEquals(parts + 1, partCount(record));
        assertEquals(1, save.countManufacture);
        int stageCoupons = record.couponStage;
        host.tap("BACK");
        host.tap("UPGRADE");
        assertEquals(2, record.stage);
        // The upgrade from stage 1 cost baseCoupons + 1 stage coupons.
        assertEquals(stageCoupons - upgradePrice, record.couponStage);
        assertEquals(1, save.countUpgrade);

        SaveGame loaded = reloaded();
        assertEquals(2, loaded.cars[1].stage);
        assertEquals(1, loaded.countAssemble);
        assertEquals(1, loaded.countInsurance);
        assertEquals(1, loaded.countManufacture);
        assertEquals(1, loaded.countUpgrade);
    }

    // a reward the game picks for a box of this type, landed as the game lands it
    private void grantPick(int type) {
        // grant is the screen's own path, so counts and rows change as they would in play.
        TrafficAction reward = new TrafficAction();
        reward.start(type);
        host.screen().grant(reward);
    }

    private static int filledRows(CarRecord record) {
        int rows = 0;
        // A row counts as filled when its first, fitted slot holds a part.
        for (int r = 0; r < 6; r++) if (record.parts[r][0] > 0) rows++;
        return rows;
    }

    private static int partCount(CarRecord record) {
        int count = 0;
        for (int[] row : record.parts) for (int part : row) if (part > 0) count++;
        return count;
    }

    // the reward's good has grown by its quantity since before, or its part sits in its row
    private void assertLanded(SaveGame before, TrafficAction reward) {
        if (reward.state == 6) {
            int[] row = save.cars[reward.slot].parts[reward.part];
            // The first slot that was empty before the reward is where a new part must land.
            int k = 0;
            while (before.cars[reward.slot].parts[reward.part][k] > 0) k++;
            assertEquals(reward.ability, row[k]);
        } else {
            assertEquals(held(before, reward) + reward.quantity, held(save, reward));
        }
    }

    private int held(SaveGame s, TrafficAction reward) {
        int[] goods = {s.getFuel(), s.getGold(), s.cars[reward.slot].couponStage, s.cars[reward.slot].couponParts,
                s.getRuby(), s.ticketTopRace};
        // The state indexes this array: 0 fuel, 1 gold, 2 stage coupons, 3 part coupons, 4 rubies,
        // 5 tickets; state 6, a part, takes the other branch.
        return goods[reward.state];
    }
}
