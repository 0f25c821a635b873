/*
 * Checks the challenge notification that is expected when MainActivity is destroyed with a level
 * time below 15 s, and calls the NotificationClass receiver directly. Notifications are read back
 * by tag "NewMessageFree" and id 0 through the manager's shadow, which records every notification
 * posted in the test application.
 */
package com.belvirex.tapper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.belvirex.tapper.Screen.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationClassTest {

    private static final NotificationManager manager = (NotificationManager) RuntimeEnvironment
            .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager);
    }

    @Test
    public void leavingBelowFifteenSecondsPostsTheChallenge() {
        // Setting levelSeconds on the live activity before destroying it decides what is saved.
        // The idle afterwards runs whatever the teardown posted, before the notification is read.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        game.get().levelSeconds = 10;
        game.pause().stop().destroy();
        idle();
        Notification n = notifications().getNotification("NewMessageFree", 0);
        assertEquals("Last score saved: 10s. Come back whenever you'd like to ..",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Challenge Others", n.actions[0].title.toString());
    }

    @Test
    public void theChallengeActionNeedsATimeAboveZeroAndFifteenSecondsPostNothing() {
        // An intent with title and message but no time extra is expected to give a notification
        // without actions.
        Intent noTime = new Intent("com.belvirex.tapper.Notif").putExtra("title", "Tapper").putExtra("msg", "m");
        new NotificationClass().onReceive(RuntimeEnvironment.getApplication(), noTime);
        assertNull(notifications().getNotification("NewMessageFree", 0).actions);

        // Clearing first means the size check below counts only what destroying the game at 15 s
        // posts, which should be nothing.
        manager.cancelAll();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        game.get().levelSeconds = 15;
        game.pause().stop().destroy();
        idle();
        assertEquals(0, notifications().size());
    }
}
