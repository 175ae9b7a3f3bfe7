/*
 * Checks SaveGame's save text and its guards. A save filled with gold, market offers, assignment
 * timers, multiplayer slots, career stars and car progress is written with toString and read into
 * a fresh SaveGame by load, and each field must come back. A Host at the menu persists to the
 * cloud, and the stored snapshot must equal lastJson. A hand-built, encrypted JSON shows that load
 * takes the gold only when its check value matches.
 */
package com.welleza.app;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.welleza.app.model.AesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The save text SaveGame.toString writes and load reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
    @Before
    public void setUp() {
        // The specs are loaded before the reset, the same order RaceWorldTest uses.
        VehicleTable.initSpecs();
        GameActivity.gameSave.reset();
    }

    @Test
    public void saveThenLoadKeepsTheProgress() {
        // A separate SaveGame is used so the round trip doesn't go through GameActivity.gameSave.
        SaveGame save = new SaveGame();
        save.reset();
        save.addGold(12345);
        save.addRuby(67);
        save.addFuel(5);
        // A top-race ticket offer: a fresh market never rolls one for a game under 600 exp.
        save.market.actions[0].state = 5;
        save.market.actions[2].slot = 2;
        save.market.actions[2].part = 4;
        save.market.actions[2].ability = 3012;
        // Fixed times are used so the loaded timestamps can be compared exactly.
        save.assignments.setStartTime(1500000000L);
        save.assignments.timers[3].received = true;
        save.assignments.timers[3].count = 4;
        // Reserving type 2 and then activating slot 0 must come back as state 2, type 2 and that
        // start time.
        save.multiplayer.reserve(2);
        save.multiplayer.activate(0, 1500000100L);
        save.careerStars[7] = 3;
        // Two far-apart entries are set, and the whole careerStars array is compared after
        // loading.
        save.careerStars[2999] = 1;
        save.cars[2].stage = 4;
        save.cars[2].parts[1][0] = 3045;
        save.cars[2].damage[0] = 900;
        save.cars[2].records[15] = 4321;

        SaveGame loaded = new SaveGame();
        loaded.load(save.toString());

        assertEquals(12345, loaded.getGold());
        assertEquals(67, loaded.getRuby());
        // The reloaded fuel must read 15 after the addFuel(5) above.
        assertEquals(15, loaded.getFuel());
        // The market is compared against the saved object's own values, including the fields this
        // test never set.
        assertEquals(save.market.resetTime, loaded.market.resetTime);
        for (int i = 0; i < 3; i++) {
            TrafficAction saved = save.market.actions[i], back = loaded.market.actions[i];
            assertArrayEquals(new int[] {saved.state, saved.slot, saved.part, saved.ability, saved.quantity, saved.price},
                    new int[] {back.state, back.slot, back.part, back.ability, back.quantity, back.price});
        }
        assertEquals(1500000000L, loaded.assignments.resetTime);
        assertEquals(true, loaded.assignments.timers[3].received);
        assertEquals(4, loaded.assignments.timers[3].count);
        assertEquals(2, loaded.multiplayer.slots[0].state);
        assertEquals(2, loaded.multiplayer.slots[0].type);
        assertEquals(1500000100L, loaded.multiplayer.slots[0].startTime);
        assertArrayEquals(save.careerStars, loaded.careerStars);
        assertEquals(4, loaded.cars[2].stage);
        assertEquals(3045, loaded.cars[2].parts[1][0]);
        assertEquals(900, loaded.cars[2].damage[0]);
        assertEquals(4321, loaded.cars[2].records[15]);
    }

    @Test
    public void cloudSaveIsWrittenAfterTheSignInHasReadIt() {
        Host host = Host.menu();
        GameActivity.gameSave.exp = 300; // the least a cloud save is written for
        // persistGame(true) posts its work, and idling the main looper runs it before the snapshot
        // is opened.
        host.activity.persistGame(true);
        ShadowLooper.idleMainLooper();
        Snapshot saved = Games.getSnapshotsClient(null, new GoogleSignInAccount("local_player", "Player"))
                .open("savedgame", false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).getResult().getData();
        // The snapshot's bytes, read back as a string, must be exactly the last JSON the save
        // wrote.
        assertEquals(GameActivity.gameSave.lastJson, new String(saved.getSnapshotContents().readFully()));
    }

    @Test
    public void editedGoldFailsItsChecksum() throws Exception {
        // The keys load reads before the currencies, then gold 1234 with its check value.
        JSONObject obj = new JSONObject();
        obj.put("version", "1.0");
        for (String key : new String[] {"bNotFirst", "bRightDriver", "bOpenLab", "bOpenTopRacer", "bOpenTournament",
                "musicDisabled", "soundDisabled", "bLeftWheel", "bAccelDisabled", "bRated"}) {
            obj.put(key, false);
        }
        for (String key : new String[] {"iCountTopRace", "iCountInsurance", "iCountManufacture", "iCountEquip",
                "iCountUpgrade", "iCountAssemble", "iBoughtRuby", "lLastFreeBoxTime", "lLastRefillTime", "lBootTime",
                "lCurTime", "iRuby", "iFuel", "iRCS"}) {
            obj.put(key, 0);
        }
        obj.put("iGold", 1234);
        obj.put("iGCS", 2469);
        SaveGame save = new SaveGame();
        // Both loads encrypt their text with AesUtil under the same key, so only the JSON differs
        // between them.
        save.load(AesUtil.encryptString("6034", obj.toString()));
        assertEquals(1234, save.getGold());

        // Only iGold changes here while iGCS stays 2469, so the check no longer matches and load
        // leaves gold at 0.
        obj.put("iGold", 999999);
        save.load(AesUtil.encryptString("6034", obj.toString()));
        assertEquals(0, save.getGold());
    }
}
