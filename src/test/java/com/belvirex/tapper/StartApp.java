/*
 * Runs with native graphics, so draw() paints real pixels into the saved PNG files. Each screen is
 * printed as the visible, non-empty text of its view tree, then drawn to a bitmap.
 */
package com.belvirex.tapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android would: the splash, then MainActivity from the Intent
 * that the splash sends. Prints what each screen shows and saves target/NAME.png of each. Run by
 * the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show("splash", splash.getWindow().getDecorView());
        Intent next = null;
        // Polls up to 100 times at 100 ms of looper time each, about 10 s in all, stopping at the
        // first activity the splash starts. If none comes, next stays null.
        for (int i = 0; i < 100 && (next = shadowOf(splash).getNextStartedActivity()) == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show("main", main.getWindow().getDecorView());
        // Captures only the newest dialog, and only if it is showing, such as the tutorial on a
        // first start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("dialog", dialog.getWindow().getDecorView());
        }
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        print(root);
        // The root must already be laid out, as setup() leaves it, because createBitmap rejects a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that is gone or invisible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
