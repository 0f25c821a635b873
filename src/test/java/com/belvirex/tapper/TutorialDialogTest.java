/*
 * Checks the tutorial's paging. A first start opens it, Next walks four pages and turns into Begin
 * on the last one, which closes it, and Previous walks back and hides itself on page 1. The review
 * button stays hidden until a level has been saved; after that it opens the store page, or shows a
 * snackbar when no activity can handle the store intent.
 */
package com.belvirex.tapper;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.belvirex.tapper.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialDialogTest {

    /** The tutorial as the first start opens it. */
    private static TutorialDialog firstStart() {
        // No "last" level is saved, so this counts as a first start and the tutorial is the newest
        // dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return (TutorialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void fourPagesAndBeginClosesIt() {
        TutorialDialog tutorial = firstStart();
        assertEquals(View.INVISIBLE, tutorial.reviewButton.getVisibility());
        tutorial.nextButton.performClick();
        tutorial.nextButton.performClick();
        tutorial.nextButton.performClick();
        // Three Next clicks reach the fourth page, where Next reads "Begin" and a fourth click
        // closes the dialog.
        assertEquals("Lets Begin !", tutorial.titleView.getText().toString());
        assertEquals("Begin", tutorial.nextButton.getText().toString());
        tutorial.nextButton.performClick();
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void previousGoesBackAPageAndHidesItselfOnTheFirst() {
        TutorialDialog tutorial = firstStart();
        tutorial.nextButton.performClick();
        tutorial.nextButton.performClick();
        tutorial.nextButton.performClick();
        // One step back from page 4 restores the "Next" label. Two more reach page 1, where
        // Previous is hidden, and Next still moves forward from there.
        tutorial.previousButton.performClick();
        assertEquals("Tapper 3/4", tutorial.titleView.getText().toString());
        assertEquals("Next", tutorial.nextButton.getText().toString());
        tutorial.previousButton.performClick();
        tutorial.previousButton.performClick();
        assertEquals("Tapper 1/4", tutorial.titleView.getText().toString());
        assertEquals(View.INVISIBLE, tutorial.previousButton.getVisibility());
        tutorial.nextButton.performClick();
        assertEquals("Tapper 2/4", tutorial.titleView.getText().toString());
    }

    @Test
    public void theReviewButtonOpensTheStorePageOnceALevelIsSaved() {
        // With a level saved, a tutorial built directly on the running activity shows its review
        // button.
        RuntimeEnvironment.getApplication().getSharedPreferences("tprPref", Context.MODE_PRIVATE)
                .edit().putInt("last", 20).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TutorialDialog tutorial = new TutorialDialog(a, R.style.MyDialogTheme);
        tutorial.show();
        assertEquals(View.VISIBLE, tutorial.reviewButton.getVisibility());
        tutorial.reviewButton.performClick();
        assertEquals("market://details?id=com.belvirex.tapper", viewed());

        // With activity checking on, the store intent cannot be resolved, so the app is expected
        // to fall back to a snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tutorial.reviewButton.performClick();
        assertNotNull(snackbar("Could not find Android Market."));
    }
}
