/*
 * Custom view that animates falling confetti pieces. startAnimation builds the pieces if needed
 * and starts a Timer that ticks every 40 ms; each tick posts to the view's Handler, which
 * invalidates the view. onDraw places each piece from the wall-clock time elapsed since the piece
 * was created and draws the pieces still within the view height. Once a full set has no piece left
 * in view, the next onDraw turns animation off and marks the pieces for rebuilding, and the next
 * timer tick then cancels the timer.
 */
package com.jalvara.inreverse2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ConfettiView extends View {

    private int height;
    final int NCONF = 100;

    Timer timer;
    Handler handler;

    Thread confetti_initializer;
    private ArrayList<Conf> confetti = new ArrayList<>();
    private int[] colors;
    private int ncolors;
    boolean confetti_initialized = false;
    boolean confetti_on_screen = true;
    private boolean animate;

    public ConfettiView(Context context) {
        super(context);
        handler = new Handler();
    }

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    public ConfettiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
    }

    /**
     * The field height keeps the full view height, which is the fall limit, while the local height
     * (2/3 of it) spreads start positions above the top. A view 800 px wide gets pieces with
     * radius 20. Each piece falls at between height/2 and height/1.5 px per second.
     */
    public void initialize_confetti() {
        getColors();
        int height = (this.height = getHeight()) * 2/3;
        int width = getWidth(), radius = getWidth() / 40;
        Random r = new Random();
        confetti.clear();

        // Before layout the size is zero and no pieces are created, so onDraw builds them later.
        if (width > 0 && height > 0)
            for (int i = 0; i < NCONF; i++) {
                confetti.add(
                        new Conf(
                                colors[r.nextInt(ncolors)],
                                r.nextInt(width),
                                -r.nextInt(height) - 3 * radius,
                                radius,
                                this.height / (0.5f * r.nextFloat() + 1.5f),
                                0.02f,
                                r.nextFloat() * 90f,
                                r.nextFloat() * 90f
                        )
                );
            }
        confetti_initialized = !confetti.isEmpty();
        confetti_on_screen = true;
    }

    /**
     * Converts the string-array resource into color ints; Color.parseColor throws on an
     * unparseable entry.
     */
    void getColors() {
            String[] c = getResources().getStringArray(R.array.animation_colors);
            colors = new int[ncolors = c.length];

            for (int i = 0; i < ncolors; i++) {
                colors[i] = Color.parseColor(c[i]);
            }
    }

    /**
     * Rotates about the piece centre, draws, then rotates back by the same angle so the next piece
     * starts from an unrotated canvas.
     */
    void drawConfetti(Canvas canvas, Conf conf) {
        Paint paint = new Paint();
        paint.setColor(conf.color);
        RectF elipse = conf.getRect();
        // Rotate the canvas

        canvas.rotate(-conf.angle, conf.x, conf.y);

        // Draw stuff
        canvas.drawOval(elipse, paint);
        canvas.rotate(conf.angle, conf.x, conf.y);
    }



    /**
     * Any previous timer is cancelled first so repeated calls do not stack ticks. The TimerTask
     * runs on the timer's thread and posts to the handler, so invalidate runs on the thread whose
     * Looper the Handler was created with.
     */
    public void startAnimation() {
        animate = true;
        if (!confetti_initialized) {
            initialize_confetti();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (animate) {
                            invalidate();
                        }
                        else {
                            timer.cancel();
                        }
                    }
                });
            }
        }, 40, 40);
    }

    public void stopAnimation() {
        animate = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without animation, or in the layout editor, only the default drawing happens.
        if (isInEditMode() || !animate) {
            super.onDraw(canvas);
            return;
        }
        if (!confetti_initialized) {
            initialize_confetti();
        }
        if (confetti_initialized) {
            // The previous frame found no piece in view, so this frame stops. Clearing
            // confetti_initialized makes the next start build fresh pieces.
            if (!confetti_on_screen) {
                animate = false;
                confetti_initialized = false;
                return;
            }
            else {
                // Assumes every piece has left the view; any piece still at or above the fall
                // limit sets the flag back.
                if (confetti.size() == NCONF) confetti_on_screen = false;

                for (int i = 0; i < confetti.size(); i++) {
                    confetti.get(i).setTime(System.currentTimeMillis());
                    if (confetti.get(i).y <= height) {
                        confetti_on_screen = true;
                        drawConfetti(canvas, confetti.get(i));
                    }
                }
            }
        }
    }

    /**
     * Position is computed from the creation time rather than stepped per frame, so the fall speed
     * does not depend on timer timing. x stays fixed, and width swings between 0.1r and r as |sin|
     * of the tilt changes, which makes the piece flutter.
     */
    public static class Conf {
        public int color;
        public int r;
        public float v;
        public int x, y;
        public float vrot;
        public int width;
        public float angle;
        private int startX;
        private int startY;
        private float tilt0;
        private double startTime;

        public Conf(int color, int startX, int startY, int radius, float velocity,
                    float vrot, float angle0, float tilt0) {
            this.color = color;
            this.startX = startX;
            this.startY = startY;
            this.r = radius;
            this.v = velocity; //px/sec
            this.vrot = vrot; // per millisecond
            this.angle = angle0; //degrees
            this.tilt0 = tilt0;
            startTime = System.currentTimeMillis();
        }

        /**
         * time is in milliseconds: vrot 0.02 advances the tilt by 20 per second. With r = 20,
         * width runs from 2 to 20.
         */
        void setTime(double time) {
            x = startX;
            y = (int)(startY + v * ((time - startTime)/1000.0));

            double tilt = vrot * ((time - startTime)), width_tilt = (Math.abs(Math.sin(tilt + tilt0)));
            width = (int) (r * 0.9 * width_tilt + r * 0.1);
        }

        /**
         * A box r wide and width tall, centred on the piece position.
         */
        RectF getRect() {
            return new RectF(x - r/2, y - width /2, x + r /2 , y + width /2);
        }
    }


}
