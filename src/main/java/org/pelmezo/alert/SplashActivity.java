package org.pelmezo.alert;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.model.factory.IntentFactory;

public class SplashActivity extends Activity {

    // Splash screen timer
    private final int SPLASH_DISPLAY_LENGTH = 3000;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        Resources res = getResources();
        // The cast requires splash_transition to be defined as a transition drawable.
        TransitionDrawable transition = (TransitionDrawable) res.getDrawable(R.drawable.splash_transition);

        // do transition of images (cross-fade one image over the other)
        ImageView shivBabaView = (ImageView) findViewById(R.id.shivBabaView);

        shivBabaView.setImageDrawable(transition);
        // The 2000 ms cross-fade is shorter than the 3000 ms splash delay, so it completes before
        // the main screen is started.
        transition.startTransition(2000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The preference is read on every resume, so a changed setting applies on the next return
        // to this screen.
        boolean isSplashEnabled = UserPreferences.getUserPreferences(this).isSplashEnabled();
        if (isSplashEnabled) {
            /* Start the main activity after the splash delay. */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /* Create an Intent that will start the Main TC-Activity. */
                    IntentFactory.createTcMainIntent(SplashActivity.this);
                }
            }, SPLASH_DISPLAY_LENGTH);
        } else {
            // With the splash disabled, the main screen is started at once, though the layout and
            // transition were already set up in onCreate.
            IntentFactory.createTcMainIntent(this);
        }
    }
}
