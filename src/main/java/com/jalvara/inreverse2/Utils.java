package com.jalvara.inreverse2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Small static helpers shared by the activities and fragments.
 */
public class Utils {

    public static class AdStaticMethods {
        /**
         * Standard banner height in dp.
         */
        private static final int BANNER_HEIGHT_DP = 50;

        /**
         * Returns a banner container as wide as the display and 50 dp high, with layout params that
         * pin it to the bottom of a ConstraintLayout. The caller adds it to that layout, whose
         * content ends at a barrier above the id adBanner. The window
         * manager is not needed: the width comes from displayMetrics, which is only read.
         */
        public static ViewGroup adView(DisplayMetrics displayMetrics, WindowManager windowManager, Context context) {
            AdView adView = new AdView(context);

            FrameLayout container = new FrameLayout(context);
            container.setId(R.id.adBanner);
            container.addView(adView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    displayMetrics.widthPixels, Math.round(BANNER_HEIGHT_DP * displayMetrics.density));
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            container.setLayoutParams(params);
            return container;
        }
    }

    public static class ViewStaticMethods {
        static final int FADE_DURATION = 500;

        /**
         * Makes the view VISIBLE, then fades it to full opacity. A view that was not visible starts
         * from transparent; a visible one fades from its current alpha. Like fadeOut, it first
         * cancels any fade still running or pending on the view, so that fade's end step is
         * skipped.
         */
        public static void fadeIn(View view) {
            view.animate().cancel();
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate()
                    .alpha(1f)
                    .setDuration(FADE_DURATION);
        }

        /**
         * Fades the view to transparent and then makes a VISIBLE view INVISIBLE, so it keeps its
         * space but takes no touches.
         */
        public static void fadeOut(View view) {
            fadeOut(view, null);
        }

        /**
         * As fadeOut(View), then runs endAction once the fade has ended. A fade cut short by a
         * later fadeIn or fadeOut of the same view neither hides the view nor runs endAction.
         */
        public static void fadeOut(final View view, final Runnable endAction) {
            view.animate().cancel();
            view.animate()
                    .alpha(0f)
                    .setDuration(FADE_DURATION)
                    .withEndAction(() -> {
                        // A GONE view stays GONE rather than taking up space again.
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.INVISIBLE);
                        }
                        if (endAction != null) {
                            endAction.run();
                        }
                    });
        }
    }

    public static class ArrayUtils {
        /**
         * 16-bit PCM samples to bytes, little-endian: two bytes per sample, low byte first.
         */
        public static byte[] toBytes(short[] samples) {
            ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            buffer.asShortBuffer().put(samples);
            return buffer.array();
        }

        /**
         * The reverse of toBytes. An odd last byte is dropped.
         */
        public static short[] toShort(byte[] bytes) {
            short[] samples = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }
}
