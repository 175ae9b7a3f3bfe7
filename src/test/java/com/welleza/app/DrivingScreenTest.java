/*
 * Drives the whole game frame by frame through Host, taps controls by their words, and checks the
 * results in the screen's state and in the save. Each test builds its own Host, so each run starts
 * from a fresh activity. Billing payments and leaderboard scores are fed in from the test side so
 * the game has something to answer.
 */
package com.welleza.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as GameActivity runs it, under the host. */
@RunWith(RobolectricTestRunner.class)
public class DrivingScreenTest {

    @Test
    public void loadsThroughTheIntroToTheMainMenu() {
        Host host = new Host();
        int loadingFrames = 0;
        boolean intro = false;
        // Stops at the main menu, state 8, or after 2000 frames, whichever comes first.
        for (int i = 0; i < 2000 && host.screen().currentState != 8; i++) {
            host.frame();
            // More than 10 frames in state 0 shows that loading is spread over frames rather than
            // done in one.
            if (host.screen().currentState == 0) loadingFrames++;
            // This is overwritten on each frame in state 1, so it holds whether the last intro
            // frame seen had reached step 99.
            if (host.screen().currentState == 1) intro = host.screen().step == 99;
        }
        assertTrue(loadingFrames > 10);
        assertTrue(intro);
        assertEquals(8, host.screen().currentState);
        assertNotNull(GameAssets.spriteBatcher);
    }

    @Test
    public void rubyPackReachesBillingAndIsAnsweredUnpaid() {
        Host host = Host.menu();
        int rubies = GameActivity.gameSave.getRuby();
        host.tap("SHOP");
        host.tap("120 RUBIES");
        // Ten frames after the purchase is launched the count is unchanged, since no payment has
        // been made.
        host.frames(10);
        assertEquals(rubies, GameActivity.gameSave.getRuby());

        // Paying the pack from the test side must be answered, and within ten frames the 120
        // rubies land.
        assertTrue(BillingClient.pay("drdriving2.ruby120"));
        host.frames(10);
        assertEquals(rubies + 120, GameActivity.gameSave.getRuby());
    }

    @Test
    public void quickMatchAndChannelMatchReachTheGameServer() {
        Host host = Host.menu();
        host.tap("MULTIPLAYER");
        host.tap("QUICK MATCH");
        host.frames(5);
        assertTrue(host.screen().fadeActive);
        // Quick match has set courseType 1 and started the fade before any rival exists.
        assertEquals(1, host.screen().courseType);
        Rival rival = new Rival("quick rival", 0);
        host.frames(10);
        assertTrue(rival.connected);
        assertTrue(rival.got('S') && rival.got('R'));
        rival.leave();
        host.frames(10);

        host.tap("CANCEL");
        host.frames(5);
        host.tap("PLAY WITH A FRIEND");
        host.frames(5);
        // The code typed here, 123, is the channel the friend then joins.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rival friend = new Rival("friend", 123);
        host.frames(10);
        assertTrue(host.screen().firstFrame);
        assertTrue(friend.connected && friend.got('S'));
        friend.leave();
        host.frames(10);
    }

    @Test
    public void topRaceListFillsFromTheLeaderboard() {
        for (int i = 0; i < 30; i++) {
            LeaderboardsClient board = Games.getLeaderboardsClient(null, new GoogleSignInAccount("driver" + i, "Driver " + i));
            // Thirty scores, 1000 to 1290 in steps of 10, each from a different account.
            board.submitScore(RuntimeEnvironment.getApplication().getString(R.string.toprace), 1000 + i * 10, i % 16 + "-0");
        }
        Host host = Host.menu();
        host.tap("RANKS");
        host.tap("TOP RACE");
        host.frames(10);
        assertEquals(32, host.screen().currentState);
        assertEquals(25, host.screen().topRaceRows.rowCount);
        // The first row holds 1000, the lowest score, so the list starts from the lowest.
        assertEquals(1000, GameAssets.topRaceScores[0].score);

        host.tap("DOWN");
        host.tap("DOWN");
        host.tap("DOWN");
        host.frames(10);
        // Three DOWN taps must page further in, loading at least all thirty rows.
        assertTrue(host.screen().topRaceRows.rowCount >= 30);
    }

    @Test
    public void settingsAreKeptAndSaved() {
        Host host = Host.menu();
        boolean sound = GameActivity.gameSave.soundDisabled;
        host.tap("SETTINGS");
        host.tap("SOUND");
        host.frames(5);
        assertEquals(!sound, GameActivity.gameSave.soundDisabled);
        // saved() reads the preferences back, so the toggle was written within five frames.
        assertEquals(!sound, host.saved().soundDisabled);
    }
}
