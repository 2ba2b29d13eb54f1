/*
 * Checks the launch path from the splash screen, which is opened with the package's launcher
 * intent. With the splash on, it shows a TransitionDrawable, starts the main screen only after
 * three seconds and then finishes. With the splash turned off in preferences, the main screen
 * starts at once.
 */
package org.pelmezo.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    private Intent launcher() {
        // Uses the package manager's launch intent, so the splash is built as a home-screen launch
        // would build it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void splashCrossFadesThenOpensMainScreenAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        ImageView view = splash.findViewById(R.id.shivBabaView);
        assertTrue(view.getDrawable() instanceof TransitionDrawable);

        // Advancing the main looper by 2900 ms starts nothing, and the next 100 ms reach 3000 ms
        // and launch the main screen, which pins the delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(TrafficcontrolActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTurnedOffOpensMainScreenAtOnce() {
        // The preference is set before the activity is built, and the splash launches the main
        // screen during setup.
        prefs().setSplashEnabled(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        assertEquals(TrafficcontrolActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
