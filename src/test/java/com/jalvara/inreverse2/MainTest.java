/*
 * Exercises Main's lifecycle: the intro music, the microphone view's sensor listener and redraw
 * callbacks, the fade-out that each button plays before opening its screen, and the intro_switch
 * preference read on resume. Tests move an ActivityController through pause, stop, restart, start
 * and resume to stand for leaving and returning to the screen. startMain builds the activity with
 * the same media info rule as the other tests; introPlayer and sensorManager reach the audio
 * service's private player by reflection and the shadow of the sensor service.
 */
package com.jalvara.inreverse2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startShowsIntroButtonsMusicAndRemoveAds() throws Exception {
        // Launched from the manifest's launch intent, as a device would start it.
        Main main = (Main) Launcher.launch();

        for (int id : new int[]{R.id.microphone, R.id.mainButton, R.id.continuePartyButton, R.id.settingsButton, R.id.howtoButton}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(1f, main.mainButton.getAlpha(), 0f);
        assertTrue(introPlayer(main).isPlaying());
        // The microphone view listens to the sensor manager while the screen is up.
        assertTrue(sensorManager(main).hasListener(main.microphone.listener));
        // Billing answered "nothing owned": the remove-ads control shows and ads are on.
        assertEquals(View.VISIBLE, main.findViewById(R.id.removeAdsLayout).getVisibility());
        assertTrue(main.billingManager.showAds());
    }

    @Test
    public void buttonsFadeTheIntroOutAndThenOpenTheirScreens() throws Exception {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        int[] buttons = {R.id.settingsButton, R.id.howtoButton, R.id.continuePartyButton};
        // Buttons and screens are paired by index.
        Class<?>[] screens = {Settings.class, HowToActivity.class, SavedGamesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Music stops at the click itself, before any looper time passes.
            assertFalse(introPlayer(main).isPlaying());
            // 600 ms lets the fade finish; the screen is started only after it, when the
            // microphone is gone and the main button is transparent and disabled.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(View.GONE, main.microphone.getVisibility());
            assertEquals(0f, main.mainButton.getAlpha(), 0f);
            assertFalse(main.mainButton.isEnabled());

            // A full return through the lifecycle restores the intro, so the next button starts
            // from the same state.
            controller.pause().stop().restart().start().resume();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    @Test
    public void resumeBringsTheIntroBackAndFollowsTheIntroSwitch() throws Exception {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        main.findViewById(R.id.howtoButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        controller.pause();
        // Pausing removes the sensor listener.
        assertFalse(sensorManager(main).hasListener(main.microphone.listener));
        controller.stop();
        // The preference is written while stopped, so the coming resume reads it: with the switch
        // off the views return but the music stays silent.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("intro_switch", false).commit();
        controller.restart().start().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(View.VISIBLE, main.microphone.getVisibility());
        assertEquals(1f, main.mainButton.getAlpha(), 0f);
        assertTrue(main.mainButton.isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.circles).getVisibility());
        assertTrue(sensorManager(main).hasListener(main.microphone.listener));
        assertFalse(introPlayer(main).isPlaying());

        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("intro_switch", true).commit();
        // Pause and resume alone re-read the switch, and the music starts again.
        controller.pause().resume();
        assertTrue(introPlayer(main).isPlaying());
    }

    @Test
    public void microphoneFillsItsNotesOnceWhateverTheFocusAndStopsRedrawingWhenClosed() throws Exception {
        ActivityController<Main> controller = startMain();
        MicrophoneView microphone = controller.get().microphone;
        // Second view made in code, so its focus changes can be driven directly.
        MicrophoneView another = new MicrophoneView(controller.get());
        another.layout(0, 0, 400, 200);
        another.onWindowFocusChanged(true);
        another.onWindowFocusChanged(true);
        Wait.until(() -> another.notes_initialized);
        // Two focus gains still yield exactly NNOTES notes, not twice as many.
        assertEquals(another.NNOTES, another.notes.size());

        // Live view has its invalidator posted; destroying the activity must remove it.
        assertTrue(microphone.handler.hasCallbacks(microphone.invalidator));
        controller.pause().stop().destroy();
        assertFalse(microphone.handler.hasCallbacks(microphone.invalidator));
    }

    static ActivityController<Main> startMain() {
        // Same media info rule as in the setup of the how-to test, needed before Main prepares its
        // intro music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Intro player is a private field of the audio service, read by reflection.
     */
    static MediaPlayer introPlayer(Main main) throws Exception {
        Field field = AudioFeedbackService.class.getDeclaredField("introPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(main.audioFeedbackService);
    }

    private static org.robolectric.shadows.ShadowSensorManager sensorManager(Main main) {
        return shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
    }
}
