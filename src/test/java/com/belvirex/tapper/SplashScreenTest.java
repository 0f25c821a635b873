/*
 * Checks the splash screen. A notification already posted under the challenge tag is expected to
 * be cleared during setup, and the title shows the version. After two seconds of looper time the
 * splash finishes, and the intent it started opens MainActivity at its start screen.
 */
package com.belvirex.tapper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void theSplashClearsTheChallengeShowsTheVersionAndOpensTheGame() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty notification is enough for the shadow to count it, so the zero size afterwards
        // proves that it was cancelled.
        manager.notify("NewMessageFree", 0, new Notification());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(0, shadowOf(manager).size());
        assertEquals("Tapper v1.0", splash.titleView.getText().toString());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, game.startButton.getVisibility());
    }
}
