/*
 * Boots the app under Robolectric, follows launch intents from screen to screen, then renders the
 * last screen's decor view into a bitmap and saves it as a PNG file. The screen size comes from
 * the Config qualifiers, and native graphics mode makes the drawing produce real pixels.
 */
package com.daltalio.daltalio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README), not a test: starts the stand-in server, opens the manifest's
 * launcher activity as Android would, follows the screens it opens, and writes a screenshot PNG of
 * the screen reached (-Dstart.screenshot, default target/screenshot.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.getUrl());
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = null;
        // The loop follows at most five screens. It stops early when no activity was started or
        // when the intent names no explicit component, because only a component's class name can
        // be turned into an Activity class to launch.
        for (int i = 0; i < 5 && intent != null && intent.getComponent() != null; i++) {
            screen = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            long end = System.currentTimeMillis() + 3000;
            // Each screen gets up to 3 s to start another activity, polled every 100 ms. If it
            // starts none, intent stays null and the outer loop ends with that screen.
            while ((intent = nextStarted()) == null && System.currentTimeMillis() < end) {
                waitFor(() -> true);
                Thread.sleep(100);
            }
        }
        // screen is the last activity launched, so the loop must have run at least once for it to
        // be set.
        View view = screen.getWindow().getDecorView();
        // With w360dp-h640dp at xhdpi (density 2.0), the configured screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.screenshot", "target/screenshot.png"));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
