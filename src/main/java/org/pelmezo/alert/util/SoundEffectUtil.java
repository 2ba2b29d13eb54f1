/*
 * Fades a MediaPlayer to silence in 100 ms steps on a looper thread. The service variant first
 * waits secondsToFade on a background thread, then posts the fade to the main looper, and when the
 * fade ends it stops the player and switches back to the main layout. The static fadeOut lowers
 * the volume linearly from the current music level to zero. It then stops, resets and releases the
 * player and posts the optional callback to the main looper.
 */
package org.pelmezo.alert.util;

import android.app.IntentService;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.pelmezo.alert.ActivitySchedulerSingleton;

public enum SoundEffectUtil {

    INSTANCE;

    private static final String TAG = "SoundEffectUtil";

    public void fadeOut(final MediaPlayer mediaPlayer, final IntentService context, final int secondsToFade,
                        final int fadeEffectDuration) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interruption is only logged; the fade then starts early rather than being
                    // cancelled.
                    TimeUnit.SECONDS.sleep(secondsToFade);
                } catch (InterruptedException e) {
                    Log.i(TAG, "Fading interrupted", e);
                }
                // The static fadeOut creates a Handler on the calling thread, which needs a
                // Looper, so the fade is posted to the main looper instead of running on this
                // plain thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fadeOut(mediaPlayer, audioManager, fadeEffectDuration, new Runnable() {
                            @Override
                            public void run() {
                                finalizeFadeOut(mediaPlayer, context);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void finalizeFadeOut(MediaPlayer mediaPlayer, IntentService context) {
        MediaPlayerUtil.stop(mediaPlayer);
        ActivitySchedulerSingleton.getActivitySchedulerSingleton(context).activateMainLayout(context);
    }



    /**
     * Perform sound fade effect.
     */
    public static void fadeOut(final MediaPlayer player, final AudioManager audioManager, final int duration, @Nullable final Runnable callback) {
        final float deviceVolume = getDeviceVolume(audioManager);
        // Bound to the calling thread's looper, so this method must run on a thread that has one;
        // every tick runs on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            private float time = duration;
            private float volume = 0.0f;

            @Override
            public void run() {
                try {
                    // A paused player is started again so the fade can be heard.
                    if (!player.isPlaying()) {
                        player.start();
                    }
                    time -= 100;
                    // Example: duration 1000 and deviceVolume 0.6 give volume 0.54 after the first
                    // tick (time 900). Time reaches 0 after ten ticks, and cleanup runs on the
                    // first tick where time is 0 or below.
                    volume = (deviceVolume * time) / duration;
                    player.setVolume(volume, volume);
                    if (time > 0) {
                        handler.postDelayed(this, 100);
                    } else {
                        if (player.isPlaying()) {
                            player.stop();
                        }
                        // After this the player is released and must not be used again.
                        player.reset();
                        player.release();
                        if (callback != null) {
                            new Handler(Looper.getMainLooper()).post(callback);
                        }
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, "Could not fade out.", e);
                }
            }
        }, 100);
    }

    private static float getDeviceVolume(AudioManager audioManager) {
        // The music stream level divided by its maximum gives a fraction; for example, 9 of 15
        // gives 0.6.
        return ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }
}
