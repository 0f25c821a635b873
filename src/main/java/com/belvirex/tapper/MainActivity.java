/*
 * Runs a timed tapping game on one screen: the nine buttons get the numbers 1 to 9 in random
 * places, and the player must tap them in ascending order before a progress bar fills. Start goes
 * through resetState, shuffleNumbers and startLevel. A Timer then polls the animated bar every
 * half second, and either onNumberTapped or that poll ends the level through showResult. The
 * result dialog starts a shorter level, restarts the same one, or returns to the start screen: 20
 * seconds drops by 5 down to 5, then by 1 down to 2, which is the final level. Interstitial ads, a
 * cool-down dialog, a rating prompt and store or share links hang off these dialogs and the
 * floating buttons. The reached level length is saved in onDestroy and offered for resuming on the
 * next launch.
 */
package com.belvirex.tapper;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All game state lives in fields shared by click handlers, dialog callbacks and the timer's
 * UI-thread runnable; levelOver is the switch that makes taps and the poll stop.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set true only when no saved time exists; onCreate then hides two floating buttons and opens
     * the tutorial.
     */
    boolean firstRun = false; //First run flag..
    Button startButton; //Start level button
    Button button1, button2, button3, button4, button5, button6, button7, button8, button9; //Game buttons..
    /**
     * Runs from 0 to 9 within a level and counts the tap being judged as well.
     */
    int tapCount = 0;   //Current tap count for the level..
    Random random;     //Random generator..
    Timer timer;       //Level timer..
    /**
     * The level length read from preferences; -1 means nothing was saved.
     */
    int savedTime = -1; //Saved time..
    /**
     * Stays -1 until the final level is cleared, then becomes 1; shareScore picks its text by this
     * value and resetLevel puts it back to -1.
     */
    int completed = -1; //Flag if tapper completed..
    /**
     * Both views are assigned in bindViews; every snackbar anchors on mainLayout.
     */
    public static View mainLayout; //Main layout ref
    public static View numberView; //Number plate ref
    ObjectAnimator progressAnimator = null; //Progress bar animator
    /**
     * Length of the current level in seconds; times 1000 it is the progress bar's maximum, and it
     * is the value saved as last on destroy.
     */
    int levelSeconds = 20; //Current level seconds..
    TimerTask timerTask; //Timer task..
    ProgressBar progressBar; //Progress bar..
    /**
     * True once shuffleNumbers has placed the numbers; resetLevel clears it so that the next
     * startLevel places fresh ones.
     */
    private static boolean buttonsShuffled = false; //Flag is buttons shuffled..
    private FloatingActionButton fab; //Fab on view..
    private FloatingActionButton addFab; //Add Fab
    private FloatingActionButton reviewFab; //review Fab..
    private Animation slideUpAnimation, fabOpenAnimation, fabCloseAnimation, zoomOutAnimation, fadeOutAnimation; //Animations
    /**
     * Keeps a second poll run, already queued on the UI thread, from opening another time-up
     * dialog.
     */
    boolean timeUpShown = false; //Flag time up message box shown..
    /**
     * When true, onNumberTapped ignores taps and the polling task cancels itself on its next run;
     * showResult and resetLevel(true) set it.
     */
    boolean levelOver = false; //and level over
    private boolean resumeRequested = false; //flag request to resume..
    private Snackbar resumeSnackbar = null; //Resume snackbar
    /**
     * Elapsed time at the winning tap in seconds, read back from the bar's progress.
     */
    private float levelTimeSeconds = 20;
    private Snackbar otherAppsSnackbar; //other apps snackbar..
    private boolean adAvailable = false; //Flag to show if ads are available..
    private boolean adLoadFailed = false; //Flag to notify ad load failed..
    /**
     * Counted up in the result dialog and compared with cooldownInterval in showResult; it is set
     * back to 1 when a cool-down shows.
     */
    private int levelsPlayed = 0; //Levels played since the last cool down..
    /**
     * Threshold of levelsSinceAd before maybeShowAd shows an interstitial; it grows after every ad
     * shown.
     */
    private int levelsBetweenAds = 5; //Levels between ads..
    /**
     * Plays between cool-downs; skipping a cool-down through an ad raises it by 2.
     */
    private int cooldownInterval = 15; //Levels before cooldown
    /**
     * Launch counter read from preferences; -1 when it was never stored.
     */
    private int openCount = -1; //Open count for rating.
    private boolean rated = false; //flag is rated.
    private boolean pendingFlag = false;

    private boolean rewardEarned = false; //flag set if reward earned.
    private FirebaseAnalytics analytics; //Analytics.
    private RewardedVideoAd rewardedVideoAd; //Rewarded video ad..

    /**
     * Kept in a field so that the ad listener and the timeout thread can dismiss it.
     */
    private AlertDialog cooldownDialog;
    /**
     * Set by the Skip button and consumed in onAdLeftApplication.
     */
    private boolean skipRequested = false;

    /*
    Shows the cool down dialog. The wait can be skipped by opening an ad,
    afterwards the level dialog is shown.
     */
    private void showCooldown(AlertDialog levelDialog) {

        // A fresh builder replaces the shared one, so buttons set for an earlier dialog are not
        // carried over.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Cool Down Time");
        dialogBuilder.setIcon(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_timer_black_24dp));
        dialogBuilder.setMessage("Game cools down after every " + cooldownInterval + " restarts for sometime.\n" +
                "Skip wait by interacting with an Ad. also get +2 restarts." +
                "\n(Needs Active Data connection)");
        // Skip is only offered when an interstitial is ready; this listener is empty because the
        // real handler is put on the button after show.
        if (interstitialAd.isLoaded()) {
            dialogBuilder.setPositiveButton("Skip wait", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            // Without a loaded ad the wait cannot be skipped, so a load is started, unless one is
            // already running, for a later cool-down.
            Toast.makeText(this, "No ads available right now, try again later.", Toast.LENGTH_SHORT).show();
            if (!adLoading) {
                loadInterstitial();
            }
        }

        cooldownDialog = dialogBuilder.create();
        // Neither back nor an outside touch closes it, so it ends only through the ad path or the
        // timeout below.
        cooldownDialog.setCancelable(false);
        cooldownDialog.setCanceledOnTouchOutside(false);
        cooldownDialog.show();

        // A View listener set on the shown button replaces the dialog's own handler, so tapping
        // Skip opens the ad without closing the dialog; the dialog closes in onAdLeftApplication
        // once the player leaves the app through the ad.
        Button go = cooldownDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipRequested = true;
                showInterstitial();

            }
        });

        // Every way out of the cool-down, skip or timeout, ends here and shows the result dialog
        // that was held back, so the player still gets the restart or next-level choice.
        cooldownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Clears the reward flag so the next cool-down starts without it.
                if (rewardEarned) {
                    rewardEarned = false;
                }

                levelDialog.show();
            }
        });

        //20 second time out
        new Thread() {
            @Override
            public void run() {
                try {

                    // The sleep runs on its own thread, then the dismiss is posted to the UI
                    // thread; if a skip already closed the dialog, isShowing is false and nothing
                    // happens.
                    Thread.sleep(20000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cooldownDialog.isShowing()) {
                                cooldownDialog.dismiss();
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }
        }.start();

    }

    //Reset alpha and scale of view..

    private void resetView(View view, float alpha, float scale) {
        // resetLevel passes 1 and 1 here to undo the fade and shrink that onNumberTapped gives
        // each correctly tapped button.
        view.setAlpha(alpha);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    //onNumberTapped - Used for animating the views and checking the sequence
    //for correct order.

    private void onNumberTapped(Button button) {

        // Taps after the level has ended, by a wrong tap, time up or going back, are ignored.
        if (!levelOver) {
            // The count is raised before the compare, so it holds the number due now: on the first
            // tap it goes from 0 to 1 and the button must read 1.
            ++tapCount;
            if (button.getText().toString().equals("" + tapCount)) {
                button.setBackgroundResource(R.drawable.btn_bg_passed);

                AnimationSet set = new AnimationSet(true);
                set.addAnimation(zoomOutAnimation);
                set.addAnimation(fadeOutAnimation);
                AccelerateInterpolator interpolator = new AccelerateInterpolator();
                // The button fades and shrinks to nothing and stops taking clicks, so one number
                // cannot be counted twice.
                button.animate().setInterpolator(interpolator)
                        .alpha(0.0f)
                        .scaleX(0.0f)
                        .scaleY(0.0f);
                button.setClickable(false);

                // Nine correct taps in a row end the level as a win.
                if (tapCount == 9) {

                    String message = "";
                    //All nine numbers tapped in order..
                    //Show the result accordingly..

                    Bundle paramsBundle = new Bundle();

                    // Both are stopped before the result so that the poll cannot also report time
                    // up.
                    timerTask.cancel();
                    timer.cancel();

                    //Above 5 seconds the next level is 5 seconds shorter, below that 1 second shorter..
                    //Reaching 5, 4 and 3 seconds is logged to analytics..

                    if (levelSeconds > 5) {
                        // Progress holds elapsed milliseconds, so a win at progress 7200 reads 7.2
                        // and prints as 7.2s.
                        levelTimeSeconds = progressBar.getProgress() / 1000f;
                        message = "That was easy!!!";
                        // Action 5 shortens the next level, so a 20 second level is followed by
                        // 15, then 10, then 5.
                        showResult(message, "Completed level in " + String.format("%.1f", levelTimeSeconds) + "s / " + levelSeconds + "s.\nLets see if you can complete in lesser time! ;) ", 5);
                    } else if (levelSeconds <= 5 && levelSeconds > 2) {
                        // The switch only picks the message and logs reaching 5, 4 or 3 seconds;
                        // the time taken off stays 1.
                        switch (levelSeconds) {
                            case 5:
                                paramsBundle.putString("Current_Time", levelSeconds + "");
                                analytics.logEvent("Reached_5sec", paramsBundle);
                                message = "Real game begins now! ;)";
                                break;

                            case 4:
                                paramsBundle.putString("Current_Time", levelSeconds + "");
                                analytics.logEvent("Reached_4sec", paramsBundle);
                                message = "But it will be tougher than ever. :D";
                                break;

                            case 3:
                                paramsBundle.putString("Current_Time", levelSeconds + "");
                                analytics.logEvent("Reached_3sec", paramsBundle);
                                message = "Wow! Damn you are almost there..";
                                break;

                            case 2:
                                message = "You can be the tapper most only wish for. Conquer it!!";
                                break;
                        }

                        levelTimeSeconds = progressBar.getProgress() / 1000f;
                        // Action 1 takes a 5 second level to 4, then 3, then 2.
                        showResult("You are tough!!!", "Completed level in " + String.format("%.1f", levelTimeSeconds) + "s / " + levelSeconds + "s.\n" + message, 1);
                    } else { //This is the final level, User needs to post this screenshot
                        // At 2 seconds or less this is the last level; completed switches
                        // shareScore to its completed text, and action -2 turns the dialog buttons
                        // into the paid app link and sharing.
                        completed = 1;
                        levelTimeSeconds = progressBar.getProgress() / 1000f;
                        paramsBundle.putString("Completed_Tapper", levelSeconds + "");
                        analytics.logEvent("Completed_2sec", paramsBundle);
                        showResult("Hurray Tapper!!!", "Game " + SplashScreen.appVersion + " completed in " + String.format("%.1f", levelTimeSeconds) + "s !! This was the final stage. " +
                                "Please send screenshot of this screen to the developer to Claim Your Reward. ;) " +
                                "Wanna complete Tapper pro and claim its reward as well?", -2);
                    }

                }

            } else {
                //Oops wrong tap.. Game over..
                button.setBackgroundResource(R.drawable.btn_bg_failed);
                // The message shows the number that was due, so tapping 6 when 3 was due reads
                // Expected tap: 3, but clicked: 6; showResult also stops the animator and Timer.
                showResult("That was the wrong Tap!!", "Expected tap: " + tapCount + ", but clicked: " + button.getText().toString() + " :D", -1);
                timerTask.cancel();
            }
        }
    }

    //Start the timer as progress bar animation..

    private void startTimer(ProgressBar progressBar) {
        // The bar's progress runs from 0 to levelSeconds * 1000 over exactly that many
        // milliseconds on a linear curve, so progress equals elapsed milliseconds: in a 5 second
        // level it is 2500 after 2.5 seconds. The poll and the result text both read time back
        // from it.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, levelSeconds * 1000);
        progressAnimator.setDuration(levelSeconds * 1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    /*
       Shows the dialog that points the user to the paid app.
     */
    private void showUpgradeDialog(String title, final String butText) {

        // The message names the feature string from resources; the one button opens the paid app's
        // store page, and the dialog can be cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage("To enable " + MainActivity.this.getResources().getString(R.string.stat) + ", few more levels and remove Ads get the new Tapper. Its even better there!");

        builder.setPositiveButton(butText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                openPaidAppPage();
            }
        });

        builder.create().show();
    }

    /**
     * Puts the board back untouched. initial is true for going back to the start screen, which
     * sets levelOver so that taps and the poll stay off; false is for a dialog choice that starts
     * another level right after.
     */
    private void resetLevel(boolean initial) {

        // Any resume offer or other-apps snackbar is closed so it does not cover the board.
        if (resumeSnackbar != null &&
                resumeSnackbar.isShown()) {
            resumeSnackbar.dismiss();
        }

        if (otherAppsSnackbar != null && otherAppsSnackbar.isShown()) {
            otherAppsSnackbar.dismiss();
        }

        progressBar.setProgress(0);
        tapCount = 0;
        completed = -1;
        // Clearing this makes the following startLevel place fresh numbers.
        buttonsShuffled = false;
        levelOver = initial;

        try {

            button1.setBackgroundResource(R.drawable.btn_bg_layout);
            button2.setBackgroundResource(R.drawable.btn_bg_layout);
            button3.setBackgroundResource(R.drawable.btn_bg_layout);
            button4.setBackgroundResource(R.drawable.btn_bg_layout);
            button5.setBackgroundResource(R.drawable.btn_bg_layout);
            button6.setBackgroundResource(R.drawable.btn_bg_layout);
            button7.setBackgroundResource(R.drawable.btn_bg_layout);
            button8.setBackgroundResource(R.drawable.btn_bg_layout);
            button9.setBackgroundResource(R.drawable.btn_bg_layout);

            // Without this, buttons tapped in the last level would stay faded and shrunk to
            // nothing.
            resetView(button1, 1.0f, 1f);
            resetView(button2, 1.0f, 1.0f);
            resetView(button3, 1.0f, 1.0f);
            resetView(button4, 1.0f, 1.0f);
            resetView(button5, 1.0f, 1.0f);
            resetView(button6, 1.0f, 1.0f);
            resetView(button7, 1.0f, 1.0f);
            resetView(button8, 1.0f, 1.0f);
            resetView(button9, 1.0f, 1.0f);

            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.VISIBLE);
            button4.setVisibility(View.VISIBLE);
            button5.setVisibility(View.VISIBLE);
            button6.setVisibility(View.VISIBLE);
            button7.setVisibility(View.VISIBLE);
            button8.setVisibility(View.VISIBLE);
            button9.setVisibility(View.VISIBLE);

        } catch (Exception rex) {
        }

    }

    /**
     * True while an interstitial request is in flight; loadInterstitial and showCooldown check it
     * so that only one load runs at a time.
     */
    private boolean adLoading = false;

    /**
     * A single interstitial object is reused for every ad; bindViews creates it and sets its unit
     * id.
     */
    private InterstitialAd interstitialAd;

    private void loadInterstitial() {

        // A call made while a load is pending does nothing.
        if (!adLoading) {
            adLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            // Each call installs a new listener in place of the previous one.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoading = false;
                    adLoadFailed = false;
                }

                // adLoadFailed makes the next Start tap retry the load.
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adLoading = false;
                    adLoadFailed = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adLoading = false;
                }

                // A shown interstitial cannot be shown again, so closing it loads the next one at
                // once.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adLoading = false;
                    loadInterstitial();
                }

                // The skip reward is only granted when the player leaves the app through the ad
                // while a Skip request is pending and the cool-down is still up; the dismiss then
                // runs the cool-down's dismiss listener, which shows the level dialog.
                @Override
                public void onAdLeftApplication() {

                    if (skipRequested && cooldownDialog != null
                            && cooldownDialog.isShowing()) {
                        rewardEarned = true;
                        cooldownInterval += 2;  //Increase Cool down interval by 2 for skipping the wait..
                        skipRequested = false;
                        cooldownDialog.dismiss();
                    }
                    adLoading = false;
                    adLoadFailed = false;
                    super.onAdLeftApplication();
                }
            });

        }
    }

    /**
     * If no app can open the store link, startActivity throws and a snackbar appears instead.
     */
    private void openPaidAppPage() {
        Uri uri = Uri.parse("market://details?id=com.example.tapperpaid");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (Exception ex) {

            Snackbar.make(mainLayout, "New levels under construction.", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after bindViews, because the resume snackbar needs mainLayout and timeText.
     */
    private void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("tprPref", MODE_PRIVATE); //User last scores..
        SharedPreferences openCountPrefs = getSharedPreferences("openCount", MODE_PRIVATE); //Open count check for rating.

        // The counter is 1 after the first launch and goes up by one each launch after;
        // showRateDialog reads it and sets it back to 1.
        openCount = openCountPrefs.getInt("count", -1);
        rated = openCountPrefs.getBoolean("rated", false);

        SharedPreferences.Editor editor = openCountPrefs.edit();

        if (openCount == -1) {
            editor.putInt("count", 1);
        } else {
            editor.putInt("count", openCount + 1);
        }

        editor.apply();
        // The level length written in onDestroy, or -1 if none was saved.
        savedTime = prefs.getInt("last", -1);

        if (savedTime == -1) { //No saved time yet..
            firstRun = true;
        }

        //No first run? lets see if last time is less than current levelSeconds

        if (savedTime < levelSeconds && savedTime != -1) {
            //Ask user to continue?
            resumeSnackbar = Snackbar.make(mainLayout,
                    "Resume with last timing?", Snackbar.LENGTH_INDEFINITE).setAction("Resume", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resume sets the level length to the saved value, so a saved 10 makes the
                    // next Start a 10 second level; the offer only appears when the saved value is
                    // below the starting 20.
                    resumeRequested = true;
                    levelSeconds = savedTime;
                    timeText.setText("Time: " + levelSeconds + " s");
                }
            });
            // The snackbar stays up until Start or resetLevel closes it.
            resumeSnackbar.show();
        }
    }

    /**
     * Shows the current level length; resetState, the resume action and the result dialog update
     * it.
     */
    TextView timeText;

    /**
     * Must run before anything else in onCreate touches a view, the analytics instance, the
     * animations or the interstitial.
     */
    private void bindViews() {

        startButton = (Button) findViewById(R.id.btnStart);
        numberView = findViewById(R.id.tlNumber);
        mainLayout = findViewById(R.id.main_layout);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);
        button5 = (Button) findViewById(R.id.button5);
        button6 = (Button) findViewById(R.id.button6);
        button7 = (Button) findViewById(R.id.button7);
        button8 = (Button) findViewById(R.id.button8);
        button9 = (Button) findViewById(R.id.button9);

        fab = (FloatingActionButton) findViewById(R.id.btnFab);
        addFab = (FloatingActionButton) findViewById(R.id.btnFabOptAdd);
        reviewFab = (FloatingActionButton) findViewById(R.id.btnFabReview);

        timeText = (TextView) findViewById(R.id.txtTime);

        // Each button passes itself to onNumberTapped, which checks the button's current label,
        // not its position.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button1);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button2);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button3);
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button4);
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button5);
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button6);
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button7);
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button8);
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberTapped(button9);
            }
        });

        analytics = FirebaseAnalytics.getInstance(this);

        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideUpAnimation.setInterpolator(new DecelerateInterpolator());
        // The open animation is shared by all three floating buttons; updateFabs loads a separate
        // close animation for each button.
        fabOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        progressBar = (ProgressBar) findViewById(R.id.donut_progress);
        // The shared builder starts here, and each dialog method replaces it.
        dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Built but not shown, so the field holds a snackbar before the first level ends.
        setupOtherAppsSnackbar(false);
    }

    private void openDeveloperPage() {

        try {
            // Below Lollipop a store search link is used, from Lollipop on a web link to the
            // developer page; if nothing can open it, a snackbar says so.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("market://search?q=pub:Brightleaf Studio"));
                startActivity(goToMarket);
            } else {
                Intent gp = new Intent(Intent.ACTION_VIEW);
                gp.setData(Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                startActivity(gp);
            }
        } catch (Exception ex) {
            Snackbar.make(mainLayout, "Could not find Android Market.", Snackbar.LENGTH_SHORT).show();
        }

    }

    private void startLevel() {

        // resetState must run first, since the shuffle and the schedule below use the list and the
        // Timer it sets up.
        resetState();
        startTimer(progressBar);

        //shuffle only if the level is just started..
        if (!buttonsShuffled) {
            // When the Start button already shuffled, the flag is true and the numbers stay; after
            // resetLevel it is false and new numbers are placed.
            buttonsShuffled = false;
            shuffleNumbers();
        }

        // The task runs on the Timer's thread, so every check and view change is posted to the UI
        // thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public synchronized void run() {

                        if (!levelOver) {
                            // Whole seconds of progress are compared with the level length: in a 5
                            // second level, progress 4999 gives 4, which is not above 4, while
                            // 5000 gives 5 and ends the level. The animator stops at the maximum,
                            // so this fires once the bar is full, up to half a second late.
                            if (progressBar.getProgress() / 1000 > levelSeconds - 1) {
                                progressAnimator.cancel();
                                timerTask.cancel();
                                timer.purge();

                                if (!timeUpShown) {
                                    showResult("Times up!", levelSeconds + " seconds..", -1);
                                    timeUpShown = true;
                                }

                            }
                        } else { //Otherwise Level over..
                            // When the level ended some other way, the next run stops the animator
                            // and removes the task.
                            progressAnimator.cancel();
                            timerTask.cancel();
                            timer.purge();
                            levelOver = true;
                        }
                    }
                });

            }
        };

        // The first run comes after 2 ms.
        timer.schedule(timerTask, 2, 500); //refresh in each .5 second.

    }

    //Puts the numbers 1 to 9 on the buttons in random order..
    private void shuffleNumbers() {
        // r starts at a random slot, so 1 lands anywhere too. Later numbers retry random slots
        // until one is still unused.
        int r = random.nextInt(9);
        // Needs the full list from resetState: every placed number nulls its slot, and with all
        // nine slots null the retry loop would never end. For example, if 1 lands in slot 4, that
        // slot is nulled and 2 keeps drawing until it hits any other slot.
        Button b = null;
        for (int i = 1; i <= 9; i++) {
            b = numberButtons.get(r);
            while (b == null) {
                r = random.nextInt(9);
                b = numberButtons.get(r);
            }

            b.setText(i + "");
            b.setClickable(true);
            b.startAnimation(slideUpAnimation);
            numberButtons.set(r, null);
        }
        // Marks the board as placed so that startLevel does not place it again.
        buttonsShuffled = true;
    }

    /**
     * Working list of the nine buttons; shuffleNumbers empties it slot by slot and resetState
     * refills it.
     */
    ArrayList<Button> numberButtons;
    /**
     * Shared builder that each dialog method replaces; it only holds the dialog being built.
     */
    AlertDialog.Builder dialogBuilder;

    private void showInterstitial() {
        // Only reached from the Skip button, which exists only when an ad was loaded.
        interstitialAd.show();
    }

    private void maybeShowAd() {

        // Runs when the floating buttons open on the start screen. An ad shows only once
        // levelsSinceAd reaches the threshold and one is loaded; the counter then resets and the
        // threshold rises by 2 at 5, 4 or 3 seconds, by 3 at 2 seconds and by 1 otherwise.
        // Starting at 5, an ad shown during the 10 second stage makes the next one need 6.
        if (levelsSinceAd >= levelsBetweenAds) {

            if (interstitialAd.isLoaded()) {
                adAvailable = true;
                levelsSinceAd = 0;
                interstitialAd.show();
                switch (levelSeconds) {
                    case 5:
                        levelsBetweenAds += 2;
                        break;

                    case 4:
                        levelsBetweenAds += 2;
                        break;

                    case 3:
                        levelsBetweenAds += 2;
                        break;

                    case 2:
                        levelsBetweenAds += 3;
                        break;

                    case 10:
                        levelsBetweenAds += 1;
                        break;

                    case 15:
                        levelsBetweenAds += 1;
                        break;

                    default:
                        levelsBetweenAds += 1;
                        break;
                }
            } else
                adAvailable = false;
        }
    }

    /**
     * Restarts and next levels since the last interstitial; the result dialog raises it and a
     * shown ad zeroes it.
     */
    private int levelsSinceAd;
    private void updateFabs() {

        // A finished level shows the three floating buttons with the shared open animation;
        // maybeShowAd runs when that animation starts, so ads come on the start screen and not
        // during a level.
        if (levelOver) {

            fab.setVisibility(View.VISIBLE);
            addFab.setVisibility(View.VISIBLE);
            reviewFab.setVisibility(View.VISIBLE);
            fab.startAnimation(fabOpenAnimation);
            addFab.startAnimation(fabOpenAnimation);
            reviewFab.startAnimation(fabOpenAnimation);
            fabOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    maybeShowAd();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {

            // Each close loads its own animation instance, so each listener hides only its own
            // button when that button's animation ends.
            if (fab.getVisibility() == View.VISIBLE) {
                fabCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_close);
                fab.startAnimation(fabCloseAnimation);
                fabCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fab.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            if (addFab.getVisibility() == View.VISIBLE) {
                fabCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_close);
                addFab.startAnimation(fabCloseAnimation);
                fabCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        addFab.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            if (reviewFab.getVisibility() == View.VISIBLE) {
                fabCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_close);
                reviewFab.startAnimation(fabCloseAnimation);
                fabCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        reviewFab.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    private void openRatePage() {

        // Points the store at this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (Exception ex) {
            Snackbar.make(mainLayout, "Could not find Android Market.", Snackbar.LENGTH_SHORT).show();
        }

    }

    private void shareScore() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // completed is 1 only after the final level and until the next resetLevel, so choosing the
        // challenge button in the final dialog shares the completed text, while other shares give
        // the level length reached.
        if (completed < 0) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Tapper for android is going viral.. played and reached till " + levelSeconds + "s ! Think you can cross this time? get" +
                    " it from here " + " http://brightleaf.example/tapper and send me the screenshot when u complete..");
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Tapper for android is going viral.. played and *COMPLETED* " + levelSeconds + "s of tap ! It was awesome!" +
                    " Think you can complete it in 2s as well ? :P get it from here: http://brightleaf.example/tapper and send me the screenshot when u complete..");
        }
        // A chooser lets the player pick the app that sends the text.
        startActivity(Intent.createChooser(sendIntent, "Challenge others via."));

    }

    private void resetState() {

        // The list is rebuilt each time because shuffleNumbers nulls its entries. A new Timer is
        // needed because a cancelled Timer cannot schedule again. The old one is cancelled, so its
        // thread ends.
        numberButtons = new ArrayList<>();
        numberButtons.add(button1);
        numberButtons.add(button2);
        numberButtons.add(button3);
        numberButtons.add(button4);
        numberButtons.add(button5);
        numberButtons.add(button6);
        numberButtons.add(button7);
        numberButtons.add(button8);
        numberButtons.add(button9);
        random = new Random();
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The maximum in milliseconds matches the animator's end value, so a full bar means
        // exactly the level length.
        progressBar.setMax(levelSeconds * 1000); // in milliseconds
        progressBar.setRotation(90f);
        // Clears the once-only time-up guard for the new level.
        timeUpShown = false;
        tapCount = 0;
        timeText.setText("Time: " + levelSeconds + " s");

    }

    private void showRateDialog() {

        SharedPreferences openCountPrefs = getSharedPreferences("openCount", MODE_PRIVATE); //Open count check for rating.

        SharedPreferences.Editor editor = openCountPrefs.edit();

        // The counter reaches 3 on the third launch; showing the prompt sets it back to 1, so the
        // next chance comes two launches later, and only when back is pressed during a level.
        if (openCountPrefs.getInt("count", -1) >= 3) {
            editor.putInt("count", 1);

            dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            dialogBuilder.setTitle("How was the game?");
            dialogBuilder.setMessage("Would you like to rate my small effort? :) It motivates me to built more games..");
            dialogBuilder.setIcon(R.drawable.ic_star_black_24dp);

            dialogBuilder.setPositiveButton("Yes, i'd like to rate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The saved rated flag stops later launches from prompting, because
                    // loadPreferences reads it at start.
                    editor.putBoolean("rated", true);
                    editor.apply();
                    openRatePage();
                }
            });

            dialogBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog rateDialog = dialogBuilder.create();
            rateDialog.setCancelable(true);
            rateDialog.setCanceledOnTouchOutside(false);
            rateDialog.show();
        }

        // Writes the counter reset; when the count is below 3 nothing was put, so this writes
        // nothing.
        editor.apply();
    }

    /*
    Show result. action: -1 restart, -2 final level, above 0 the seconds taken off for the next level.
     */

    public void showResult(String title, String message, final int action) {
        // The animator, task and Timer stop first, which freezes the bar at the time shown;
        // levelOver then blocks further taps.
        progressAnimator.cancel();
        levelOver = true;
        timerTask.cancel();
        timer.cancel();

        dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        if (action == -2) {
            dialogBuilder.setIcon(R.drawable.final_level);
        }

        String restartText = action == -1 ? "Restart" : action == -2 ? "Play Tapper Pro" : "Next Level";

        dialogBuilder.setPositiveButton(restartText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // resetLevel(false) clears the board but leaves levelOver false, so the next level
                // accepts taps.
                resetLevel(false);

                // A positive action shortens the next level by that many seconds; -1 replays the
                // same length.
                if (action > 0) {
                    levelSeconds -= action;
                }

                timeText.setText("Time: " + levelSeconds + " s");

                // Every restart or next level counts toward both the ad threshold and the
                // cool-down.
                if (action > 0 || action == -1) {
                    levelsSinceAd++;
                    levelsPlayed++;
                    startLevel();
                } else if (action == -2) {
                    openPaidAppPage(); //Open the paid app page..
                }
            }
        });

        String cancelText = action == -2 ? "Challenge Others!" : getString(R.string.cancel);
        // Only lost and final levels get a second button; a won level can only go on.
        if (action == -1 || action == -2) {

            dialogBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (action == -2) {
                        shareScore();
                    } else {
                        // Cancelling a lost level goes back to the start screen with the same
                        // steps as onBackPressed, minus the rate prompt.
                        resetLevel(true);
                        numberView.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                        updateFabs();
                        setupOtherAppsSnackbar(true);
                    }
                }
            });
        }

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Every cooldownInterval plays, the result dialog is held back behind the cool-down.
        // levelsPlayed goes back to 1, not 0, so with 15 the next cool-down comes after 14 more
        // plays; a skip raises the interval by 2.
        if(levelsPlayed != 0 && levelsPlayed % cooldownInterval == 0){
            levelsPlayed = 1;
            showCooldown(dialog);
        }else {
            dialog.show();
        }

    }

    public void setupOtherAppsSnackbar(boolean show) {
        // Each call replaces the field with a new snackbar; show false only prepares it.
        otherAppsSnackbar = Snackbar.make(mainLayout, "Other apps by Brightleaf", Snackbar.LENGTH_INDEFINITE).setAction("Checkout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeveloperPage();
            }
        });

        otherAppsSnackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // On a swipe the snackbar builds and shows a new one of itself, so it stays on the
                // start screen.
                if (event == DISMISS_EVENT_SWIPE) {
                    setupOtherAppsSnackbar(true);
                }
            }
        });

        if (show) {
            otherAppsSnackbar.show();
        }
    }

    @Override
    public void onBackPressed() {

        // During a level, back returns to the start screen instead of leaving; once levelOver is
        // true, or before any level has started, the default back applies.
        if (!levelOver && progressAnimator != null) {
            progressAnimator.cancel();
            resetLevel(true);
            numberView.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            updateFabs();
            setupOtherAppsSnackbar(true);

            // The rate prompt is offered only here, and only if rated was false at launch.
            if (!rated)
                showRateDialog();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Ads are set up before bindViews creates the interstitial.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        // Order matters: bindViews creates what the rest uses, resetState needs the bar and time
        // text, loadInterstitial needs the ad object, and loadPreferences needs mainLayout for its
        // snackbar.
        bindViews();
        resetState();
        loadInterstitial();
        loadPreferences();

        //Launch tutorial dialog
        if (firstRun) {
            //Hide the add levels and review buttons on first run..
            addFab.setVisibility(View.GONE);
            reviewFab.setVisibility(View.GONE);
            new TutorialDialog(MainActivity.this, R.style.MyDialogTheme).show();
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Start the tapper game..
                //bring new numbers
                //Also start the level which starts the timer..

                levelOver = false;
                if (resumeSnackbar != null &&
                        resumeSnackbar.isShown()) {
                    resumeSnackbar.dismiss();
                }

                if (otherAppsSnackbar != null && otherAppsSnackbar.isShown()) {
                    otherAppsSnackbar.dismiss();
                }

                // An earlier failed load is retried here.
                if (adLoadFailed) {
                    loadInterstitial();
                }

                startButton.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
                // resetState and shuffleNumbers place the numbers; startLevel's own resetState
                // then refills the list but does not reshuffle, because buttonsShuffled is now
                // true.
                resetState();
                shuffleNumbers();
                startLevel();
                // levelOver is false here, so the floating buttons close.
                updateFabs();

            }
        });

        //Add click event handler for fabs..
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScore();
            }
        });

        //Add click event handler for fabs..
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long presses show a short label for each floating button.
                Toast.makeText(MainActivity.this, "Challenge Others", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //More levels are in the paid app..
                showUpgradeDialog("Add new Levels?", "Add");
            }
        });

        addFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(MainActivity.this, "Add more levels", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        reviewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRatePage();
            }
        });

        reviewFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(MainActivity.this, "Write a review", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerTask != null) {
            timerTask.cancel();
        }

        if (rewardedVideoAd != null) {
            //Destroy..
            rewardedVideoAd.destroy(this);
        }

        SharedPreferences prefs = getSharedPreferences("tprPref", MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        // The reached level length is saved as last; loadPreferences offers it for resuming when
        // it is below 20.
        edit.putInt("last", levelSeconds);
        edit.apply();
        edit.commit();

        //Notify user for scores.. if incomplete
        if (levelSeconds < 15) {
            // Below 15 seconds, that is once the 10 second level or less was reached, a broadcast
            // carrying the title, the time and a message is sent on this custom action.
            Intent intent = new Intent("com.belvirex.tapper.Notif");
            intent.putExtra("title", "Tapper");
            intent.putExtra("time", levelSeconds);
            intent.putExtra("msg", "Last score saved: " + levelSeconds + "s. Come back whenever you'd like to ..");
            sendBroadcast(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only About returns at once; the other items do their work and then fall through to the
        // superclass, which returns its own result.
        if (id == R.id.about) {
            new TutorialDialog(MainActivity.this, R.style.MyDialogTheme).show();
            return true;
        }

        if (id == R.id.statMenu) {
            showUpgradeDialog("Enable " + this.getResources().getString(R.string.stat) + " and more..", "enable");
        }

        if (id == R.id.policy) {

            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            // The policy address comes from a string resource.
            browserIntent.setData(Uri.parse(getResources().getString(R.string.policy_url)));
            startActivity(browserIntent);
        }

        if (id == R.id.share) {
            shareScore(); //Open share dialog..
        }

        if(id == R.id.allApps){
            openDeveloperPage();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
