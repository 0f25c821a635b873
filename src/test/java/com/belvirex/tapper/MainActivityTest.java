/*
 * Drives MainActivity under Robolectric the way a player would: launch it, start a level, tap the
 * nine numbered buttons in order, and answer the dialogs, snackbars, fabs and menu items that
 * follow. Each test then checks views, preferences, started intents, toasts and the "Analytics"
 * log. The helpers here build and idle the activity and find buttons by their label, and the
 * Screen helpers find dialog and snackbar text and read the last started intent. The "tprPref" and
 * "openCount" preferences carry state from one launch to the next inside a test, so a test seeds
 * them before it launches. Private counters are set and read by reflection, so rare counts can be
 * reached without playing every level.
 */
package com.belvirex.tapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static com.belvirex.tapper.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Used both to seed values before a launch and to read what the activity wrote.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A start after an earlier game at 20 s, so no tutorial and no resume offer. */
    private static MainActivity start() {
        // commit() finishes the write before launch() builds the activity that reads it.
        prefs("tprPref").edit().putInt("last", 20).commit();
        return launch().get();
    }

    private static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume, and idle() then runs what
        // those steps posted to the main looper, such as a dialog or the answer to an ad load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Buttons are found by their label, not by field, because the labels move among the nine
     * buttons from level to level. The search fails the test if no button shows the number.
     */
    private static Button button(MainActivity a, int number) {
        for (Button b : new Button[]{a.button1, a.button2, a.button3, a.button4, a.button5,
                a.button6, a.button7, a.button8, a.button9}) {
            if (b.getText().toString().equals("" + number)) {
                return b;
            }
        }
        throw new AssertionError("no button " + number);
    }

    /**
     * Idling after each click lets posted results, such as the end-of-level dialog, appear before
     * the next tap.
     */
    private static void tap(MainActivity a, int number) {
        button(a, number).performClick();
        idle();
    }

    private static void play(MainActivity a) {
        for (int n = 1; n <= 9; n++) {
            tap(a, n);
        }
    }

    /** Starts a level and presses Back during it. */
    private static void startAndGoBack(MainActivity a) {
        // No idle runs between the start and Back, so the level is cut off as soon as it begins;
        // callers idle or call frames() afterwards.
        a.startButton.performClick();
        a.onBackPressed();
    }

    /** Draws frames, so view animations (the fabs', and with them the ad check) run. */
    private static void frames() {
        // Advances the main looper's clock by 500 ms and runs every task that falls due in that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void set(MainActivity a, String field, int value) {
        // Fields are reached by name at run time, so a renamed field fails here rather than at
        // compile time.
        ReflectionHelpers.setField(a, field, value);
    }

    private static int get(MainActivity a, String field) {
        // The cast means that only int fields can be read this way.
        return (Integer) ReflectionHelpers.getField(a, field);
    }

    @Test
    public void firstStartOpensTheTutorialHidesTwoFabsAndCountsTheStart() {
        MainActivity a = launch().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TutorialDialog);
        assertEquals(View.GONE, a.findViewById(R.id.btnFabOptAdd).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnFabReview).getVisibility());
        assertEquals(1, prefs("openCount").getInt("count", -1));

        // Clears the latest dialog, so the null check below sees only what the second launch
        // opens.
        ShadowDialog.reset();
        MainActivity again = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnFabReview).getVisibility());
        assertEquals(2, prefs("openCount").getInt("count", -1));
    }

    @Test
    public void playingGoesThroughEveryLevelToTheFinalDialog() {
        MainActivity a = start();
        a.startButton.performClick();
        assertEquals(View.GONE, a.startButton.getVisibility());
        assertEquals(View.VISIBLE, a.numberView.getVisibility());
        Set<Button> shown = new HashSet<>();
        for (int n = 1; n <= 9; n++) {
            shown.add(button(a, n));
        }
        assertEquals(9, shown.size());
        // One second of looper time lets the level timer move the progress bar.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.progressBar.getProgress() > 0);
        for (int fab : new int[]{R.id.btnFab, R.id.btnFabOptAdd, R.id.btnFabReview}) {
            assertEquals(View.GONE, a.findViewById(fab).getVisibility());
        }

        // Collects the button that shows 1 in each level; more than one distinct button proves the
        // labels were reshuffled at least once.
        Set<Button> ones = new HashSet<>();
        for (int seconds : new int[]{20, 15, 10, 5, 4, 3}) {
            assertEquals(seconds, a.levelSeconds);
            ones.add(button(a, 1));
            play(a);
            assertNotNull(inDialog("Completed level in"));
            click("Next Level");
        }
        assertEquals("Time: 2 s", a.timeText.getText().toString());
        assertTrue(ones.size() > 1);
        Button one = button(a, 1);
        // In the last level, a tapped button is expected to fade to alpha 0 once its animation
        // frames have run.
        one.performClick();
        frames();
        assertEquals(0f, one.getAlpha(), 0f);
        for (int n = 2; n <= 9; n++) {
            tap(a, n);
        }
        assertNotNull(inDialog("Hurray Tapper!!!"));
        // logEvent writes each event to the log under the tag "Analytics", so the log text shows
        // which milestone events fired.
        String log = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(log.contains("Reached_5sec") && log.contains("Reached_4sec") && log.contains("Reached_3sec"));

        click("Challenge Others!");
        assertTrue(shared().contains("*COMPLETED* 2s"));
        // Shows the final dialog again after the share, so that its other button can be clicked.
        ShadowDialog.getLatestDialog().show();
        click("Play Tapper Pro");
        assertEquals("market://details?id=com.example.tapperpaid", viewed());
    }

    @Test
    public void losingOffersTheSameLevelAgainOrTheStartScreen() throws InterruptedException {
        MainActivity a = start();
        a.startButton.performClick();
        tap(a, 2);
        assertNotNull(inDialog("That was the wrong Tap!!"));
        assertNotNull(inDialog("Expected tap: 1, but clicked: 2"));
        click("Restart");
        assertEquals(20, a.levelSeconds);
        assertFalse(a.levelOver);

        // Advances the clock through the whole 20 s level. The "Times up!" dialog can come from
        // the level timer, so it is then awaited in real time for up to 3 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitForDialog("Times up!", 3000);
        assertNotNull(inDialog("20 seconds.."));
        click("Cancel");
        assertEquals(View.VISIBLE, a.startButton.getVisibility());
        assertEquals(View.GONE, a.numberView.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnFab).getVisibility());
        // The snackbar is matched by the start of its text only.
        assertNotNull(snackbar("Other apps by Brightleaf"));
    }

    @Test
    public void backDuringALevelReturnsToTheStartAndAsksForARatingOnTheThirdStart() {
        prefs("openCount").edit().putInt("count", 2).commit();
        MainActivity a = start();
        startAndGoBack(a);
        idle();
        assertEquals(View.VISIBLE, a.startButton.getVisibility());
        click("Yes, i'd like to rate");
        assertTrue(prefs("openCount").getBoolean("rated", false));
        assertEquals("market://details?id=com.belvirex.tapper", viewed());
    }

    @Test
    public void theRatingIsAskedOnceInEveryThreeStartsUntilRated() {
        MainActivity a = start();
        startAndGoBack(a);
        assertNull(ShadowDialog.getLatestDialog());

        prefs("openCount").edit().putInt("count", 2).commit();
        a = launch().get();
        startAndGoBack(a);
        click("Later");
        assertEquals(1, prefs("openCount").getInt("count", -1));
        ShadowDialog.reset();
        startAndGoBack(a);
        assertNull(ShadowDialog.getLatestDialog());

        prefs("openCount").edit().putInt("count", 2).putBoolean("rated", true).commit();
        a = launch().get();
        startAndGoBack(a);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCoolDownComesEveryFifteenLevelsAndAnAdSkipsItForTwoMore() {
        MainActivity a = start();
        set(a, "levelsPlayed", 14);
        a.startButton.performClick();
        play(a);
        click("Next Level");
        play(a);
        assertNotNull(inDialog("Cool Down Time"));
        click("Skip wait");
        inDialog("Test Ad").performClick();
        idle();
        assertNotNull(inDialog("That was easy!!!"));
        assertEquals(17, get(a, "cooldownInterval"));
        assertEquals(1, get(a, "levelsPlayed"));
    }

    @Test
    public void withNoAdTheCoolDownLoadsOneAndClosesByItselfAfterTwentySeconds() throws InterruptedException {
        ConnectivityManager network = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // Kept so that the connection can be restored before the final tap.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity a = start();
        set(a, "levelsPlayed", 15);
        a.startButton.performClick();
        for (int n = 1; n <= 8; n++) {
            tap(a, n);
        }
        shadowOf(network).setActiveNetworkInfo(connected);
        tap(a, 9);
        assertNotNull(inDialog("Cool Down Time"));
        assertNull(inDialog("Skip wait"));
        assertEquals("No ads available right now, try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(a, "interstitialAd")).isLoaded());

        waitForDialog("That was easy!!!", 25000);
        assertEquals(15, get(a, "cooldownInterval"));
    }

    @Test
    public void anAdShowsOnTheStartScreenOnceEnoughLevelsWereStarted() {
        MainActivity a = start();
        a.startButton.performClick();
        for (int i = 0; i < 5; i++) {
            tap(a, 2);
            click("Restart");
        }
        tap(a, 2);
        click("Cancel");
        frames();
        assertNotNull(inDialog("Test Ad"));
        assertEquals(6, get(a, "levelsBetweenAds"));
        assertEquals(0, get(a, "levelsSinceAd"));
    }

    @Test
    public void theAdGapGrowsMoreOnShortLevelsAndWaitsForALoadedAd() {
        MainActivity a = start();
        set(a, "levelSeconds", 4);
        set(a, "levelsSinceAd", 5);
        startAndGoBack(a);
        frames();
        assertEquals(7, get(a, "levelsBetweenAds"));

        // Dismissing the first ad calls the listener's onAdClosed before the next round starts.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        set(a, "levelSeconds", 2);
        set(a, "levelsSinceAd", 7);
        startAndGoBack(a);
        frames();
        assertEquals(10, get(a, "levelsBetweenAds"));

        set(a, "levelsSinceAd", 10);
        // show() marks its ad as no longer loaded, and the second ad's dialog is never dismissed.
        // In this third round the count is expected to stay at 10 instead of being reset.
        startAndGoBack(a);
        frames();
        assertEquals(10, get(a, "levelsSinceAd"));
    }

    @Test
    public void leavingSavesTheLevelAndTheNextStartOffersToResumeIt() {
        ActivityController<MainActivity> first = launch();
        first.get().levelSeconds = 10;
        first.pause().stop().destroy();
        assertEquals(10, prefs("tprPref").getInt("last", -1));

        MainActivity a = launch().get();
        assertNotNull(snackbar("Resume with last timing?"));
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(10, a.levelSeconds);
        assertEquals("Time: 10 s", a.timeText.getText().toString());
    }

    /**
     * Each menu item is checked through the intent it starts or the dialog it opens.
     */
    @Test
    public void theMenuOpensEachOfItsPages() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TutorialDialog);

        shadowOf(a).clickMenuItem(R.id.statMenu);
        assertNotNull(inDialog("Enable Statistics and more.."));
        click("enable");
        assertEquals("market://details?id=com.example.tapperpaid", viewed());

        shadowOf(a).clickMenuItem(R.id.policy);
        assertEquals(a.getString(R.string.policy_url), viewed());
        shadowOf(a).clickMenuItem(R.id.share);
        assertTrue(shared().contains("reached till 20s"));
        shadowOf(a).clickMenuItem(R.id.allApps);
        assertTrue(viewed().contains("store/apps/dev"));

        // With activity checking on, an intent that no installed activity can handle makes
        // startActivity throw. That exercises the snackbars the app shows when the store cannot be
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(a).clickMenuItem(R.id.statMenu);
        click("enable");
        assertNotNull(snackbar("New levels under construction."));
        shadowOf(a).clickMenuItem(R.id.allApps);
        assertNotNull(snackbar("Could not find Android Market."));
    }

    @Test
    public void theFabsShareOfferLevelsAndOpenTheReviewPage() {
        MainActivity a = start();
        a.findViewById(R.id.btnFab).performClick();
        assertTrue(shared().contains("reached till 20s"));
        a.findViewById(R.id.btnFabOptAdd).performClick();
        assertNotNull(inDialog("Add new Levels?"));
        a.findViewById(R.id.btnFabReview).performClick();
        assertEquals("market://details?id=com.belvirex.tapper", viewed());

        a.findViewById(R.id.btnFab).performLongClick();
        assertEquals("Challenge Others", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnFabOptAdd).performLongClick();
        assertEquals("Add more levels", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnFabReview).performLongClick();
        assertEquals("Write a review", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.btnFabReview).performClick();
        assertNotNull(snackbar("Could not find Android Market."));
    }

    @Test
    public void theOtherAppsSnackbarOpensTheDevelopersPage() {
        MainActivity a = start();
        startAndGoBack(a);
        snackbar("Checkout").performClick();
        assertTrue(viewed().contains("store/apps/dev"));
    }

    /** Waits in real time for a dialog that the level timer or the cool down's thread brings. */
    private static void waitForDialog(String text, long millis) throws InterruptedException {
        // The deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + millis;
        while (inDialog(text) == null && System.currentTimeMillis() < end) {
            // The sleep lets other threads post their work, and the idle then runs it on the main
            // looper. The final assertion fails if the deadline passes first.
            Thread.sleep(100);
            idle();
        }
        assertNotNull(inDialog(text));
    }
}
