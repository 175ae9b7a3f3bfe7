/*
 * Hosts the driving game's OpenGL screen and connects it to Android services: AdMob banner,
 * interstitial and rewarded ads, AppLovin and Unity rewarded ads, in-app billing, Google Play
 * Games sign-in, leaderboards, achievements, cloud snapshots and real-time two-player rooms.
 * DrivingScreen asks for work by setting flag and counter fields, and runFrameTasks reads and
 * clears them on the main thread; a Handler runs it every 100 ms through tickRunnable. The GL
 * thread passes finished match phases back through onDrawFrame and drawRunnable. A match follows
 * createRoom, then three connection callbacks, startMatchIfReady, 'R' nonce exchange to pick a
 * host, 'P' profile exchange, host 'I' round plan, 'U' moves each tick and 'O' or 'A' results. The
 * static gameSave is written to SharedPreferences on each save and to a cloud snapshot only after
 * the cloud copy has been read once.
 */
package com.welleza.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ansangha.framework.Screen;
import com.ansangha.framework.impl.GLGame;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.welleza.app.billing.BillingHelper;
import com.welleza.app.model.AdStatusListener;
import com.welleza.app.model.LeaderboardLoader;
import com.welleza.app.model.PageEntry;
import com.welleza.app.model.RangeEntry;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends GLGame implements BillingHelper.BillingListener, RewardedVideoAdListener {

    /**
     * Starts at 31 and is overwritten in onCreate with the installed package's versionCode. It is
     * sent in every 'R' message and compared with the peer's value and with the remote config
     * "iAppVersion" to decide who must update.
     */
    public static int appVersionCode = 31;

    /**
     * Gates every Log.e call in this class. It also changes behaviour: createRoom uses variant 99
     * instead of the rating-based variant, and the automatch analytics event in the 'R' handler is
     * skipped.
     */
    public static boolean debugLogging = false;
    public static Tracker analyticsTracker = null;

    private BillingHelper billingHelper;

    /**
     * Wall-clock milliseconds of the last banner request; showBannerAd asks for a fresh banner
     * only after more than 60000 ms have passed since this value.
     */
    private long lastAdLoadTime;
    /**
     * Measured in gameSave.curTime seconds, not milliseconds. The load times give loadMore* a
     * 3-second gap and the refresh times give refresh* a 5-second gap between requests to the same
     * leaderboard.
     */
    private long lastTopRaceLoadTime, lastTopRaceRefreshTime;

    public static final Random random = new Random();

    /**
     * Fixed once per process by the static block below.
     */
    public final static int randomId;

    static {
        // nextInt(1000000) yields 0..999999, so randomId always lies in 100000..1099999.
        randomId = random.nextInt(1000000) + 100000;
    }

    private long lastTournamentLoadTime, lastTournamentRefreshTime;
    /**
     * Milliseconds of the last interstitial shown. initAds backdates it by 150000 ms, so the
     * 240000 ms gate in runFrameTasks first opens about 90 seconds after start, not 240.
     */
    private long lastInterstitialTime;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Shared by every class that reads GameActivity.gameSave. onCreate replaces it with the local
     * copy and applySnapshot may replace it again with the cloud copy, so callers must not keep
     * their own reference across those points.
     */
    public static SaveGame gameSave = new SaveGame();

    private final UnityAdsEventHandler unityAdsListener = new UnityAdsEventHandler();

    /**
     * tickRunnable reposts itself through tick, forming the 100 ms main-thread loop. drawRunnable
     * is posted from the GL thread by onDrawFrame so that network sends triggered by match phases
     * run on the main thread.
     */
    Runnable tickRunnable, drawRunnable;

    /**
     * Created in onCreate with false; its loading flag stops overlapping requests and its
     * scoreBuffer is the page that loadMoreTournamentScores continues from.
     */
    LeaderboardLoader tournamentPager;

    /**
     * Created in onCreate with true and used in the same way for the top-race leaderboard.
     */
    LeaderboardLoader topRacePager;

    Handler handler;

    FirebaseRemoteConfig remoteConfig;

    AppLovinIncentivizedInterstitial appLovinAdView;
    /**
     * Refreshed at the start of every runFrameTasks pass from isGamesSignedIn, so it can lag the
     * real sign-in state by up to one tick.
     */
    public static boolean gamesReady = false;
    /**
     * Set before any sign-in or sign-out request and cleared in its completion listener, so
     * startSignIn, signInSilently and signOut never overlap each other.
     */
    public static boolean signingIn = false;
    /**
     * Default display name until the current player has loaded; sendPlayerState sends its bytes to
     * the opponent.
     */
    public static String playerName = "Player";
    /**
     * Default until the current player has loaded. It maps the player to a room participant id and
     * filters leaderboard results down to the player's own score.
     */
    public static String playerId = "ID";

    /**
     * Toast failures are swallowed so a message never interrupts the caller's flow.
     */
    private void showToast(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    /**
     * Stops rescheduling once the activity is finishing, which ends the loop; otherwise one pass
     * of runFrameTasks runs and the next is queued 100 ms later.
     */
    public void tick() {
        if (isFinishing()) return;
        runFrameTasks();
        handler.postDelayed(tickRunnable, 100);
    }

    /**
     * The rewarded video instance is always prepared, but the banner and the interstitial are only
     * created while boughtRuby is zero or less. Any purchase therefore disables those two ads, now
     * through grantRubies calling releaseAds and on later launches through this check.
     */
    public void initAds() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        bannerShown = false;
        lastAdLoadTime = System.currentTimeMillis();
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        if (gameSave.boughtRuby <= 0) {
            bannerAd = new com.google.android.gms.ads.AdView(this);
            bannerAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            bannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            bannerAdListener = new AdStatusListener();
            bannerAd.setAdListener(bannerAdListener);
            bannerAd.setVisibility(View.VISIBLE);
            // On API 19 exactly the banner view is switched to a software layer; showBannerAd
            // repeats this each time the banner becomes visible.
            if (Build.VERSION.SDK_INT == 19) bannerAd.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            bannerAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

            lastInterstitialTime = System.currentTimeMillis() - 150000;
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.ad_inte_id));
            // Each closed interstitial starts the next load at once, so one is normally ready when
            // showInterstitialAd is called.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }
    }

    /**
     * Requests only when no video is already loaded, so repeated calls from showRewardedVideo do
     * not stack requests.
     */
    private void loadRewardedVideoAd() {
        if ((rewardedVideoAd != null) && !rewardedVideoAd.isLoaded())
            rewardedVideoAd.loadAd(getResources().getString(R.string.ad_video_id), new AdRequest.Builder().build());
    }

    /**
     * No-op after releaseAds has nulled the interstitial, or while one is already loaded.
     */
    public void loadInterstitialAd() {
        if ((interstitialAd != null) && !interstitialAd.isLoaded())
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Detaches the banner from rootLayout before destroying it, and drops the interstitial
     * reference so later load and show calls do nothing. The rewarded video is kept because it
     * grants fuel rather than showing unpaid ads.
     */
    private void releaseAds() {
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
            rootLayout.removeView(bannerAd);
            bannerAd.removeAllViews();
            bannerAd.destroy();
            bannerAd = null;
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Asks for a three-digit channel so two friends can meet in the same room. The current room is
     * left first because createRoom does nothing while roomId is set.
     */
    private void showChannelDialog() {
        //disconnect from prior room
        leaveRoom();

        final EditText channelInput = new EditText(this);
        AlertDialog.Builder alert = createAlertDialogBuilder();

        alert.setTitle(getString(R.string.PleaseInputTheChannelNumber));
        alert.setMessage(getString(R.string.PleaseInputTheSameNumberWithYourFriend));

        channelInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        alert.setView(channelInput);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
                String value = channelInput.getText().toString();

                // Only a string of exactly three characters whose value is 100..999 opens a room.
                // For example "345" calls createRoom(345), while "042" parses to 42, fails the
                // range test and falls through to the reminder toast.
                int code = -1;
                if (value.length() == 3) {
                    code = Integer.parseInt(value);
                    if (code > 99 && code < 1000) {
                        // dragOffset is read as elapsed matchmaking time in the 'R' handler, so it
                        // starts again from zero for this room.
                        gameWorld.dragOffset = 0;
                        createRoom(code);
                        return;
                    }
                }
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.PleaseInputTheSameNumberWithYourFriend), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                }
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
                //cancel
            }
        });

        // The dialog is built first so an OnShowListener can raise the number keyboard once the
        // EditText is actually on screen.
        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputManager = (InputMethodManager) GameActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.showSoftInput(channelInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    DrivingScreen gameWorld = null;

    /**
     * The screen is created once and reused on later calls. assetPath comes from the SIM or
     * network country, falls back to the locale country, and a KR or JP locale overrides both. For
     * example SIM "us" with a JP locale gives "jp", and no SIM with a DE locale gives the locale's
     * "DE".
     */
    @Override
    public Screen getStartScreen() {
        if (gameWorld == null) {
            gameWorld = new DrivingScreen(this, getResources().getDisplayMetrics().xdpi);
            gameWorld.setGraphics(glGraphics);
            gameWorld.initSensors(this);

            gameWorld.assetPath = detectSimCountry();

            String defCountry = Locale.getDefault().getCountry();
            if (gameWorld.assetPath == null)
                gameWorld.assetPath = defCountry;
            if (defCountry.equalsIgnoreCase("kr"))
                gameWorld.assetPath = "kr";
            if (defCountry.equalsIgnoreCase("jp"))
                gameWorld.assetPath = "jp";
        }
        return gameWorld;
    }

    /**
     * Returns a lower-case two-letter code from the SIM, else from the network on non-CDMA phones,
     * else null. Any exception from the telephony service also results in null, which
     * getStartScreen treats as "use the locale".
     */
    public String detectSimCountry() {
        String simCountry = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simIso = tm.getSimCountryIso();
                if (simIso != null && simIso.length() == 2) {
                    // SIM country code is available
                    simCountry = simIso.toLowerCase(Locale.US);
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    // network country is not used on CDMA phones
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) {
                        // network country code is available
                        return networkCountry.toLowerCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
        }
        return simCountry;
    }

    /**
     * Valid gem indices are 1..6, and anything else is ignored. A signed-out player is sent to
     * sign-in instead of buying. No purchase starts when hasCheatTools reports a listed package,
     * or before onBillingReady has created pendingPurchases.
     */
    private void startPurchase(int gemIndex) {
        if (gemIndex <= 0 || gemIndex >= 7)
            return;

        if (!isGamesSignedIn()) {
            startSignIn();
            return;
        }

        if (!hasCheatTools()) {
            final String marketItem;
            switch (gemIndex) {
                case 1:
                // The default shares case 1 so the final marketItem is definitely assigned for the
                // compiler; the range check above means only 1..6 arrive here.
                default:
                    marketItem = "drdriving2.ruby40";
                    break;
                case 2:
                    marketItem = "drdriving2.ruby120";
                    break;
                case 3:
                    marketItem = "drdriving2.ruby250";
                    break;
                case 4:
                    marketItem = "drdriving2.ruby600";
                    break;
                case 5:
                    marketItem = "drdriving2.ruby1600";
                    break;
                case 6:
                    marketItem = "drdriving2.ruby4000";
                    break;
            }

            if (billingHelper != null && pendingPurchases != null) {
                try {
                    // Completion arrives later through onPurchasesUpdated, not through this call.
                    billingHelper.launchPurchase(marketItem, "inapp");
                } catch (Exception ex) {
                    if (debugLogging) Log.e("GameActivity", "Exception on launchPurchaseFlow");
                }
            }
        }
    }

    /**
     * Only acts on a visible banner, so repeated calls while a race is shown do not pause it
     * again.
     */
    public void pauseBannerAd() {
        if (bannerAd != null && bannerAd.getVisibility() == View.VISIBLE) {
            bannerAd.pause();
            bannerAd.setVisibility(View.GONE);
        }
    }

    /**
     * True only when an active network exists and reports connected; room callbacks use it to
     * choose between a retry-capable failure and a plain leave.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            isAvailable = networkInfo != null && networkInfo.isConnected();
        }
        return isAvailable;
    }

    // purchase token -> product id of purchases waiting for consumption
    private HashMap<String, String> pendingPurchases = null;

    /**
     * Creating the map is the readiness signal: startPurchase and the purchase query in onResume
     * both do nothing while it is still null.
     */
    @Override
    public void onBillingReady() {
        pendingPurchases = new HashMap<>();
    }

    /**
     * A non-zero responseCode returns at once and leaves the entry in the map. On success the
     * stored product decides the grant, and the entry is removed, so a second callback with the
     * same purchaseToken finds nothing and grants nothing. A product not in the switch is removed
     * without a grant.
     */
    @Override
    public void onConsumeFinished(String purchaseToken, int responseCode) {
        if (responseCode != 0) {
            return;
        }

        if (pendingPurchases != null) {
            try {
                String product = pendingPurchases.get(purchaseToken);
                if (product != null) {
                    switch (product) {
                        case "drdriving2.ruby40":
                            grantRubies(40);
                            break;
                        case "drdriving2.ruby120":
                            grantRubies(120);
                            break;
                        case "drdriving2.ruby250":
                            grantRubies(250);
                            break;
                        case "drdriving2.ruby600":
                            grantRubies(600);
                            break;
                        case "drdriving2.ruby1600":
                            grantRubies(1600);
                            break;
                        case "drdriving2.ruby4000":
                            grantRubies(4000);
                            break;
                    }
                    pendingPurchases.remove(purchaseToken);
                }
            } catch (Exception ex) {
                if (debugLogging) Log.e("GameActivity", "Exception on onConsumeFinished");
            }
        }
    }

    /**
     * Each non-null purchase is stored in pendingPurchases with b() as key and a() as value, and
     * the same b() value is passed to consume. onConsumeFinished later looks up its purchaseToken
     * argument in that map. If the map is still null, consume still runs but no rubies are
     * granted.
     */
    @Override
    public void onPurchasesUpdated(List<com.android.billingclient.api.h> purchases) {
        for (com.android.billingclient.api.h purchase : purchases) {
            if (purchase != null) {
                try {
                    if (pendingPurchases != null) {
                        pendingPurchases.put(purchase.b(), purchase.a());
                    }
                    billingHelper.consume(purchase.b());
                } catch (Exception ex) {
                    if (debugLogging) Log.e("GameActivity", "Exception on consuming");
                }
            }
        }
    }

    /**
     * roomConnected, p2pConnected and peersConnected are each set once by their own callback and
     * reset in onRoomCreated. startMatchIfReady needs all three.
     */
    private boolean roomConnected = false;
    private boolean p2pConnected = false;

    private boolean peersConnected = false;
    /**
     * Decided by the 'R' nonce comparison; only the host plans rounds in advanceRound and sends
     * 'I'.
     */
    private boolean isHost = false;
    /**
     * Set once an 'R' message has been accepted, so the second 'R' that answers 'S' is ignored
     * instead of resending the player state.
     */
    private boolean matchStarting = false;
    /**
     * True from startMatchIfReady until leaveRoom. It gates every incoming message and most
     * outgoing sends.
     */
    private boolean inRoom = false;
    /**
     * Set by handleRoomFailure during automatch. leaveRoom then keeps fadeActive set, and
     * onLeftRoom starts a new automatch.
     */
    private boolean retryAutoMatch = false;
    /**
     * Stays false until the first cloud read finishes, whether it succeeded or not, so persistGame
     * never writes the cloud copy before reading it.
     */
    private boolean snapshotLoaded = false;
    /**
     * Allows only one snapshot open at a time; it is cleared by the load and save listeners or
     * when open throws.
     */
    private boolean snapshotBusy = false;
    /**
     * The first GL surface loads only the logo textures; every later surface, after the GL context
     * is rebuilt, reloads all assets.
     */
    private boolean firstResume = true;
    private boolean bannerShown = false;
    private boolean paused = false;

    /**
     * Wall-clock milliseconds of the last cloud save attempt, used for the 60-second throttle in
     * persistGame.
     */
    private long lastSaveTime = 0;
    /**
     * Both are recorded in seconds by onStop; onStart compares them with the clocks at restart to
     * correct timeOffset.
     */
    private long stopElapsedSeconds = 0, stopWallSeconds = 0;
    /**
     * Seconds subtracted from wall-clock time to form gameSave.curTime. It is set by
     * computeTimeOffset, the server time listener and onStart.
     */
    private int timeOffset = 0;

    /**
     * Incremented on each fallback attempt in showRewardedVideo; its parity picks AppLovin (odd)
     * or Unity (even).
     */
    private int adRotation = 0;

    /**
     * Random value exchanged in 'R' messages; the larger side becomes host, and equal values are
     * re-rolled.
     */
    int matchNonce;

    private AdView bannerAd = null;
    private InterstitialAd interstitialAd = null;

    private RewardedVideoAd rewardedVideoAd = null;
    String roomId = null;
    String myParticipantId = null;
    ArrayList<Participant> participants = null;
    RoomConfig roomConfig;
    /**
     * Fixed-size reusable send buffers: 'S' is 2 bytes. 'I' is 34 = 1 tag + 8 ints + 1 zero. 'U'
     * is 36 = 1 + 5 floats + 2 bytes + 3 floats + 1 zero. 'O' is 3, 'A' is 4 = 1 + short + 1, and
     * 'R' is 10 = 1 + 2 ints + 1. Receivers check only the length they read, without the trailing
     * zero.
     */
    byte[] startMessage = new byte[2];
    byte[] roundInfoMessage = new byte[34];
    byte[] moveMessage = new byte[36];
    byte[] gameOverMessage = new byte[3];
    byte[] roundResultMessage = new byte[4];
    byte[] versionMessage = new byte[10];

    /**
     * Its loaded field tells runFrameTasks when the first banner is ready to be attached to the
     * layout.
     */
    AdStatusListener bannerAdListener = null;

    /**
     * Built with the app-folder scope in onCreate. The four clients below are built together in
     * onSignedIn and cleared together in onSignInFailed.
     */
    private GoogleSignInClient signInClient = null;
    private AchievementsClient achievementsClient = null;
    private LeaderboardsClient leaderboardsClient = null;
    private SnapshotsClient snapshotsClient = null;
    private RealTimeMultiplayerClient realTimeClient = null;

    /**
     * onSignedIn compares the new account with this reference to skip rebuilding clients for the
     * same object.
     */
    GoogleSignInAccount signInAccount = null;

    private RoomStatusUpdateCallback roomStatusCallback = new RoomStatusUpdateCallback() {
        @Override
        public void onConnectedToRoom(Room room) {
            // participants is filled here and by updateParticipants; myParticipantId is looked up
            // from playerId so broadcastMessage can skip the player's own entry. roomId keeps any
            // value already set by onRoomCreated.
            participants = room.getParticipants();
            myParticipantId = room.getParticipantId(playerId);
            if (roomId == null) {
                roomId = room.getRoomId();
            }
            if (debugLogging) Log.e("GameActivity", "onConnectedToRoom");
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            if (debugLogging) Log.e("GameActivity", "onDisconnectedFromRoom");
            // With a network the failure may flag an automatch retry; without one, the room is
            // simply left because a retry could not connect.
            if (isNetworkAvailable()) {
                handleRoomFailure();
            } else {
                leaveRoom();
            }
        }

        @Override
        public void onPeerDeclined(Room room, List<String> list) {
            if (debugLogging) Log.e("GameActivity", "onPeerDeclined");
            updateParticipants(room);
            leaveRoom();
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> list) {
            if (debugLogging) Log.e("GameActivity", "onPeerInvitedToRoom");
            updateParticipants(room);
        }

        @Override
        public void onP2PDisconnected(String participant) {
            if (debugLogging) Log.e("GameActivity", "onP2PDisconnected");
            if (gameWorld != null && gameWorld.currentState == 2) {
                if (isNetworkAvailable()) {
                    handleRoomFailure();
                } else {
                    leaveRoom();
                }
            } else {
                handleRoomFailure();
            }
        }

        @Override
        public void onP2PConnected(String participant) {
            if (debugLogging) Log.e("GameActivity", "onP2PConnected");
            // Only the first P2P connection counts toward startMatchIfReady; later calls do
            // nothing.
            if (!p2pConnected) {
                p2pConnected = true;
                startMatchIfReady();
            }
        }

        @Override
        public void onPeerJoined(Room room, List<String> list) {
            updateParticipants(room);
            if (debugLogging) Log.e("GameActivity", "onPeerJoined");
        }

        @Override
        public void onPeerLeft(Room room, List<String> list) {
            if (debugLogging) Log.e("GameActivity", "onPeerLeft");
            updateParticipants(room);
            handleRoomFailure();
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            if (debugLogging) Log.e("GameActivity", "onRoomAutoMatching");
            updateParticipants(room);
        }

        @Override
        public void onRoomConnecting(Room room) {
            if (debugLogging) Log.e("GameActivity", "onRoomConnecting");
            updateParticipants(room);
        }

        @Override
        public void onPeersConnected(Room room, List<String> list) {
            if (debugLogging) Log.e("GameActivity", "onPeersConnected");
            updateParticipants(room);
            if (!peersConnected) {
                peersConnected = true;
                startMatchIfReady();
            }
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> list) {
            if (debugLogging) Log.e("GameActivity", "onPeersDisconnected");
            updateParticipants(room);
            handleRoomFailure();
        }
    }; //end RoomStatusUpdateCallback

    private RoomUpdateCallback roomUpdateCallback = new RoomUpdateCallback() {
        // A new room resets all match flags. On a non-zero status the matchmaking indicator set by
        // createRoom is cleared, and the internet toast is shown only when the device is offline.
        // A successful room whose screen is no longer state 16 is left at once.
        @Override
        public void onRoomCreated(int code, Room room) {
            //set state
            matchStarting = false;
            roomConnected = false;
            p2pConnected = false;
            peersConnected = false;
            inRoom = false;
            // exit if failed to connect
            if (code != 0) {
                if (debugLogging) Log.e("GameActivity", "*** Error: onRoomCreated, status " + code);
                gameWorld.fadeActive = false;
                //show error message
                if (!isNetworkAvailable()) {
                    try {
                        Toast.makeText(getApplicationContext(), getString(R.string.YouAreNotConnectedToInternet), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                }
                return;
            }
            if (debugLogging) Log.e("GameActivity", "onRoomCreated");
            //otherwise, keep the infos about actual connected room
            roomId = room.getRoomId();

            //leave if the user is no longer on the matchmaking screen
            if (gameWorld != null && gameWorld.currentState != 16) {
                leaveRoom();
            }
        }

        @Override
        public void onRoomConnected(int code, Room room) {
            // exit if failed to connect
            if (code != 0) {
                if (debugLogging) Log.e("GameActivity", "*** Error: onRoomConnected, status " + code);
                handleRoomFailure();
                return;
            }
            if (debugLogging) Log.e("GameActivity", "onRoomConnected");

            // get the participants
            updateParticipants(room);
            if (!roomConnected) {
                roomConnected = true;
                startMatchIfReady();
            }
        }

        @Override
        public void onJoinedRoom(int code, Room room) {
            if (code != 0) {
                if (debugLogging) Log.e("GameActivity", "*** Error: onJoinedRoom, status " + code);
                handleRoomFailure();
                return;
            }
            if (debugLogging) Log.e("GameActivity", "onJoinedRoom");
        }

        @Override
        public void onLeftRoom(int code, String s) {
            if (debugLogging) Log.e("GameActivity", "onLeftRoom");
            if (retryAutoMatch) {
                retryAutoMatch = false;
                if (gameWorld.fadeActive) {
                    if (debugLogging) Log.e("GameActivity", "Retry Automatching");
                    startAutoMatch();
                }
            }
        }
    };

    //Listener for incoming messages
    OnRealTimeMessageReceivedListener realTimeMessageListener = new OnRealTimeMessageReceivedListener() {
        // Messages are routed on their first byte: 'U' move, 'S' start, 'I' round plan, 'O' game
        // over, 'A' round result, 'P' player profile and 'R' version and nonce. Nothing is
        // processed unless the screen exists and inRoom is true, and every message needs at least
        // 2 bytes. For 'O', a second byte of 'Y' sets pendingAction 1 and anything else sets 2.
        @Override
        public void onRealTimeMessageReceived(RealTimeMessage rtm) {
            byte[] buf = rtm.getMessageData();

            if (gameWorld == null || !inRoom) {
                return;
            }

            if (buf == null || buf.length < 2) {
                return;
            }

            if (buf[0] == 'U') {
                // The parser reads 1 tag + 4 floats + 4 floats... in total 35 bytes in the same
                // order sendMove writes them, so a shorter packet is dropped before any field
                // changes.
                if (buf.length < 35) return;
                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.get(); //skip 1 byte
                float ndistance = bb.getFloat();

                // Opponent data is applied only in state 2, the race state; packets arriving
                // outside a race are read just up to the distance and then ignored.
                if (gameWorld.currentState == 2) {
                    gameWorld.car.opponent.distance = ndistance;
                    gameWorld.car.opponent.frontBox.position.x = bb.getFloat();
                    gameWorld.car.opponent.frontBox.position.y = bb.getFloat();
                    gameWorld.car.opponent.frontBox.angle = bb.getFloat();
                    gameWorld.car.opponent.speed = bb.getFloat();
                    gameWorld.car.opponent.gear = bb.get();
                    gameWorld.car.opponent.braking = (bb.get() == 1);
                    gameWorld.car.opponent.velocity.x = bb.getFloat();
                    gameWorld.car.opponent.velocity.y = bb.getFloat();
                    gameWorld.car.opponent.steerAngle = bb.getFloat();

                    // The first float is the sender's raceTime. Within the first 7 seconds, a
                    // local clock that is behind the opponent's jumps to just past it; for example
                    // local 3.2 and opponent 3.5 gives local 3.51. This keeps both starts in step.
                    if (gameWorld.car.raceTime < 7.0f && ndistance < 7.0f && (gameWorld.car.raceTime < ndistance + 0.01f)) {
                        gameWorld.car.raceTime = ndistance + 0.01f;
                    }
                }
            } else if (buf[0] == 'S') {
                if (debugLogging) Log.e("GameActivity", "Received Start");
                // Answering 'S' with an 'R' ensures each side receives the other's version even if
                // its own first 'R' was sent before the peer was ready.
                gameWorld.car.opponent.distance = 0;
                sendVersionCheck();
            } else if (buf[0] == 'I') {
                // 33 bytes = 1 tag + 8 ints, in the order sendRoundInfo writes them. Only the host
                // sends 'I', so the guest copies the host's plan and starts the same race.
                if (buf.length < 33) return;
                //game started
                setMatchPhase(4);

                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.get(); //skip 1 byte
                gameWorld.car.aiPlan.carId = bb.getInt();
                gameWorld.car.aiPlan.length = bb.getInt();
                gameWorld.car.aiPlan.category = bb.getInt();
                gameWorld.car.aiPlan.slot = bb.getInt();
                gameWorld.car.aiPlan.hits = bb.getInt();
                gameWorld.car.aiPlan.position = bb.getInt();
                gameWorld.car.aiPlan.seed = bb.getInt();
                gameWorld.car.aiPlan.variant = bb.getInt();
                if (debugLogging) Log.e("GameActivity", "Received Round Info");

                retryAutoMatch = false;

                gameWorld.startRace();
            } else if (buf[0] == 'O') {
                // game over
                if (buf[1] == 'Y') {
                    //opponent won
                    gameWorld.pendingAction = 1;
                } else {
                    //opponent lose
                    gameWorld.pendingAction = 2;
                }
            } else if (buf[0] == 'A') {
                // When courseType is 6, this side has already sent its own result, so both results
                // are in: phase 3 and advanceRound, which plans only on the host. Otherwise phase
                // 7 records that the opponent finished first, and sendRoundResult later sees 7 and
                // advances.
                if (buf.length < 3) return;
                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.get(); //skip 1 byte
                gameWorld.car.opponent.rating = bb.getShort();

                if (gameWorld.courseType == 6) {
                    setMatchPhase(3);
                    advanceRound();
                } else {
                    setMatchPhase(7);
                }
            } else if (buf[0] == 'P') {
                // The minimum of 141 bytes = 1 tag + 2 rating + 4 car + 2 paint + 16 × (2 + 6)
                // garage bytes + 4 name length. The name length must be less than the remaining
                // bytes because n + 1 bytes are read, including the sender's trailing zero. For
                // example a 3-byte name arrives in 146 bytes, leaving 5, of which 4 are read and 3
                // are kept.
                if (buf.length < 141) return;
                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.get(); //skip 1 byte
                gameWorld.car.opponent.rating = bb.getShort();
                gameWorld.car.opponent.carId = bb.getInt();
                gameWorld.car.opponent.paint = bb.getShort();
                for (int i = 0; i < 16; i++) {
                    gameWorld.car.opponent.garage[i].score = bb.getShort();
                    for (int j = 0; j < 6; j++) {
                        gameWorld.car.opponent.garage[i].levels[j] = bb.get();
                    }
                }

                int n = bb.getInt();
                if (n < 0 || n >= bb.remaining()) return;
                byte[] buf2 = new byte[n + 1];
                bb.get(buf2);
                gameWorld.car.opponent.name = new String(buf2, 0, n);

                advanceRound();
            } else if (buf[0] == 'R') {
                if (debugLogging) Log.e("GameActivity", "Received random number");

                // Once an 'R' has been accepted, later ones are ignored, and short packets are
                // dropped before reading two ints.
                if (matchStarting) return;
                if (buf.length < 9) return;
                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.get(); //skip 1 byte
                int otherAppVersion = bb.getInt();
                int otherNonce = bb.getInt();

                if (appVersionCode == otherAppVersion) {
                    // Equal nonces cannot pick a host, so this side draws a new nonce and sends
                    // again; the peer settles the tie when it receives it.
                    if (matchNonce == otherNonce) {
                        matchNonce = random.nextInt();
                        sendVersionCheck();
                        return;
                    }

                    if (matchNonce > otherNonce) {
                        isHost = true;
                    } else
                        isHost = false;

                    // From here the match is committed: phase 3 waits for the profile exchange,
                    // and the 'P' handler calls advanceRound on the host once the profile arrives.
                    matchStarting = true;
                    setMatchPhase(3);
                    sendPlayerState();

                    // Only automatch rooms (firstFrame false) are reported. The channel is rating
                    // / 1000 padded to two digits, and the wait is dragOffset clamped to 2..30
                    // seconds. For example rating 5400 and 45 seconds gives "channel05" with value
                    // 30; ratings of 30000 and above are not reported.
                    if (!gameWorld.firstFrame) {
                        int rating = gameSave.getRating();
                        int ratingLevel = rating / 1000;
                        long elapsedTime = (long) gameWorld.dragOffset;
                        if (elapsedTime < 2) {
                            elapsedTime = 2;
                        }
                        if (elapsedTime > 30) {
                            elapsedTime = 30;
                        }
                        if (debugLogging)
                            Log.e("GameActivity", "Automatching elapsed time : " + elapsedTime);
                        String channelName;
                        if (ratingLevel < 10) {
                            channelName = "channel0" + ratingLevel;
                        } else {
                            channelName = "channel" + ratingLevel;
                        }
                        if (ratingLevel < 30 && !debugLogging) {
                            if (firebaseAnalytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, channelName);
                                bundle.putLong(FirebaseAnalytics.Param.VALUE, elapsedTime);
                                if (gameWorld.assetPath != null) {
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, gameWorld.assetPath);
                                }
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            }
                            if (analyticsTracker != null) {
                                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("ui_status").setAction("automatch").setLabel(channelName).setValue(elapsedTime).build());
                            }
                        }
                    }
                } else if (appVersionCode > otherAppVersion) {
                    // This side is newer. A channel match is cancelled with a toast because
                    // retrying the same channel would find the same peer. An automatch goes
                    // through handleRoomFailure, which flags a retry so a new opponent is searched
                    // for.
                    if (gameWorld.firstFrame) {
                        leaveRoom();
                        gameWorld.fadeActive = false;
                        try {
                            Toast.makeText(getApplicationContext(), R.string.MatchHasBeenCanceledBecauseOpponentHasOldVersion, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    } else {
                        handleRoomFailure();
                    }
                } else {
                    // This side is older, so the match is dropped and the player is sent to the
                    // store page for this package.
                    leaveRoom();
                    gameWorld.fadeActive = false;
                    try {
                        Toast.makeText(getApplicationContext(), R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }; //end OnRealTimeMessageListener

    private com.google.android.gms.tasks.OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>> loadSnapshotListener = new com.google.android.gms.tasks.OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
        @Override
        public void onComplete(com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
            try {
                if (task.isSuccessful()) {
                    applySnapshot(task.getResult().getData());
                    // read only: closed, so that the next save can open it
                    if (task.getResult().getData() != null) snapshotsClient.discardAndClose(task.getResult().getData());
                }
            } catch (Exception ex) {
                if (debugLogging) Log.e("GameActivity", "Exception on loading snapshot");
            }
            snapshotBusy = false;

            //mark the snapshot as loaded, even if loading failed
            snapshotLoaded = true;
        }
    };

    /**
     * Requests the next 25 top-race rows after the buffered page. Requests are spaced at least 3
     * curTime seconds apart and need an idle pager that already has a buffer; they stop once slot
     * 99 of topRaceScores is filled, which is 100 rows. loading blocks further requests from this
     * class until it is reset.
     */
    private void loadMoreTopRaceScores() {
        if (!isGamesSignedIn())
            return;

        if (gameWorld == null) return;
        //debounce proc to force 3 seconds elapsed before each load
        if (gameSave.curTime - lastTopRaceLoadTime < 3) return;

        if (topRacePager != null && topRacePager.scoreBuffer != null && !topRacePager.loading) {
            if (GameAssets.topRaceScores[99] != null) return;
            lastTopRaceLoadTime = gameSave.curTime;
            if (debugLogging) Log.e("GameActivity", "Loading more top race..");
            leaderboardsClient.loadMoreScores(topRacePager.scoreBuffer, 25, /* page direction */ 0).addOnSuccessListener(topRacePager);
            topRacePager.loading = true;
        }
    }

    /**
     * Same paging as loadMoreTopRaceScores but for the tournament leaderboard and
     * GameAssets.tournamentScores.
     */
    private void loadMoreTournamentScores() {
        if (!isGamesSignedIn())
            return;

        if (gameWorld == null) return;
        //debounce proc to force 3 seconds elapsed before each load
        if (gameSave.curTime - lastTournamentLoadTime < 3) return;

        if (tournamentPager != null && tournamentPager.scoreBuffer != null && !tournamentPager.loading) {
            lastTournamentLoadTime = gameSave.curTime;
            if (GameAssets.tournamentScores[99] != null) return;
            if (debugLogging) Log.e("GameActivity", "Loading more tournament..");
            leaderboardsClient.loadMoreScores(tournamentPager.scoreBuffer, 25, /* page direction */ 0).addOnSuccessListener(tournamentPager);
            tournamentPager.loading = true;
        }
    }

    /**
     * Dialogs use the Holo dialog theme, whatever the activity's own theme is.
     */
    public AlertDialog.Builder createAlertDialogBuilder() {
        return new AlertDialog.Builder(new
                ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case RC_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onSignedIn(account);
                } catch (ApiException apiException) {
                    onSignInFailed();
                    try {
                        Toast.makeText(this, "Sign in failed. " + apiException.getStatusCode(), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isFinishing() || gameWorld == null) {
            return;
        }

        int state = gameWorld.currentState;
        if (state == 34 || state == 0 || state == 1) {
            //exit app
            finish();
        } else if (state == 8) {
            gameWorld.setState(34);
        } else if (state == 19 || state == 26 || state == 21 || state == 25 || state == 27) {
            gameWorld.setState(8);
        } else if (state == 29) {
            gameWorld.setState(gameWorld.previousState);
            gameWorld.fadeLevel = 1.0f;
        } else if (state == 22) {
            gameWorld.setState(21);
            gameWorld.fadeLevel = 1.0f;
        } else if (state == 28) {
            gameWorld.setState(gameWorld.lastMenuState);
            gameWorld.fadeLevel = 1.0f;
        } else if (state == 30) {
            gameWorld.setState(gameWorld.overlay.parentState);
            gameWorld.fadeLevel = 1.0f;
        } else if (state == 32) {
            gameWorld.setState(30);
            gameWorld.fadeLevel = 1.0f;
        } else if (state == 20) {
            gameWorld.setState(19);
        } else if (state == 11) {
            gameWorld.setState(10);
            gameWorld.fadeLevel = 1.0f;
        } else if (state == 10) {
            gameWorld.setState(9);
        } else if (state == 14) {
            gameWorld.setState(13);
            gameWorld.fadeLevel = 1.0f;
        } else if (state == 13) {
            gameWorld.setState(12);
        } else if (state == 16) {
            if (!gameWorld.fadeActive) {
                gameWorld.setState(8);
            }
        } else if (state != 3 && state != 31 && state != 5 && state != 6 && state != 7 && state != 23
                && state != 24 && state != 4 && state != 2) {
            gameWorld.setState(8);
            gameWorld.fadeLevel = 1.0f;
        }
    }

    /**
     * Returns true when the listed own package is not found or any package from the fixed list is
     * installed; startPurchase refuses to start a purchase in that case.
     */
    private boolean hasCheatTools() {
        if (isPackageInstalled("com.welleza.app") == false ||
                isPackageInstalled("com.dimonvideo.luckypatcher") ||
                isPackageInstalled("com.chelpus.lackypatch") ||
                isPackageInstalled("com.android.vending.billing.InAppBillingService.LACK") ||
                isPackageInstalled("com.android.vending.billing.InAppBillingService.LOCK") ||
                isPackageInstalled("com.android.vending.billing.InAppBillingService.LUCK") ||
                isPackageInstalled("com.forpda.lp") ||
                isPackageInstalled("cc.madkite.freedom") ||
                isPackageInstalled("org.creeplays.hack") ||
                isPackageInstalled("uret.jasi2169.patcher") ||
                isPackageInstalled("com.dimonvideo.luckypatcher") ||
                isPackageInstalled("com.forpda.lp") ||
                isPackageInstalled("cc.cz.madkite.freedom") ||
                isPackageInstalled("cm.aptoide.pt") ||
                isPackageInstalled("org.blackmart.market") ||
                isPackageInstalled("com.mobogenie") ||
                isPackageInstalled("me.onemobile.android") ||
                isPackageInstalled("com.repodroid.app") ||
                isPackageInstalled("com.getjar.rewards") ||
                isPackageInstalled("com.slideme.sam.manager") ||
                isPackageInstalled("net.appcake")) {
            return true;
        }
        return false;
    }

    /**
     * getApplicationInfo throws for a package that is not installed, and every exception counts as
     * not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        boolean found = false;
        try {
            if (getPackageManager().getApplicationInfo(packagename, 0) != null)
                found = true;
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "Exception on packageExists");
        }
        return found;
    }

    /**
     * Getting the same account object again ends the sign-in without rebuilding anything. A new
     * account gets all four clients first, which makes isGamesSignedIn true at once, before
     * playerId has loaded. signingIn stays true until the player lookup completes.
     */
    private void onSignedIn(GoogleSignInAccount account) {
        if (debugLogging) Log.e("GameActivity", "onConnected");

        if (signInAccount == account) {
            signingIn = false;
            return;
        }

        if (debugLogging) Log.e("GameActivity", "onConnected differenct user");
        signingIn = true;

        signInAccount = account;
        realTimeClient = Games.getRealTimeMultiplayerClient(this, account);
        achievementsClient = Games.getAchievementsClient(this, account);
        leaderboardsClient = Games.getLeaderboardsClient(this, account);
        snapshotsClient = Games.getSnapshotsClient(this, account);

        Games.getPlayersClient(this, account).getCurrentPlayer()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Player> task) {
                        signingIn = false;
                        if (task.isSuccessful()) {
                            Player player = task.getResult();
                            playerName = player.getDisplayName();
                            playerId = player.getPlayerId();
                            // After the player is known, the cloud save is read. Rank lookups run
                            // only for leaderboards with no cached player entry, and the first 25
                            // rows of each list are requested with their pagers marked loading.
                            loadSnapshot();

                            if (GameAssets.playerTournamentScore == null)
                                leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                                        .addOnSuccessListener(leaderboardRankListener);
                            if (GameAssets.playerTopRaceScore == null)
                                leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.toprace), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                                        .addOnSuccessListener(topRaceRankListener);

                            if (tournamentPager != null) {
                                leaderboardsClient.loadTopScores(getString(R.string.leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25)
                                        .addOnSuccessListener(tournamentPager);
                                tournamentPager.loading = true;
                            }

                            if (topRacePager != null) {
                                leaderboardsClient.loadTopScores(getString(R.string.toprace), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25).addOnSuccessListener(topRacePager);
                                topRacePager.loading = true;
                            }
                        }
                    }
                });
    }

    private com.google.android.gms.tasks.OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>> saveSnapshotListener = new com.google.android.gms.tasks.OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
        @Override
        public void onComplete(com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
            try {
                if (task.isSuccessful()) {
                    Snapshot snapshot = task.getResult().getData();

                    if (snapshot != null) {
                        snapshot.getSnapshotContents().writeBytes(gameSave.lastJson.getBytes());

                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                .setDescription("Player Record")
                                .build();

                        snapshotsClient.commitAndClose(snapshot, metadataChange);
                    }
                }
            } catch (Exception ex) {
                if (debugLogging) Log.e("GameActivity", "Exception on saving snapshot");
            }
            snapshotBusy = false;
        }
    };

    /**
     * Clearing the clients makes isGamesSignedIn false, so every Games call site returns early
     * until sign-in succeeds again.
     */
    public void onSignInFailed() {
        signingIn = false;
        if (debugLogging) Log.e("GameActivity", "onConnectionFailed");
        realTimeClient = null;
        achievementsClient = null;
        leaderboardsClient = null;
        snapshotsClient = null;
    }

    /**
     * Compares wall-clock seconds since the saved curTime with monotonic seconds since the saved
     * bootTime. If the wall clock moved further, the surplus becomes timeOffset, so curTime
     * advances only by real elapsed time. For example 1000 wall seconds against 400 real seconds
     * gives timeOffset 600. A negative real value means the device restarted, and uptime is used
     * instead.
     */
    void computeTimeOffset() {
        //bias time based on last running real time.
        int propalElapsed = (int) (System.currentTimeMillis() / 1000 - gameSave.curTime);
        int realElapsed = (int) (SystemClock.elapsedRealtime() / 1000 - gameSave.bootTime);
        if (realElapsed < 0) {
            realElapsed = (int) (SystemClock.elapsedRealtime() / 1000);
        }

        if (debugLogging) {
            Log.e("GameActivity", "Propal : " + propalElapsed);
            Log.e("GameActivity", "Real   : " + realElapsed);
        }

        if (propalElapsed > realElapsed) {
            timeOffset = propalElapsed - realElapsed;
        }
    }

    /**
     * The banner and interstitial setup depends on gameSave, so this runs after loadSaveGame. Each
     * network's failure is independent: a Unity init exception does not stop AppLovin.
     */
    private void initAdsAndSdks() {
        initAds();
        adRotation = 0;
        //unity =======================================
        try {
            UnityAds.initialize(this, "0000000", unityAdsListener);
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "Exception on init UnityAds");
        }

        //AppLovin =====================================
        AppLovinSdk.initializeSdk(this);
        appLovinAdView = AppLovinIncentivizedInterstitial.create(this);
        // The first AppLovin rewarded ad is preloaded here; later ones are preloaded in adHidden.
        appLovinAdView.preload(null);
    }

    /**
     * The order matters: vehicle specs must exist before runFrameTasks checks them, and the save
     * must be loaded before computeTimeOffset reads curTime and bootTime and before initAds reads
     * boughtRuby. The first tick is delayed by one second, and billing is created last; it reports
     * readiness through onBillingReady.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        VehicleTable.initSpecs();

        loadSaveGame();

        computeTimeOffset();

        initFirebase();

        initAdsAndSdks();

        matchNonce = random.nextInt();

        // The app-folder scope is requested because the Snapshots client stores saves there.
        signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build());

        try {
            // The package's versionCode replaces the default of 31; if the lookup fails, 31 is
            // kept.
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "verCode exception");
        }

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                tick();
            }
        };

        drawRunnable = new Runnable() {
            @Override
            public void run() {
                runPendingAction();
            }
        };

        // The Analytics tracker is configured and one screen view is sent at each creation.
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        analyticsTracker.setSessionTimeout(900L);
        analyticsTracker.enableAutoActivityTracking(true);
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableExceptionReporting(true);
        analyticsTracker.setScreenName("com.welleza.app.GameActivity");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A signature mismatch finishes the activity here, before the game loop runs its first
        // tick.
        verifySignature(getApplicationContext());

        tournamentPager = new LeaderboardLoader(this, false);
        topRacePager = new LeaderboardLoader(this, true);

        handler = new Handler();
        handler.postDelayed(tickRunnable, 1000);

        billingHelper = new BillingHelper(this, this);
    }

    /**
     * Firebase is initialised before its analytics, remote config and database are used. The
     * server time offset replaces any timeOffset from computeTimeOffset; for example a 5000 ms
     * offset gives timeOffset -5, so curTime runs 5 seconds ahead of the device clock. Remote
     * config is fetched with a 3600-second cache, and a newer "iAppVersion" sends the player to
     * the store.
     */
    private void initFirebase() {
        FirebaseApp.initializeApp(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());

        FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot == null) return;
                double offset = snapshot.getValue(Double.class);
                timeOffset = -(int) (offset / 1000.0);
                if (debugLogging) Log.e("GameActivity", "iBiasedTime : " + timeOffset);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        remoteConfig.fetch(3600L).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    int iNewAppVersion = (int) remoteConfig.getLong("iAppVersion");
                    if (debugLogging) Log.e("GameActivity", "iAppVersion : " + iNewAppVersion);
                    if (iNewAppVersion > appVersionCode) {
                        try {
                            Toast.makeText(getApplicationContext(), R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception ex) {
                        }
                    }
                } else if (debugLogging) {
                    Log.e("GameActivity", "Fetch failed.");
                }
            }
        });
    }

    /**
     * Compares the first signing certificate, as a character string and ignoring case, with a
     * fixed value. A mismatch, or not finding the own package, finishes the activity.
     */
    public void verifySignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String realSign = packageInfo.signatures[0].toCharsString();
            if (!realSign.equalsIgnoreCase("3082032130820209a003020102020470be3415300d06092a864886f70d01010b050030403110300e060355040713074461656a656f6e31183016060355040a130f53747564696f20416e53616e676861311230100603550403130953616e67686120416e3020170d3131313133303135313534315a180f32313131313130363135313534315a30403110300e060355040713074461656a656f6e31183016060355040a130f53747564696f20416e53616e676861311230100603550403130953616e67686120416e30820122300d06092a864886f70d01010105000382010f003082010a028201010097db86eff13f5bace5567a3a0fc4317ec4073e58edde810f2fc6aa223e8b1e39b663e444e437111bbbb180bc77939022c99c64cad09fa3ec145046fd7fa47b66cefe6efa59367aedf2574707389326bacb6e49e01c5e3f900590212bf1d98ab75a74d06cd91cf4f35642c36c4723abbdb1ab7b42befac66d3d3ab669ea5df17a18afdf58644dfc66344b2edb0746b454007cc4fcdf16f35ff3df04af26fda75e6fdbe9348bdcf74c06f03ba934e849933e27dabba36425ff9503fc191541745fb6a2a31a90921f9eaceea4e7715282b2eb4c88e7d28da31c1f9fa05ed1fc896b322f1d9fb8d657c0b3789abad9bc94aa6e1b22a089dce3209a4798db13534dc10203010001a321301f301d0603551d0e04160414ca91a1de2a137b82da5e0e0d5e7f1495c75f583a300d06092a864886f70d01010b0500038201010017d679bbd36dc74b453e432dc50cac856b3669ec8a15ac29dc1dffbf0c1e4a694eadb991cee3ec481ade2775c9442e08c3b8976e80f6be9404d8472b605701f9f5284092d0ec5e173a00d7cf4002640a302194bdeb3b67f580dbb828d18b502a41130b4a9cc01c78a5e38c4a788d6dc5949c15a023d4b2a5bddca80b5d9ada5fdf69fc25f9c0941627e24ee3d80271e1565dbbc9dc66483b0e7c428ffbbce7c02c36c4023e69a7175696b7971beb8a8118f3af47e257100df4b097312e6e1a0f6e3573019253a3b032cde53d3d33c92a61c3488de1a8cbde6bd9c1f10f76eb12e86ed2c0f16d08e36e193ee38d58537d0669933183d037c7a057c1e0a82f0ab9")) {
                finish(); //resign & repackage detected
            }
        } catch (PackageManager.NameNotFoundException e) {
            finish(); //repackage detected
        }
    }

    /**
     * Only amounts between 40 and 4000 are granted. boughtRuby grows together with the balance,
     * which turns off ads on later launches and counts toward the 20000 limit in runFrameTasks.
     * The save is forced to the cloud, skipping the 60-second throttle.
     */
    private void grantRubies(int diamonds) {
        if (diamonds < 40 || diamonds > 4000) {
            return;
        }

        gameSave.boughtRuby += diamonds;
        gameSave.addRuby(diamonds);
        persistGame(true);
        releaseAds();
        showToast(getString(R.string.ThanksForPurchase));
        if (gameSave.soundDisabled == false) GameAssets.playSound(GameAssets.cashSound, 1.0f);

        try {
            // The event category carries the app version and the value carries the new ruby
            // balance.
            if (analyticsTracker != null && playerId != null)
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("iap" + appVersionCode).setAction("ruby" + diamonds).setLabel(playerId).setValue(gameSave.getRuby()).build());
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "Error on sending analytics");
        }
    }

    /**
     * Ads and billing are released and the save is written locally only; the cloud copy is not
     * updated here. Sounds are released after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (debugLogging) Log.e("GameActivity", "onDestroy");
        releaseAds();

        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(this);
        signingIn = false;
        saveLocalState();

        if (billingHelper != null) billingHelper.destroy();

        super.onDestroy();
        GameAssets.releaseSounds();
    }

    /**
     * Runs on the GL thread. A non-zero phase is handed to the main thread, where runPendingAction
     * reads it and sets it back to 0. Several posts before that run therefore act only once.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        if (gameWorld == null || gameWorld.phase <= 0) return;
        runOnUiThread(drawRunnable);
    }

    /**
     * Asks the matching row list on the screen to refresh; null lists are skipped.
     */
    public void refreshRowCounts(boolean topRace) {
        if (gameWorld == null) return;
        if (topRace) {
            if (gameWorld.topRaceRows != null)
                gameWorld.topRaceRows.refresh();
        } else {
            if (gameWorld.tournamentRows != null)
                gameWorld.tournamentRows.refresh();
        }

    }

    /**
     * In a race, the drive ends with code 2 whenever rating is below 16000, and otherwise with 9
     * chances in 10, by nextInt(10) > 0. During an automatch search (fadeActive and not a channel
     * match) a retry is flagged instead. Either way the room is left.
     */
    void handleRoomFailure() {
        boolean gameAbort = false;
        if (gameWorld != null) {
            if (gameWorld.currentState == 2) {
                if (gameSave.getRating() < 16000 || random.nextInt(10) > 0) {
                    gameWorld.endDrive(2);
                }
            } else if (gameWorld.fadeActive && !gameWorld.firstFrame) {
                gameAbort = true;
            }
        }
        if (gameAbort)
            retryAutoMatch = true;

        leaveRoom();
    }

    @Override
    public void onPause() {
        if (debugLogging) Log.e("GameActivity", "onPause");
        paused = true;

        if (Build.VERSION.SDK_INT >= 21) {
            if (GameAssets.upbeatMusic != null)
                GameAssets.upbeatMusic.pause();
            if (GameAssets.driftLowSound != null)
                GameAssets.driftLowSound.pause();
            if (GameAssets.engineSound != null)
                GameAssets.engineSound.pause();
            if (GameAssets.blinkerSound != null)
                GameAssets.blinkerSound.pause();
            if (GameAssets.rainSound != null)
                GameAssets.rainSound.pause();
            if (GameAssets.sirenSound != null)
                GameAssets.sirenSound.pause();
            if (GameAssets.accidentSound != null)
                GameAssets.accidentSound.pause();
        }

        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause(this);

        if (gameWorld != null) {
            if (gameWorld.fadeActive) leaveRoom();
            gameWorld.dispose();
        }
        super.onPause();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        if (debugLogging) Log.e("GameActivity", "onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
        grantVideoReward();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (debugLogging) Log.e("GameActivity", "onRewardedVideoAdLeftApplication");
    }

    /**
     * Only logs; loadRewardedVideoAd is called from showRewardedVideo when no video is ready.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (debugLogging) Log.e("GameActivity", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (debugLogging) Log.e("GameActivity", "onRewardedVideoAdFailedToLoad : " + errorCode);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (debugLogging) Log.e("GameActivity", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (debugLogging) Log.e("GameActivity", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        if (debugLogging) Log.e("GameActivity", "onRewardedVideoStarted");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (debugLogging) Log.e("GameActivity", "onResume");
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (rewardedVideoAd != null)
            rewardedVideoAd.resume(this);

        paused = false;

        signInSilently();

        try {
            if (billingHelper != null && pendingPurchases != null) {
                if (billingHelper.getConnectionState() == 0) {
                    billingHelper.queryPurchases();
                }
            }
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "Exception on queryPurchases");
        }
    }

    @Override
    public void onStart() {
        if (debugLogging) Log.e("GameActivity", "onStart");
        super.onStart();

        if (stopWallSeconds > 0 && stopElapsedSeconds > 0) {
            int stopDuration = (int) (SystemClock.elapsedRealtime() / 1000 - stopElapsedSeconds);
            timeOffset = (int) (System.currentTimeMillis() / 1000 - stopWallSeconds) - stopDuration + timeOffset;
        }

        paused = false;
    }

    @Override
    public void onStop() {
        if (debugLogging) Log.e("GameActivity", "onStop");
        paused = true;
        stopElapsedSeconds = SystemClock.elapsedRealtime() / 1000;
        stopWallSeconds = System.currentTimeMillis() / 1000;

        if (GameAssets.upbeatMusic != null)
            GameAssets.upbeatMusic.pause();
        if (GameAssets.driftLowSound != null)
            GameAssets.driftLowSound.pause();
        if (GameAssets.engineSound != null)
            GameAssets.engineSound.pause();
        if (GameAssets.blinkerSound != null)
            GameAssets.blinkerSound.pause();
        if (GameAssets.rainSound != null)
            GameAssets.rainSound.pause();
        if (GameAssets.sirenSound != null)
            GameAssets.sirenSound.pause();
        if (GameAssets.accidentSound != null)
            GameAssets.accidentSound.pause();

        leaveRoom();
        clearKeepScreenOn();
        super.onStop();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        if (firstResume) {
            GameAssets.loadLogoTextures(this);
            firstResume = false;
        } else {
            if (debugLogging) Log.e("GameActivity", "Assets reload");
            GameAssets.reload();
        }
    }

    /**
     * One pass of the main-thread game loop. Each request flag from the screen is cleared before
     * its action runs, so every request runs exactly once even if the action throws or posts more
     * work. Nothing runs while paused, and only system bars and gamesReady are updated before the
     * screen exists.
     */
    void runFrameTasks() {
        if (paused) return;

        // Bars are hidden again on every pass because the system can show them after user
        // interaction.
        if (Build.VERSION.SDK_INT > 18) hideSystemBars();

        gamesReady = isGamesSignedIn();

        if (gameWorld == null) return;

        // curTime is the corrected wall time in seconds; every timer below and the leaderboard
        // debounces use it.
        gameSave.curTime = System.currentTimeMillis() / 1000 - timeOffset;

        // Balances beyond fixed limits reset the save, force it to the cloud and close the game:
        // rubies above 9999, gold above 3200000 or bought rubies above 20000.
        if (gameSave.getRuby() > 9999) {
            gameSave.reset();
            persistGame(true);
            finish();  //cheat detected
        } else if (gameSave.getGold() > 3200000) {
            gameSave.reset();
            persistGame(true);
            finish();  //cheat detected
        } else if (gameSave.boughtRuby > 20000) {
            gameSave.reset();
            persistGame(true);
            finish();  //cheat detected
        }

        // On state 8 each of the 16 vehicle specs must keep stats[0] = 15 × i + 300, which is 300,
        // 315, … 525 as set by VehicleTable.initSpecs; any other value finishes the activity.
        if (gameWorld.currentState == 8) {
            int i;
            for (i = 0; i < 16; i++) {
                //quick cheat test
                if (VehicleTable.specs[i].stats[0] != 15 * i + 300)
                    finish();  //cheat detected
            }
        }

        // Runs once after the intro: a package name check that may reset the save, and otherwise
        // an interactive sign-in if none is active or running.
        if (gameWorld.introDone) {
            gameWorld.introDone = false;
            if (isRepackaged()) {
                //cheat detected
                gameSave.reset();
                persistGame(true);
                finish();
            } else {
                if (signingIn == false && gamesReady == false)
                    startSignIn();
            }
        }

        // The screen sets isActive to ask the activity to close.
        if (gameWorld.isActive) {
            gameWorld.isActive = false;
            finish();
        }

        // dirty asks for the rewarded-video availability flag to be refreshed.
        if (gameWorld.dirty) {
            gameWorld.dirty = false;
            updateRewardAvailability();
        }

        // cooldown carries the gem index to buy. For example 3 starts the third product in
        // startPurchase, and it is cleared first so a failed launch is not retried every tick.
        if (gameWorld.cooldown > 0) {
            int cooldown = gameWorld.cooldown;
            gameWorld.cooldown = 0;
            startPurchase(cooldown);
        }

        // isPaused and isRunning ask for the next page of the top-race and tournament lists; the
        // loaders apply their own debounce.
        if (gameWorld.isPaused) {
            gameWorld.isPaused = false;
            loadMoreTopRaceScores();
        }

        if (gameWorld.isRunning) {
            gameWorld.isRunning = false;
            loadMoreTournamentScores();
        }

        // hintShown and actionDone ask for a full refresh of the top-race and tournament lists
        // from the top.
        if (gameWorld.hintShown) {
            gameWorld.hintShown = false;
            refreshTopRace();
        }

        if (gameWorld.actionDone) {
            gameWorld.actionDone = false;
            refreshTournament();
        }

        // pauseTapped opens the store through buildStoreIntent.
        if (gameWorld.pauseTapped) {
            gameWorld.pauseTapped = false;
            try {
                startActivity(buildStoreIntent());
            } catch (Exception ex) {
                if (debugLogging) Log.e("GameActivity", "more apps activity exception");
            }
        }

        // Marks the game as rated and saves before opening the store page for this package.
        if (gameWorld.paused) {
            gameWorld.paused = false;
            gameSave.rated = true;
            gameWorld.finished = true;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (Exception ex) {
                if (debugLogging) Log.e("GameActivity", "go to rate activity exception");
            }
        }

        if (gameWorld.dirty2) {
            gameWorld.dirty2 = false;
            showAchievements();
        }

        // Both values are cleared before submitting, so each score is sent once; 0 means nothing
        // to submit.
        if (gameWorld.cashEarned > 0) {
            long cashEarned = gameWorld.cashEarned;
            gameWorld.cashEarned = 0;
            submitTournamentScore(cashEarned);
        }

        if (gameWorld.lapTimeCentis > 0) {
            long localLapTime = gameWorld.lapTimeCentis;
            gameWorld.lapTimeCentis = 0;
            submitTopRaceScore(localLapTime);
        }

        // Starts an automatch only when no search is already running, and asks for sign-in first
        // when needed. dragOffset starts again at zero for the analytics wait time.
        if (gameWorld.savedFlag) {
            gameWorld.savedFlag = false;
            if (!gameWorld.fadeActive) {
                if (gamesReady) {
                    gameWorld.dragOffset = 0;
                    startAutoMatch();
                } else {
                    startSignIn();
                }
            }
        }

        // dragging asks for the private channel dialog, which also requires sign-in.
        if (gameWorld.dragging) {
            gameWorld.dragging = false;
            if (gamesReady)
                showChannelDialog();
            else
                startSignIn();
        }

        // Leaves any room before signing out because the real-time client is cleared by the
        // sign-out.
        if (gameWorld.dayModeSelected) {
            gameWorld.dayModeSelected = false;
            leaveRoom();
            signOut();
        }

        if (gameWorld.signInRequested) {
            gameWorld.signInRequested = false;
            startSignIn();
        }

        if (gameWorld.finished2) {
            gameWorld.finished2 = false;
            leaveRoom();
            gameWorld.dragOffset = 0;
        }

        // Called once per 100 ms tick during a race, so about ten unreliable move packets are sent
        // each second.
        if (gameWorld.currentState == 2)
            sendMove();

        // isReady returns from a match to state 16 after showing an interstitial. leaveRoom runs
        // first because it clears fadeActive, which showInterstitialAd requires to be false.
        if (gameWorld.isReady) {
            gameWorld.isReady = false;
            leaveRoom();
            showInterstitialAd();
            gameWorld.setState(16);
        }

        // An interstitial is shown only if more than 240000 ms have passed since the last one.
        if (gameWorld.isLoaded) {
            gameWorld.isLoaded = false;
            long current = System.currentTimeMillis();
            if (current > (lastInterstitialTime + 240000))
                showInterstitialAd();

            gameWorld.debugMode = true;
        }

        //recover 1 fuel every 10 minutes
        if (gameSave.getFuel() < 10) {
            // A refill time in the future, after the clock moved back, is pulled to now so fuel is
            // not held back.
            if (gameSave.lastRefillTime > gameSave.curTime) {
                gameSave.lastRefillTime = gameSave.curTime; //fix invalid time
            }
            if (gameSave.curTime > (gameSave.lastRefillTime + 600)) {
                int r10 = (int) (gameSave.curTime - gameSave.lastRefillTime);
                r10 /= 600;
                if (gameSave.getFuel() + r10 < 10) {
                    gameSave.addFuel(r10);
                    gameSave.lastRefillTime += r10 * 60 * 10;
                } else {
                    gameSave.ensureMinFuel();
                    gameSave.lastRefillTime = gameSave.curTime;
                }
            }
        } else {
            gameSave.lastRefillTime = gameSave.curTime;
        }

        if (gameSave.lastFreeBoxTime > gameSave.curTime) { //fix invalid time
            gameSave.lastFreeBoxTime = gameSave.curTime;
        }

        if (gameSave.assignments.resetTime > gameSave.curTime) { //fix invalid time
            gameSave.assignments.resetTime = gameSave.curTime;
        }

        // The daily assignments restart only while one of the listed menu states is shown, and
        // only after 86400 seconds have passed since resetTime.
        if ((gameWorld.currentState == 26 || gameWorld.currentState == 8 || gameWorld.currentState == 19
                || gameWorld.currentState == 21 || gameWorld.currentState == 25 || gameWorld.currentState == 27)
                && gameSave.curTime > gameSave.assignments.resetTime + 86400) {
            //one day has passed (force refresh of assignments)
            gameSave.assignments.setStartTime(gameSave.curTime);
            gameWorld.finished = true;
        }

        if (gameSave.market.resetTime > gameSave.curTime) { //fix invalid time
            gameSave.market.resetTime = gameSave.curTime;
        }

        // After 7200 seconds the screen saves progress; a player with more than 4000 exp also gets
        // bonusAlert.
        if (gameSave.curTime > gameSave.market.resetTime + 7200) {
            //2 hours has passed (force refresh of prices)
            gameWorld.saveProgress();
            if (gameSave.exp > 4000)
                gameWorld.bonusAlert = true;
            gameWorld.finished = true;
        }

        // multiplayer.tick reports true when its timer has produced something new, and that also
        // triggers a save.
        if (gameSave.multiplayer.tick(gameSave.curTime)) {
            gameWorld.hasActiveOrder = true;
            gameWorld.finished = true;
        }

        // hasBonus asks for a rewarded video, which grants fuel through grantVideoReward.
        if (gameWorld.hasBonus) {
            gameWorld.hasBonus = false;
            showRewardedVideo();
        }

        // finished collects save requests from the whole pass and from the reward callbacks.
        // Achievements are checked first so their gold is included in the same throttled save.
        if (gameWorld.finished) {
            gameWorld.finished = false;
            checkAchievements();
            saveGame();
        }

        // The banner is added to rootLayout only once: after it has loaded, after animTime reaches
        // 100, and outside states 0–7. From then on it is resumed outside those states and paused
        // inside them.
        if (!bannerShown && bannerAd != null && bannerAdListener != null && gameWorld.animTime >= 100) {
            if (bannerAdListener.loaded && gameWorld.currentState != 4 && gameWorld.currentState != 5 && gameWorld.currentState != 2 && gameWorld.currentState != 7 && gameWorld.currentState != 6 && gameWorld.currentState != 0 && gameWorld.currentState != 1 && gameWorld.currentState != 3) {
                //start display banner ad
                bannerShown = true;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                rootLayout.addView(bannerAd, layoutParams);
                bannerAd.setVisibility(View.VISIBLE);
            }
        } else if (bannerShown && bannerAd != null) {
            if (gameWorld.currentState != 4 && gameWorld.currentState != 5 && gameWorld.currentState != 2 && gameWorld.currentState != 7 && gameWorld.currentState != 6 && gameWorld.currentState != 0 && gameWorld.currentState != 1 && gameWorld.currentState != 3) {
                //show banner ad
                showBannerAd();
            } else {
                pauseBannerAd();
            }
        }
    }

    /**
     * Only userRewardVerified grants fuel; the quota, rejection, failure and decline callbacks
     * only log.
     */
    AppLovinAdRewardListener appLovinRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map response) {
            //Successful validation
            if (debugLogging) Log.e("GameActivity", "AppLovin userRewardVerified");
            grantVideoReward();
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map response) {
            //Quota exceeded
            if (debugLogging) Log.e("GameActivity", "AppLovin userOverQuota");
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map response) {
            //Reward rejected
            if (debugLogging) Log.e("GameActivity", "AppLovin userRewardRejected");
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int responseCode) {
            //Validation request failed
            if (debugLogging) Log.e("GameActivity", "AppLovin validationRequestFailed");
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
            //User declined to view the ad
            if (debugLogging) Log.e("GameActivity", "AppLovin userDeclinedToViewAd");
        }
    };

    /**
     * Grants 3 fuel and sets finished so the next tick checks achievements and saves.
     */
    private void grantVideoReward() {
        if (debugLogging) Log.e("GameActivity", "onVideoWatched");
        //grant rewards
        gameSave.addFuel(3);

        if (gameWorld != null) {
            gameWorld.finished = true;
        }
    }

    AppLovinAdDisplayListener appLovinAdListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            if (debugLogging) Log.e("GameActivity", "AppLovin adDisplayed");
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // The next AppLovin ad is preloaded as soon as the current one closes.
            if (debugLogging) Log.e("GameActivity", "AppLovin adHidden");
            appLovinAdView.preload(null);
        }
    };

    private class UnityAdsEventHandler implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            if (debugLogging) Log.e("GameActivity", "onUnityAdsReady");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (debugLogging) Log.e("GameActivity", "onUnityAdsStart");
        }

        /**
         * Any finish state other than SKIPPED grants the reward.
         */
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            if (debugLogging) Log.e("GameActivity", "onUnityAdsFinish");
            if (finishState != UnityAds.FinishState.SKIPPED) {
                //the video was watched to the end
                if (debugLogging) Log.e("GameActivity", "onUnityAdsFinish watched all");
                //grant rewards
                grantVideoReward();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            if (debugLogging) Log.e("GameActivity", "onUnityAdsError");
        }
    }

    /**
     * A null snapshot or one that cannot be parsed keeps the local save. The cloud copy wins when
     * it has more bought rubies, or the same number and more exp, and it always keeps the local
     * music and sound settings. For example local 40 rubies and 500 exp against cloud 40 and 800
     * adopts the cloud copy.
     */
    private void applySnapshot(Snapshot dat) {
        if (dat == null) {
            snapshotLoaded = true;
            return;
        }
        if (debugLogging) Log.e("GameActivity", "OnStateLoaded OK");

        SaveGame readGame;
        try {
            byte[] data = dat.getSnapshotContents().readFully();
            readGame = new SaveGame(data);
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "OnStateLoaded Error");
            snapshotLoaded = true;
            return;
        }
        readGame.musicDisabled = gameSave.musicDisabled;
        readGame.soundDisabled = gameSave.soundDisabled;
        if (readGame.boughtRuby > gameSave.boughtRuby) {
            gameSave = readGame;
        } else if (readGame.boughtRuby == gameSave.boughtRuby && readGame.exp > gameSave.exp) {
            gameSave = readGame;
        }
        snapshotLoaded = true;
    }

    /**
     * Reads under the same "gamestate" key that saveLocalState writes.
     */
    private void loadSaveGame() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        gameSave = new SaveGame(prefs, "gamestate");
    }

    /**
     * Opens "savedgame", creating it if missing, with most-recently-modified conflict resolution.
     * snapshotBusy stays true until loadSnapshotListener runs, or is cleared if open throws.
     */
    void loadSnapshot() {
        snapshotBusy = true;
        try {
            snapshotsClient.open("savedgame", true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .addOnCompleteListener(loadSnapshotListener);
        } catch (Exception ex) {
            snapshotBusy = false;
        }
    }

    /**
     * Reloads the top of the list while no load is running and at least 5 seconds have passed. The
     * page size follows the visible rows clamped to 10..25: 40 rows asks for 25 and 3 rows asks
     * for 10. The final true forces a fresh load instead of cached data.
     */
    private void refreshTopRace() {
        if (gameWorld == null || gameWorld.topRaceRows == null || topRacePager == null || topRacePager.loading)
            return;
        //debounce proc to force 5 seconds elapsed before each refresh
        if (gameSave.curTime - lastTopRaceRefreshTime < 5) return;
        if (isGamesSignedIn()) {
            int pageSize = gameWorld.topRaceRows.rowCount;
            if (pageSize > 25) pageSize = 25;
            if (pageSize < 10) pageSize = 10;
            lastTopRaceRefreshTime = gameSave.curTime;
            if (debugLogging) Log.e("GameActivity", "refreshing top race..");
            leaderboardsClient.loadTopScores(getString(R.string.toprace), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, pageSize, true)
                    .addOnSuccessListener(topRacePager);
            topRacePager.loading = true;
        }
    }

    /**
     * Same as refreshTopRace but for the tournament leaderboard and its rows.
     */
    private void refreshTournament() {
        if (gameWorld == null || gameWorld.tournamentRows == null || tournamentPager == null || tournamentPager.loading)
            return;
        //debounce proc to force 5 seconds elapsed before each refresh
        if (gameSave.curTime - lastTournamentRefreshTime < 5) return;
        if (isGamesSignedIn()) {
            int pageSize = gameWorld.tournamentRows.rowCount;
            if (pageSize > 25) pageSize = 25;
            if (pageSize < 10) pageSize = 10;
            lastTournamentRefreshTime = gameSave.curTime;
            if (debugLogging) Log.e("GameActivity", "refreshing tournament..");
            leaderboardsClient.loadTopScores(getString(R.string.leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, pageSize, true)
                    .addOnSuccessListener(tournamentPager);
            tournamentPager.loading = true;
        }
    }

    private void saveLocalState() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        gameSave.save(prefs, "gamestate");
    }

    /**
     * The throttled save used by the game loop.
     */
    public void saveGame() {
        persistGame(false);
    }

    /**
     * The local copy is always written. The cloud copy is written only after the first cloud read,
     * while signed in, and then at most once every 60 seconds unless required is true.
     */
    public void persistGame(boolean required) {
        //1. write to local prefs
        saveLocalState();

        //2. write to cloud storage
        //   flush only once per 60 seconds
        if (!snapshotLoaded || !isGamesSignedIn())
            return; //not sign in or not loaded yet.

        long elapsed = System.currentTimeMillis();
        if (required || elapsed - lastSaveTime > 60000) {
            lastSaveTime = elapsed;
            saveToSnapshot();
        }
    }

    /**
     * Also skipped while a snapshot operation is running, when there is no serialized save, or
     * while exp is below 300. The write itself happens in saveSnapshotListener once open
     * completes.
     */
    void saveToSnapshot() {
        if (gameSave == null || gameSave.lastJson == null || gameSave.exp < 300 || snapshotLoaded == false || snapshotBusy) return;
        //save game logic to snapshot
        snapshotBusy = true;
        if (debugLogging) Log.e("GameActivity", "saveToSnapshot");
        try {
            snapshotsClient.open("savedgame", true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .addOnCompleteListener(saveSnapshotListener);
        } catch (Exception ex) {
            snapshotBusy = false;
        }
    }

    /**
     * Host side of a new round: the 34-byte layout is the one the 'I' handler parses.
     */
    void sendRoundInfo() {
        //send round info
        if (!inRoom || gameWorld == null || gameWorld.car == null) return;

        ByteBuffer bb = ByteBuffer.wrap(roundInfoMessage);
        bb.put((byte) 'I');
        bb.putInt(gameWorld.car.aiPlan.carId);
        bb.putInt(gameWorld.car.aiPlan.length);
        bb.putInt(gameWorld.car.aiPlan.category);
        bb.putInt(gameWorld.car.aiPlan.slot);
        bb.putInt(gameWorld.car.aiPlan.hits);
        bb.putInt(gameWorld.car.aiPlan.position);
        bb.putInt(gameWorld.car.aiPlan.seed);
        bb.putInt(gameWorld.car.aiPlan.variant);
        bb.put((byte) 0);
        broadcastMessage(roundInfoMessage);
    }

    /**
     * The result is sent both unreliably to all and reliably to each joined peer. Phase 5 makes
     * runPendingAction's later phases and leaveRoom the only things that change it again.
     */
    void sendGameOver(boolean won) {
        if (!inRoom || !isGamesSignedIn()) return;

        gameOverMessage[0] = 'O';
        if (won) {
            gameOverMessage[1] = 'Y';   // player is the winner
        } else {
            gameOverMessage[1] = 'N';   // player is a loser
        }
        gameOverMessage[2] = 0;
        try {
            realTimeClient.sendUnreliableMessageToOthers(gameOverMessage, roomId);
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "Exception on sending unreliable gameover message.");
        }
        broadcastMessage(gameOverMessage);
        setMatchPhase(5); //do not send twice
    }

    /**
     * Reads and clears the phase set on the GL thread: 1 sends a win, 2 a loss and 3 this side's
     * round result.
     */
    void runPendingAction() {
        if (gameWorld == null) return;
        int phase = gameWorld.phase;
        gameWorld.phase = 0;
        if (phase == 1) {   //game over (you win)
            sendGameOver(true);
        } else if (phase == 2) {    //game over (you lose)
            sendGameOver(false);
        } else if (phase == 3) {    //round over
            sendRoundResult();
        }
    }

    /**
     * Sends a reliable copy to every joined participant except the player. It does nothing without
     * a room id, an own participant id or a sign-in, and any send error stops the remaining sends.
     */
    void broadcastMessage(byte[] buffer) {
        if (roomId == null || myParticipantId == null) return;

        if (isGamesSignedIn() == false) return;

        try {
            for (Participant p : participants) {
                if (p.getStatus() != Participant.STATUS_JOINED) continue;
                if (p.getParticipantId().equals(myParticipantId)) continue;
                realTimeClient.sendReliableMessage(buffer, roomId, p.getParticipantId(), null);
            }
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "send message exception");
        }
    }

    /**
     * The move is sent unreliably to all others. A lost packet is simply replaced by the next one
     * 100 ms later.
     */
    void sendMove() {
        if (!inRoom || gameWorld == null || gameWorld.car == null || roomId == null || isGamesSignedIn() == false) return;

        ByteBuffer bb = ByteBuffer.wrap(moveMessage);
        bb.put((byte) 'U');
        bb.putFloat(gameWorld.car.raceTime);
        bb.putFloat(gameWorld.car.player.frontBox.position.x);
        bb.putFloat(gameWorld.car.player.frontBox.position.y);
        bb.putFloat(gameWorld.car.player.frontBox.angle);
        bb.putFloat(gameWorld.car.player.speed);
        bb.put((byte) gameWorld.car.player.gear);
        if (gameWorld.car.player.braking)
            bb.put((byte) 1);
        else
            bb.put((byte) 0);
        bb.putFloat(gameWorld.car.player.velocity.x);
        bb.putFloat(gameWorld.car.player.velocity.y);
        bb.putFloat(gameWorld.car.player.steerAngle);
        bb.put((byte) 0);

        try {
            realTimeClient.sendUnreliableMessageToOthers(moveMessage, roomId);
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "Exception on sending unreliable move message.");
        }
    }

    /**
     * Size is 15 + 128 + name bytes. The 1 + 2 + 4 + 2 header, 128 garage bytes, 4-byte length,
     * the name and a trailing zero leave one spare zero byte, which the 'P' handler relies on for
     * its n + 1 read.
     */
    void sendPlayerState() {
        if (!inRoom || gameWorld == null || roomId == null || isGamesSignedIn() == false || gameWorld.car == null)
            return;

        byte[] pname = playerName.getBytes();

        byte[] buf = new byte[15 + 128 + pname.length];
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.put((byte) 'P');
        bb.putShort((short) gameSave.getRating());
        bb.putInt(gameWorld.car.player.carId);
        bb.putShort((short) gameWorld.car.player.paint);
        for (int i = 0; i < 16; i++) {
            bb.putShort((short) gameWorld.car.player.garage[i].score);
            for (int j = 0; j < 6; j++) {
                bb.put((byte) gameWorld.car.player.garage[i].levels[j]);
            }
        }
        bb.putInt(pname.length);
        bb.put(pname);
        bb.put((byte) 0);
        broadcastMessage(buf);
    }

    /**
     * Sent when all three connections are ready and again in reply to 'S'; the matchStarting guard
     * on the receiving side ignores the extra copy.
     */
    void sendVersionCheck() {
        if (!inRoom || isGamesSignedIn() == false) return;
        ByteBuffer bb = ByteBuffer.wrap(versionMessage);
        bb.put((byte) 'R');
        bb.putInt(appVersionCode);
        bb.putInt(matchNonce);
        bb.put((byte) 0);
        broadcastMessage(versionMessage);
    }

    /**
     * Sends the player's rating as the round result. If the opponent's result arrived first (phase
     * 7), both are in and the round advances; otherwise phase 6 waits for the opponent's 'A'.
     */
    void sendRoundResult() {
        //send round result
        if (!inRoom || gameWorld == null || gameWorld.car == null) return;

        ByteBuffer bb = ByteBuffer.wrap(roundResultMessage);
        bb.put((byte) 'A');
        bb.putShort((short) gameSave.getRating());
        bb.put((byte) 0);
        broadcastMessage(roundResultMessage);

        if (gameWorld.courseType == 7) {
            setMatchPhase(3);
            advanceRound();
        } else
            setMatchPhase(6);
    }

    /**
     * The match phase is kept in gameWorld.courseType: 0 after leaveRoom, 1 on createRoom, 3 once
     * a round can be planned, 4 while racing, 5 after game over is sent, 6 after this side's
     * result and 7 after the opponent's result arrives first.
     */
    void setMatchPhase(int phase) {
        if (gameWorld != null) {
            gameWorld.courseType = phase;
        }
    }

    /**
     * Set when a room is created; leaveRoom and onStop clear it.
     */
    void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs from each of the three readiness callbacks, and acts only on the call that completes
     * the set. It then marks the room usable and starts the 'S' and 'R' exchange.
     */
    void startMatchIfReady() {
        if (roomConnected && p2pConnected && peersConnected) {
            // ready to start playing
            inRoom = true;

            sendStart();
            sendVersionCheck();
        }
    }

    void sendStart() {
        startMessage[0] = 'S';
        startMessage[1] = 0;
        broadcastMessage(startMessage);
    }

    /**
     * Leaving mid-race reports a loss to the peer and ends the drive with code 1 first. All room
     * fields are then reset, and phase goes back to 0. fadeActive is kept only while
     * retryAutoMatch is set so onLeftRoom can restart the search.
     */
    void leaveRoom() {
        clearKeepScreenOn();
        if (gameWorld != null && gameWorld.currentState == 2) {
            sendGameOver(false);
            gameWorld.endDrive(1);
        }
        if (roomId != null) {
            if (debugLogging) Log.e("GameActivity", "leaveRoom");
            try {
                realTimeClient.leave(roomConfig, roomId);
            } catch (Exception ex) {
                if (debugLogging) Log.e("GameActivity", "Exception on leaving room");
            }
            roomId = null;
        }
        roomConfig = null;

        if (participants != null) {
            participants.clear();
            participants = null;
        }

        if (!retryAutoMatch && gameWorld != null) {
            gameWorld.fadeActive = false;
        }
        myParticipantId = null;
        matchStarting = false;
        inRoom = false;
        setMatchPhase(0);
    }

    void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Only the player's own score is used. When the rank improves from a previous value above 1,
     * the screen shows the change. The list reloads if the new rank falls within its rows; for
     * example old 57 and new 12 with 25 rows shows 57 to 12 and refreshes.
     */
    private com.google.android.gms.tasks.OnSuccessListener<AnnotatedData<LeaderboardScore>> leaderboardRankListener = new com.google.android.gms.tasks.OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
        @Override
        public void onSuccess(AnnotatedData<LeaderboardScore> scores) {
            LeaderboardScore score = scores.get();
            if (score == null) return;
            if (!score.getScoreHolder().getPlayerId().equalsIgnoreCase(playerId)) return;
            int playerRank = (int) score.getRank();
            if (GameAssets.playerTournamentScore == null)
                GameAssets.playerTournamentScore = new PageEntry();
            int old = GameAssets.playerTournamentScore.rank;
            GameAssets.playerTournamentScore.bind(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), playerRank);

            if (old > 1 && old > playerRank && gameWorld != null) {//let the player know his higher rank
                if (playerRank > 0 && gameWorld.tournamentRankRoll != null)
                    gameWorld.tournamentRankRoll.showRankUp(old, playerRank);
                if (gameWorld.tournamentRows != null && playerRank < gameWorld.tournamentRows.rowCount) {
                    refreshTournament();
                }
            }
        }
    };

    /**
     * Same as leaderboardRankListener but for the top-race leaderboard, its RangeEntry and its
     * rank roll.
     */
    private com.google.android.gms.tasks.OnSuccessListener<AnnotatedData<LeaderboardScore>> topRaceRankListener = new com.google.android.gms.tasks.OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
        @Override
        public void onSuccess(AnnotatedData<LeaderboardScore> scores) {
            LeaderboardScore score = scores.get();
            if (score == null) return;
            if (!score.getScoreHolder().getPlayerId().equalsIgnoreCase(playerId))
                return;
            int playerRank = (int) score.getRank();
            if (GameAssets.playerTopRaceScore == null)
                GameAssets.playerTopRaceScore = new RangeEntry();
            int old = GameAssets.playerTopRaceScore.rank;
            GameAssets.playerTopRaceScore.bind(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), playerRank);

            if (old > 1 && old > playerRank && gameWorld != null) {
                //let the player know his higher rank
                if (playerRank > 0 && gameWorld.topRaceRankRoll != null)
                    gameWorld.topRaceRankRoll.showRankUp(old, playerRank);
                if (gameWorld.topRaceRows != null && playerRank < gameWorld.topRaceRows.rowCount) {
                    refreshTopRace();
                }
            }
        }
    };

    /**
     * When the cached entry's score is below the new score, the score is sent without a follow-up.
     * Otherwise it is sent immediately and the player's rank reloads afterwards. The tag is
     * cleared in both paths so it is not attached to the next score.
     */
    public void submitTopRaceScore(long score) {
        if (!isGamesSignedIn() || gameWorld == null)
            return;
        if (GameAssets.playerTopRaceScore != null && GameAssets.playerTopRaceScore.score < score) { //check local leaderboard
            leaderboardsClient.submitScore(getString(R.string.toprace), score, gameWorld.topRaceTag);
            gameWorld.topRaceTag = "";
            return;
        }
        leaderboardsClient.submitScoreImmediate(getString(R.string.toprace), score, gameWorld.topRaceTag)
                .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                    @Override
                    public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.toprace), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(topRaceRankListener);
                    }
                });
        gameWorld.topRaceTag = "";
    }

    /**
     * When the cached entry's score is above the new score, the score is sent without a follow-up.
     * Otherwise it is sent immediately and the player's rank reloads through
     * leaderboardRankListener.
     */
    public void submitTournamentScore(long score) {
        if (!isGamesSignedIn() || gameWorld == null) return;

        if (GameAssets.playerTournamentScore != null && GameAssets.playerTournamentScore.score > score) { //check local leaderboard
            leaderboardsClient.submitScore(getString(R.string.leaderboard), score, gameWorld.tournamentTag);
            gameWorld.tournamentTag = "";
            return;
        }

        leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboard), score, gameWorld.tournamentTag)
                .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                    @Override
                    public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(leaderboardRankListener);
                    }
                });
        gameWorld.tournamentTag = "";
    }

    /**
     * Only the host, and only in phase 3, plans the next round, sends it as 'I' and starts racing.
     * The guest waits for the 'I' message and starts from its handler.
     */
    void advanceRound() {
        if (isHost && gameWorld.courseType == 3) {
            gameWorld.car.planNextRound();
            sendRoundInfo();
            setMatchPhase(4);
            retryAutoMatch = false;
            if (gameWorld != null)
                gameWorld.startRace();
        }
    }

    /**
     * Each achievement is awarded once: its save flag is set, it is unlocked and 10000 gold is
     * added. While signed out nothing is checked, so earned achievements wait for a later call.
     */
    private void checkAchievements() {
        if (gameWorld == null || !isGamesSignedIn()) return;

        if (gameSave.achievements[0] == false) {
            if (gameSave.careerStars[0] > 0) {
                gameSave.achievements[0] = true;
                achievementsClient.unlock(getString(R.string.achievement_driver_license));
                gameSave.addGold(10000);
            }
        }
        if (gameSave.achievements[1] == false) {
            if (gameWorld.levelForDistance(gameSave.exp) > 8) {
                gameSave.achievements[1] = true;
                achievementsClient.unlock(getString(R.string.achievement_level_10));
                gameSave.addGold(10000);
            }
        }
        if (gameSave.achievements[2] == false) {
            if (gameSave.countInsurance > 0) {
                gameSave.achievements[2] = true;
                achievementsClient.unlock(getString(R.string.achievement_car_insurance));
                gameSave.addGold(10000);
            }
        }
        if (gameSave.achievements[3] == false) {
            if (gameSave.countTopRace > 0) {
                gameSave.achievements[3] = true;
                achievementsClient.unlock(getString(R.string.achievement_top_racer));
                gameSave.addGold(10000);
            }
        }
        if (gameSave.achievements[4] == false) {
            if (gameSave.win + gameSave.lose > 0) {
                gameSave.achievements[4] = true;
                achievementsClient.unlock(getString(R.string.achievement_the_first_match));
                gameSave.addGold(10000);
            }
        }
    }

    /**
     * Uses the store app's launch intent turned into a browsable VIEW of the developer page when
     * that app is installed, and otherwise a plain VIEW intent for the same page.
     */
    public final Intent buildStoreIntent() {
        Intent launchIntent;
        try {
            if (getPackageManager().getApplicationInfo("com.android.vending", 0).packageName.equals("com.android.vending")) {
                launchIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if (launchIntent != null) {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    launchIntent.setData(Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000"));
                    return launchIntent;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            if (debugLogging) Log.e("GameActivity", "Exception on shopDeveloperSiteGoogle");
        }
        launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000"));
        return launchIntent;
    }

    /**
     * Opens the achievements screen when signed in, and otherwise starts sign-in.
     */
    private void showAchievements() {
        if (isGamesSignedIn()) {
            achievementsClient.getAchievementsIntent().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    try {
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    } catch (Exception ex) {
                        if (debugLogging) Log.e("GameActivity", "achievement activity exception");
                    }
                }
            });
        } else {
            startSignIn();
        }
    }

    /**
     * A null room also clears the list so broadcastMessage has no stale peers.
     */
    void updateParticipants(Room room) {
        if (room != null) {
            participants = room.getParticipants();
        } else {
            if (participants != null) {
                participants.clear();
                participants = null;
            }
        }
    }

    /**
     * Does nothing if the banner is missing or already visible. A new ad is requested only if more
     * than 60000 ms passed since the last one: a banner hidden for 90 seconds reloads, one hidden
     * for 30 seconds does not.
     */
    public void showBannerAd() {
        if (bannerAd == null || bannerAd.getVisibility() == View.VISIBLE) return;
        bannerAd.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT == 19) bannerAd.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        long current = System.currentTimeMillis();
        if (current - lastAdLoadTime > 60000) {
            lastAdLoadTime = current;
            bannerAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
        bannerAd.resume();
    }

    /**
     * No interstitial during matchmaking. Music is paused before showing, and an unloaded ad
     * triggers a new load instead.
     */
    void showInterstitialAd() {
        if (gameWorld.fadeActive) return;
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                lastInterstitialTime = System.currentTimeMillis();
                if (GameAssets.upbeatMusic != null)
                    GameAssets.upbeatMusic.pause();
                interstitialAd.show();
            } else {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Compares the package name character by character with one fixed 17-character name. Any
     * exception leaves the result at true.
     */
    boolean isRepackaged() {
        String realPkg;
        boolean result = true;
        try {

            realPkg = getPackageName();
            if (realPkg != null && realPkg.length() == 17 && realPkg.charAt(0) == 'c' && realPkg.charAt(1) == 'o' && realPkg.charAt(2) == 'm' && realPkg.charAt(3) == '.' && realPkg.charAt(4) == 'a' && realPkg.charAt(5) == 'n' && realPkg.charAt(6) == 's' && realPkg.charAt(7) == 'a' && realPkg.charAt(8) == 'n' && realPkg.charAt(9) == 'g' && realPkg.charAt(10) == 'h' && realPkg.charAt(11) == 'a' && realPkg.charAt(12) == '.' && realPkg.charAt(13) == 'd' && realPkg.charAt(14) == 'r' && realPkg.charAt(15) == 'j' && realPkg.charAt(16) == 'b')
                result = false;
            else
                result = true;

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sets refillArmed when any of the three networks has a video ready; it is never cleared here.
     */
    private void updateRewardAvailability() {
        if (gameWorld == null) return;
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            gameWorld.refillArmed = true;
        } else if (appLovinAdView != null && appLovinAdView.isAdReadyToDisplay()) {
            gameWorld.refillArmed = true;
        } else if (Build.VERSION.SDK_INT > 15 && UnityAds.isReady()) {
            gameWorld.refillArmed = true;
        }
    }

    /**
     * AdMob is tried first. If it has no video, a new load is started and the other two networks
     * are tried in turn, with adRotation deciding which goes first. From 0, the first attempt
     * makes it 1 (AppLovin) and, if that is not ready, 2 (Unity). Once AppLovin shows at 1, the
     * next call starts with Unity at 2.
     */
    private void showRewardedVideo() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
            return;
        }

        if (debugLogging) Log.e("GameActivity", "Admob video not ready");
        loadRewardedVideoAd();

        //alternate between AppLovin and UnityAds
        for (int i = 0; i < 2; i++) {
            adRotation++;
            switch (adRotation % 2) {
                case 1:
                    if (appLovinAdView != null && appLovinAdView.isAdReadyToDisplay()) {
                        appLovinAdView.show(this, appLovinRewardListener, null, appLovinAdListener);
                        return;
                    } else
                        if (debugLogging) Log.e("GameActivity", "AppLovin not ready");
                    break;
                default:
                    // Unity is skipped below API 16, and the loop moves on to the next attempt.
                    if (Build.VERSION.SDK_INT < 16) break;
                    if (UnityAds.isReady()) {//request video by placement Name
                        UnityAds.show(this, "rewardedVideo");
                        return;
                    } else
                        if (debugLogging) Log.e("GameActivity", "UnityAds not ready");
                    break;
            }
        }
    }

    /**
     * Does nothing while signed in or while another sign-in is running. The result is handled by
     * onSignedIn or onSignInFailed.
     */
    public void signInSilently() //This will attempt to sign-in without any user interaction. If eligible, user will be signed in normally
    {

        if (isGamesSignedIn() || signingIn) return;
        if (debugLogging) Log.e("GameActivity", "signInSilently()");

        signingIn = true;

        try {
            signInClient.silentSignIn()
                    .addOnCompleteListener(this,
                            new com.google.android.gms.tasks.OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<GoogleSignInAccount> task) {
                                    signingIn = false;
                                    if (task.isSuccessful()) {
                                        if (debugLogging)
                                            Log.e("GameActivity", "signInSilently(): success");
                                        onSignedIn(task.getResult());
                                    } else {
                                        if (debugLogging)
                                            Log.e("GameActivity", "signInSilently(): failure", task.getException());
                                        onSignInFailed();
                                    }
                                }
                            });
        } catch (Exception ex) {
            signingIn = false;
            if (debugLogging) Log.e("GameActivity", "Exception on signInSilently");
        }
    }

    /**
     * Ignored while another sign-in request is running. Once the request completes, the clients
     * are cleared whether or not sign-out succeeded.
     */
    private void signOut() {
        if (debugLogging) Log.e("GameActivity", "signOut");

        if (signingIn) return;
        signingIn = true;

        try {
            signInClient.signOut().addOnCompleteListener(this,
                    new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                            signingIn = false;
                            if (task.isSuccessful()) {
                                if (debugLogging) Log.e("GameActivity", "signOut() : success");
                            }
                            onSignInFailed();
                        }
                    });
        } catch (Exception ex) {
            if (debugLogging) Log.e("GameActivity", "Exception on signOut");
        }
    }

    /**
     * Signed in means the account and all four clients are present, not only the account.
     */
    private boolean isGamesSignedIn() {
        return (signInAccount != null && realTimeClient != null && achievementsClient != null && leaderboardsClient != null && snapshotsClient != null);
    }

    /**
     * Channel 0 is outside the 100..999 channel range, so createRoom uses the rating-based
     * variant.
     */
    void startAutoMatch() {
        createRoom(0);
    }

    /**
     * Needs a sign-in, a screen and no current room. The variant is 99 in debug, otherwise 0 below
     * rating 1000, 1 for 1000–5999 and 2 from 6000. A channel 100..999 replaces it and marks a
     * channel match. Players are matched only with others of the same variant; for example rating
     * 7200 uses 2 and channel 345 uses 345.
     */
    void createRoom(int channelNumber) {
        if (!isGamesSignedIn()) return;

        if (gameWorld == null || roomId != null) return;

        //set up a match game
        gameWorld.fadeActive = true;

        matchStarting = false;
        gameWorld.firstFrame = false;

        setMatchPhase(1);

        int variant = 0;

        if (debugLogging) {
            variant = 99;
        } else {
            //create a normal challenge
            int rating = gameSave.getRating();
            if (rating >= 1000) {
                if (rating < 6000) variant = 1;
                else variant = 2;
            }
        }

        if (channelNumber > 99 && channelNumber < 1000) {
            variant = channelNumber;
            gameWorld.firstFrame = true;
        }

        //create the automatch criteria
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0L);

        //create the room builder
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(roomUpdateCallback);

        if (variant > 0)
            rtmConfigBuilder.setVariant(variant);

        //set the message listener and room status update listener
        rtmConfigBuilder.setOnMessageReceivedListener(realTimeMessageListener).setRoomStatusUpdateCallback(roomStatusCallback).setAutoMatchCriteria(autoMatchCriteria);

        //build the room config
        roomConfig = rtmConfigBuilder.build();

        //create room
        realTimeClient.create(roomConfig);

        keepScreenOn();
    }

    /**
     * A silent attempt comes first; if it fails, the interactive sign-in screen opens and its
     * result comes back through onActivityResult. signingIn is cleared when the silent attempt
     * completes, so it is false while that screen is open.
     */
    void startSignIn() {
        if (!isGamesSignedIn() && !signingIn) {
            signingIn = true;
            //begin user-initiated sign in
            try {
                signInClient.silentSignIn().addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<GoogleSignInAccount> task) {
                        signingIn = false;
                        if (task.isSuccessful()) {
                            if (debugLogging) Log.e("GameActivity", "signInSilently(): success");
                            onSignedIn(task.getResult());
                        } else {
                            if (debugLogging) Log.e("GameActivity", "signInSilently(): failure", task.getException());
                            // Player will need to sign-in explicitly using via UI
                            try {
                                startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
                            } catch (Exception ex) {
                                if (debugLogging) Log.e("GameActivity", "sign in activity exception");
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                signingIn = false;
                if (debugLogging) Log.e("GameActivity", "Exception on startUserInitiatedSignIn");
            }
        }
    }

    /**
     * Request codes for the sign-in screen and the achievements screen; only the sign-in code is
     * handled in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 5001;
}
