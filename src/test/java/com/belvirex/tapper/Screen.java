package com.belvirex.tapper;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What a user sees and taps, for the tests. */
class Screen {

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The shown view under root whose text starts with text, or null. */
    static TextView find(View root, String text) {
        // A hidden view hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches on a text prefix. The first match found depth-first wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with that text in the newest dialog, which must be showing. */
    static TextView inDialog(String text) {
        // Throws if no dialog was ever shown in this test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
    }

    static void click(String text) {
        // Fails with an exception when nothing shown has the text.
        inDialog(text).performClick();
        idle();
    }

    /** The snackbar's text or action with that text, on the main layout. */
    static TextView snackbar(String text) {
        // The snackbar appears only once the looper runs.
        idle();
        return find(MainActivity.mainLayout, text);
    }

    static Intent nextStarted() {
        // Takes the Intent off the queue, so each started activity can be read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text that a chooser started by the app shares. */
    static String shared() {
        Intent chooser = nextStarted();
        // The shared text sits in the Intent that the chooser wraps.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String viewed() {
        return nextStarted().getDataString();
    }
}
