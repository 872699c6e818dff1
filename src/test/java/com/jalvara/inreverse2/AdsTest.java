/*
 * Checks, under Robolectric, where the ad banners appear and how buying ad removal takes them
 * away. The first test follows the game screen's banner through a host recording fed by a scripted
 * microphone source. The second presses the remove-ads button and expects the ads to stay. The
 * third passes a paid purchase straight to BillingManager, then expects the game and saved-games
 * screens to be built with no banner. Each test starts the app through Launcher before it builds
 * the activities it checks.
 */
package com.jalvara.inreverse2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.jalvara.inreverse2.billing.BillingManager;
import com.jalvara.inreverse2.ui.main.GameViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerShowsInTheGameHidesWhileTheHostRecordsAndReturnsAtReview() throws Exception {
        Launcher.launch();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup banner = game.findViewById(R.id.adBanner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The banner must span the full display width. The next checks require it to have a real
        // height and to start exactly where the container ends, so it sits below the game content
        // and does not overlap it.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, banner.getLayoutParams().width);
        assertEquals(View.VISIBLE, banner.getVisibility());
        View content = game.findViewById(R.id.container);
        assertTrue(banner.getHeight() > 0 && content.getBottom() == banner.getTop());

        // The recording reads this scripted source instead of a real microphone; it has to be set
        // before the main button starts recording.
        ShadowAudioRecord.setSource(phraseWithPauses());
        game.findViewById(R.id.mainButton).performClick();
        // 600 ms of looper time is enough for the click to reach HOST_RECORD. INVISIBLE, not GONE,
        // means the banner keeps its place in the layout but is not drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(GameViewState.HOST_RECORD, game.mViewModel.getSelectedState().getValue());
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // The real sleeps let work off the main thread read the source while each pass advances
        // the looper by 100 ms. At most 500 passes of 20 ms sleep cap the wait at about 10 s of
        // real time.
        for (int i = 0; i < 500 && game.mViewModel.getSelectedState().getValue() == GameViewState.HOST_RECORD; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, banner.getVisibility());

        ViewGroup savedGames = Robolectric.buildActivity(SavedGamesActivity.class).setup().get().findViewById(R.id.adBanner);
        assertTrue(savedGames.getChildAt(0) instanceof AdView);
    }

    @Test
    public void removeAdsAttemptEndsWithoutPurchaseAndAdsStay() throws Exception {
        Main main = (Main) Launcher.launch();
        main.findViewById(R.id.removeAdsButton).performClick();
        ShadowLooper.idleMainLooper();

        // The attempt has to end with the cancel toast and no purchase, so the remove-ads row
        // stays visible and showAds stays true.
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.removeAdsLayout).getVisibility());
        assertTrue(main.billingManager.showAds());
    }

    @Test
    public void paidPurchaseHidesRemoveAdsAndTheBanners() throws Exception {
        Main main = (Main) Launcher.launch();
        // Only test code feeds a paid purchase: the billing stand-in itself never sells.
        ((BillingManager) main.billingManager).onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(new Purchase(Collections.singletonList(BillingManager.PRODUCT_ID), Purchase.PurchaseState.PURCHASED, false, "token")));
        // After a PURCHASED result for PRODUCT_ID, the banners are not just hidden: activities
        // built afterwards have no adBanner view at all, so findViewById returns null.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, main.findViewById(R.id.removeAdsLayout).getVisibility());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNull(game.findViewById(R.id.adBanner));
        SavedGamesActivity savedGames = Robolectric.buildActivity(SavedGamesActivity.class).setup().get();
        assertNull(savedGames.findViewById(R.id.adBanner));
    }

    /** Seven seconds at 44100 Hz: half a second of silence, then one-second tones split by half-second pauses; then the source runs dry. */
    private static ShadowAudioRecord.AudioRecordSource phraseWithPauses() {
        // 44100 * 7 = 308700 samples. The position is a one-element array so that the anonymous
        // source can advance it between reads.
        final int total = 44100 * 7;
        final int[] position = {0};
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Near the end count shrinks to what is left. Once all 308700 samples are
                // delivered, every later read returns 0.
                int count = Math.min(sizeInShorts, total - position[0]);
                for (int i = 0; i < count; i++) {
                    int sample = position[0] + i;
                    // Sample 50000 gives 50000 % 66150 = 50000, which is not below 44100, so it is
                    // silent. Sample 70000 gives 3850, so it is a tone. Every sample up to 22050
                    // is silent whatever its remainder.
                    boolean tone = sample > 22050 && sample % 66150 < 44100;
                    audioData[offsetInShorts + i] = tone ? (short) (8000 * Math.sin(sample * 0.06)) : 0;
                }
                position[0] += count;
                return count;
            }
        };
    }
}
