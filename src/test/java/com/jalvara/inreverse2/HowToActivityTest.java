/*
 * Drives the how-to screen under Robolectric by clicking its arrows and its start button, then
 * advancing the paused main looper so fades and page changes complete before text, visibility and
 * alpha are checked. Each test builds a fresh activity in the setup method, which first gives
 * every media source a fixed media info. The helpers read page texts, require a view to be fully
 * shown, and reach the audio service's private SoundPool by reflection to see which effect played.
 * One test draws a confetti view directly onto a canvas that counts the ovals drawn.
 */
package com.jalvara.inreverse2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest {

    private HowToActivity howTo;

    @Before
    public void openHowTo() {
        // Every media source reports a 1000 ms length and a zero preparation delay, so any sound
        // the activity loads prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        // The opening animations and posted work run here, so every test starts from the settled
        // first page.
        idle();
    }

    @Test
    public void arrowsWalkThePagesAndStartNewRoundOpensTheGame() throws Exception {
        // On the first page the back arrow is hidden and the start button is fully transparent.
        assertPage(R.string.howto_top_1, R.string.howto_bottom_1, false);
        assertEquals(0f, howTo.startNewRound.getAlpha(), 0f);

        howTo.rightButton.performClick();
        // The effect is checked before the looper is advanced, so it must be played within the
        // click itself and not in posted work.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.fx_interface_button_2));
        idle();
        assertPage(R.string.howto_top_2, R.string.howto_bottom_2, true);
        assertEquals(View.INVISIBLE, howTo.findViewById(R.id.player_labels).getVisibility());

        howTo.leftButton.performClick();
        idle();
        assertPage(R.string.howto_top_1, R.string.howto_bottom_1, false);

        howTo.rightButton.performClick();
        idle();
        // On the third page the top text view holds howto_bottom_3 and the bottom hint is hidden.
        howTo.rightButton.performClick();
        idle();
        assertEquals(howTo.getString(R.string.howto_bottom_3), text(R.id.top_textview));
        assertEquals(View.INVISIBLE, howTo.findViewById(R.id.bottom_hint_textview).getVisibility());
        for (int id : new int[]{R.id.confetti, R.id.circles, R.id.secondcircles, R.id.startNewRound, R.id.left_button}) {
            assertShown(howTo.findViewById(id));
        }
        assertTrue(((ConfettiView) howTo.findViewById(R.id.confetti)).confetti_initialized);

        howTo.startNewRound.performClick();
        // Start button finishes the how-to screen and opens GameActivity without a game id, unlike
        // the saved games screen, which passes one.
        assertTrue(howTo.isFinishing());
        Intent started = shadowOf(howTo).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra(GameActivity.GameActivityStartGameIdExtraKey));
    }

    @Test
    public void confettiStartedBeforeLayoutFallsOnceLaidOut() {
        ConfettiView confetti = new ConfettiView(howTo);
        confetti.startAnimation();
        confetti.layout(0, 0, 400, 300);
        int[] pieces = {0};
        // Overriding drawOval means nothing is rendered; each call counts one confetti piece from
        // the single draw pass.
        confetti.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawOval(RectF oval, Paint paint) {
                pieces[0]++;
            }
        });
        confetti.stopAnimation();
        idle();

        // Animation was started before the view had a size, yet after layout a single draw must
        // show all NCONF pieces.
        assertEquals(confetti.NCONF, pieces[0]);
    }

    @Test
    public void rightArrowOnTheLastPageFadesOutAndCloses() {
        howTo.rightButton.performClick();
        idle();
        howTo.rightButton.performClick();
        idle();
        // Two right clicks reach the last page without closing the screen.
        assertFalse(howTo.isFinishing());

        howTo.rightButton.performClick();
        idle();
        assertTrue(howTo.isFinishing());
        assertEquals(View.INVISIBLE, howTo.rightButton.getVisibility());
        assertEquals(View.INVISIBLE, howTo.startNewRound.getVisibility());
    }

    private void assertPage(int top, int bottom, boolean backArrow) {
        assertEquals(howTo.getString(top), text(R.id.top_textview));
        assertEquals(howTo.getString(bottom), text(R.id.bottom_hint_textview));
        assertShown(howTo.rightButton);
        // Back arrow shows only when the page has one; the forward arrow is always required.
        assertEquals(backArrow ? View.VISIBLE : View.INVISIBLE, howTo.leftButton.getVisibility());
    }

    private void assertShown(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        // Alpha must be exactly 1, so any fade-in has to be complete, which the 1200 ms idle
        // allows for.
        assertEquals(1f, view.getAlpha(), 0f);
    }

    private String text(int id) {
        return ((TextView) howTo.findViewById(id)).getText().toString();
    }

    private SoundPool soundPool() throws Exception {
        // The SoundPool is a private field of the audio service, so it is read by reflection to
        // query its shadow.
        Field field = AudioFeedbackService.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(howTo.audioFeedbackService);
    }

    private static void idle() {
        // 1200 ms of looper time runs posted work and animations without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
    }
}
