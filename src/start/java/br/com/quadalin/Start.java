/*
 * Drives two launches in one Robolectric session. Each launch builds the splash, waits out its
 * delay, starts the activity the splash asked for and draws the window into a PNG. When that
 * activity is MainActivity it also opens the drawer and captures it. The second launch sees
 * whatever the first stored in preferences, so the screen it reaches can differ.
 */
package br.com.quadalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app twice from its launcher in Robolectric, as a person would, and saves
 * a screenshot of each screen under target/screens. Not part of the test run:
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void openTwice() throws IOException {
        Host.boot();
        for (int launch = 1; launch <= 2; launch++) {
            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // Two 1.5 s steps make up the 3 s that Host.launch also waits, and the splash is
            // captured between them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            screenshot(splash, launch + "-splash");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Activity next = Host.start(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(next, launch + "-" + next.getClass().getSimpleName());
            if (next instanceof MainActivity) {
                ((DrawerLayout) next.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                // A second lets the drawer's opening animation finish before the capture.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                screenshot(next, launch + "-drawer");
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // 720x1280 px is the configured 360x640 dp screen at xhdpi, which scales by 2.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names such as 1-splash.png or 2-MainActivity.png keep each launch's captures apart.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file);
    }
}
