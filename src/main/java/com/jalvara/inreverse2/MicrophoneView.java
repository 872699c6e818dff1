package com.jalvara.inreverse2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * Microphone image that swings like a pendulum driven by the accelerometer, with coloured notes
 * orbiting inside it. Notes with z < 0 are drawn behind the microphone and the rest in front of
 * it.
 */
public class MicrophoneView extends View {
    // Parameters of the "particle" in simulation
    final double L = 10; // Length of the bracket
    final double MASS = 0.2; // Mass of the particle
    final double GAMMA = 0.02; // friction drag coeff
    final double MAXDEG = 0.1; // maximum angle (+-) the bracket
    double dt; // time step
    final int POS_Y = -500; // Position of the rotation center (should be outside of the screen?)
    double maxx; // maximum x-coordinate of the particle
    Point pos; // position of the particle
    Point velocity; // velocity of the particle
    Point accelerationOld; // older value of the acceleration
    Point acceleration; // the current acceleration

    Paint paint; // Paint object
    Bitmap bmp; // Bitmap for the microphone image

    Thread notes_initializer;
    Handler handler; // runs the invalidator until the view is detached
    Runnable invalidator;
    double alpha = 255; // current alpha of notes
    boolean fadeIn = true; // flag for alpha value change
    final int NNOTES = 50; // number of starry notes inside microphone
    volatile boolean notes_initialized = false; // set once the thread has filled the notes
    double deg = 0; // degree of rotation of the microphone (obtained via simulation)
    int height, width;
    Matrix mtx, mtxRotate; // for rotated image transformation
    RectF src, dest; // for rotated image transformation

    long old_millis = -1;  // the last time value (used for simulation)

    SensorManager sensorManager;
    Sensor sensorAccel;
    SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Initialize time for simulation
                if (old_millis < 0)
                    old_millis = System.currentTimeMillis();
                // Seconds since the last event. The first event gets dt = 0 because old_millis was
                // set just above.
                dt = (System.currentTimeMillis() - old_millis) * 0.001;
                old_millis = System.currentTimeMillis();

                // get the acceleration vector
                float[] acceleration0 = {(swap_axes)?(-event.values[1]):(event.values[0]),
                        (swap_axes)?(event.values[0]):(event.values[1]),
                        event.values[2]};
                // compute acceleration
                acceleration.x = (-acceleration0[0] - velocity.x * GAMMA - Math.abs(acceleration0[2])*MASS*GAMMA*velocity.x) / MASS;
                // Drag is proportional to velocity. It grows with the gravity along z, so a phone
                // lying flat damps the swing more. x uses the negated sensor value.
                acceleration.y = (acceleration0[1] - velocity.y * GAMMA - Math.abs(acceleration0[2])*MASS*GAMMA*velocity.y) / MASS;
                // project the forces and velocity
                project(acceleration, deg);
                // Keeps only the component along the arc tangent at the current angle, so the
                // particle can only swing and never fall toward the centre.
                project(velocity, deg);
                // update position

                double x = pos.x + velocity.x * dt + acceleration.x * dt * dt / 2;
                // bounce back at the edges of the allowed range
                if (Math.abs(x) > maxx) {
                    // Reverses only when moving outward (velocity and x share a sign). A particle
                    // already heading back is not flipped again. Each bounce halves the speed.
                    if (velocity.x * x > 0) {
                        velocity.x = -velocity.x * 0.5;
                        velocity.y = -velocity.y * 0.5;
                        // Clamps to ±maxx with x's sign. x is non-zero here because |x| > maxx >
                        // 0.
                        x = x / Math.abs(x) * maxx;
                    }
                }
                pos.x = x;
                // Velocity-Verlet step: position uses the current acceleration, and velocity uses
                // the average of the old and new accelerations.
                pos.y = pos.y + velocity.y * dt + acceleration.y * dt * dt / 2;
                // update velocity
                velocity.x = velocity.x + (acceleration.x + accelerationOld.x) * dt / 2;
                velocity.y = velocity.y + (acceleration.y + accelerationOld.y) * dt / 2;
                // project to be on "sphere" of radius L
                scale(pos);
                // update old acceleration
                accelerationOld.set(acceleration.x, acceleration.y);
                // compute the angle
                deg = ((Math.toDegrees(Math.atan(pos.x / pos.y)) - 180) % 360) + 180;
            }
        }
    };
    Display display;
    boolean swap_axes;
    int dpi;
    int colors[]; // animation colors that can be reused
    int ncolors; // number of animation colors
    int notesBmp[]; // bitmaps for "starred" notes
    int nnotesBmp; // number of "starred" notes bitmaps
    ArrayList<Note> notes; // starry notes inside microphone
    int notes_radius; // mean radius of the orbit of the starry notes
    Bitmap notes_bmp_back, notes_bmp_front; // back and front layers of the notes
    Canvas notes_canvas_back, notes_canvas_front; // canvases for the back and front layers of the notes
    int xc, yc; // coordinates of note layout center (center inside microphone reticle)

    public MicrophoneView(Context context) {
        super(context);
        prepare(context);
    }

    public MicrophoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context);
    }

    public MicrophoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context);
    }

    void prepare(Context context) {
        // Layout previews have no sensors or window service, so setup stops here. onDraw makes the
        // same check.
        if (isInEditMode())
            return;

        // get sensor manager and acceleration one
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = w.getDefaultDisplay();

        paint = new Paint();
        // MAXDEG goes into Math.sin as radians. Example: sin(0.1) * 10 ≈ 0.998, so the particle's
        // x stays within about ±1 of the centre.
        maxx = Math.abs(Math.sin(MAXDEG) * L);
        // Starts off-centre at -maxx/2, so the microphone is tilted before the first sensor event.
        // scale() brings the length back to L after that event.
        pos =  new Point(-maxx/2, L);
        velocity =  new Point(0,0);
        acceleration =  new Point(0,0);
        accelerationOld =  new Point(0,0);

        swap_axes = default_landscape(context);

        dpi = getResources().getDisplayMetrics().densityDpi;
        Log.d("myLog", "dpi: " + dpi);

        // initialize a thread for filling the notes
        notes_initializer = new Thread(new Runnable() {
            public void run()
            {
                init_notes();
            }
        });

        // declare an invalidator
        handler = new Handler();
        // Re-posts itself, so the view is invalidated every 20 ms (about 50 frames per second).
        handler.post(invalidator = new Runnable() {
            @Override
            public void run() {
                invalidate();
                handler.postDelayed(this, 20);
            }
        });
    }

    // if the view is visible, load the microphone image and set up the drawing transformation
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (getVisibility() == VISIBLE) {
            super.onWindowFocusChanged(hasFocus);
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.decoration_microphone);
            int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
            int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
            height = getHeight();
            width = getWidth();
            src = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
            dest = new RectF(0, 0, width, height);
            mtx = new Matrix();
            mtxRotate = new Matrix();

            // A Thread can be started only once, so later focus changes leave it be.
            if (notes_initializer.getState() == Thread.State.NEW) {
                notes_initializer.start();
            }
        }
    }

    /**
     * Runs on notes_initializer, after bmp was loaded in onWindowFocusChanged. Before layout the
     * size is still 0, so 100×100 is used. nextInt below needs width ≥ 10 and height ≥ 5.
     */
    void init_notes() {
        // obtain view size and check if it's OK
        height = getHeight();
        width = getWidth();
        if (width == 0 || height == 0) {
            width = 100;
            height = 100;
        }

        // create back and front layers for the starry notes
        notes_bmp_back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        notes_bmp_front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        notes_canvas_back = new Canvas(notes_bmp_back);
        notes_canvas_front = new Canvas(notes_bmp_front);

        // obtain animation colors and notes bmp
        getArrays();

        // The reticle centre is taken from the bitmap size: 0.77 * 0.65 ≈ 0.50 of its width and
        // 0.95 * 0.65 ≈ 0.62 of its height.
        xc = (int) (bmp.getWidth() * 0.77 * 0.65);
        yc = (int) (bmp.getHeight() * 0.95 * 0.65);

        Log.d("myLog", "notes: " + width + " " + dpi);

        // About 0.6 * dpi, independent of width. Example: width 1080, dpi 420 gives 324 * 2 * 420
        // / 1080 = 252.
        notes_radius = (int) (0.3 * width) * 2 * dpi / width;
        Random r = new Random();
        notes = new ArrayList<Note>(NNOTES);
        for (int i = 0; i < NNOTES; i++) {
            // Adds up to about 0.2 * dpi to the base radius.
            int radius = notes_radius + r.nextInt(width / 10) * 2 * dpi / width; // different radius
            notes.add(new Note(colors[r.nextInt(ncolors)],
                               radius, // radius of orbit
                               (int)(radius * 0.5),// height of ellipse
                               height/10 - r.nextInt(height/5), // starry shift
                               width * (20 + r.nextInt(40)) / 600 *2*dpi/width, // default note size
                               0.001 + 0.002*r.nextDouble(), // initial angular velocity
                               3.6 * r.nextDouble(), // initial position
                               BitmapFactory.decodeResource(getResources(), notesBmp[r.nextInt(nnotesBmp)]))); // random note bitmap
        }
        notes_initialized = true;
    }

    public void fadeOut() {
        fadeIn = false;
    }

    public void fadeIn() {
        fadeIn = true;
    }

    // stars flying around the microphone
    public static class Note {
        public double alpha0; // initial angle
        public double v; // initial angular velocity
        public int r; // radius of orbit
        public int h; // ellipse (orbit) height
        public int color;
        public int x, y, z; // current x, y, z coordinates
        public int size0, size; // default and current star size
        public Bitmap bmp;
        public int shift;

        public Note(int color, int r, int h, int shift, int size0, double v, double alpha0, Bitmap bitmap){
            this.color = color;
            this.r = r;
            this.h = h;
            this.shift = shift;
            this.size0 = size0;
            this.v = v;
            this.alpha0 = alpha0;

            // scale the bitmap to the note size and recolor it
            Matrix m = new Matrix();
            RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dest = new RectF(0, 0, size0, size0);
            m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
            // Scales the note bitmap to size0 × size0, keeping its aspect ratio. SRC_IN then keeps
            // the shape's alpha and replaces its colour with the note colour.
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            Canvas canvas = new Canvas(bmp);
            Paint colorPaint = new Paint();
            ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN); // source is note bmp
            colorPaint.setColorFilter(filter);
            canvas.drawBitmap(bmp, 0, 0, colorPaint);

            setTime(0);
        }

        void setTime(double t) {
            x = (int) (r * Math.cos(alpha0 + v * t));
            // y's cosine lags x's by 0.5236 rad, so the orbit traces a tilted ellipse. shift moves
            // it up or down.
            y = shift - (int) (h * Math.cos(alpha0 + v * t + 0.5236));
            z = (int) (r * Math.sin(alpha0 + v * t));
            // Size changes by ±30% in step with z, so notes in front are drawn larger.
            size = size0 + (int) (size0 * 0.3 * Math.sin(alpha0 + v * t));
        }
    }

    /**
     * alpha is shared and moves 0.5 for each note drawn, stopping at 0 or 255. With about 49 notes
     * per frame, a full fade takes roughly 11 frames.
     */
    void draw_note(Canvas canvas, Note note) {
        if (fadeIn)
            alpha = (int) alpha < 255 ? alpha + 0.5 : alpha;
        else alpha = (int) alpha > 0 ? alpha - 0.5 : alpha;

        Paint p = new Paint();
        p.setAlpha((int) alpha);

        // t is in milliseconds, so v of 0.001–0.003 rad/ms gives one orbit every 2.1–6.3 s.
        note.setTime(System.currentTimeMillis());
        canvas.drawBitmap(note.bmp, xc + note.x - note.bmp.getWidth() / 2, yc + note.y - note.bmp.getHeight() / 2, p);
    }

    // 2D vector used in the simulation
    public static class Point {
        public double x, y;

        public Point(double x, double y) {
            set(x, y);
        }

        public void set(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        if (!notes_initialized)
            return;

        // rotate the microphone around a center far above the view
        mtx.setRectToRect(src, dest, Matrix.ScaleToFit.START);
        // Pivot is 500 px above the view, at 103% of half the width. Integer maths: width 1080
        // gives 540 * 103 / 100 = 556.
        mtxRotate.setRotate((float) -(deg), getWidth() / 2 * 103 / 100, POS_Y);
        mtx.postConcat(mtxRotate);
        // draw the stars (notes flying inside the microphone reticle)
        notes_bmp_back.eraseColor(Color.TRANSPARENT);
        notes_bmp_front.eraseColor(Color.TRANSPARENT);
        if (notes_initialized)
        for (int i = 0; i < notes.size(); ++i) {
            // draw notes that are "farther from the viewer" on the background canvas
            if (notes.get(i).z < 0)
                draw_note(notes_canvas_back, notes.get(i));
            else draw_note(notes_canvas_front, notes.get(i));
        }
        canvas.drawBitmap(notes_bmp_back, mtx, paint);
        // draw the microphone itself
        canvas.drawBitmap(bmp, mtx, paint);
        // then draw notes "closer to the viewer" on the front canvas
        canvas.drawBitmap(notes_bmp_front, mtx, paint);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) handler.removeCallbacks(invalidator);
    }

    // launch accelerometer listener
    public void registerListener() {
        // dt comes from the wall clock on each event, not from the event timestamp.
        sensorManager.registerListener(listener, sensorAccel, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterListener() {
        sensorManager.unregisterListener(listener);
    }

    // project the vector onto the direction given by the angle
    void project(Point a, double degrees) {
        Point line = new Point(Math.cos(Math.toRadians(degrees)), -Math.sin(Math.toRadians(degrees)));
        double cos = a.x * line.x + a.y * line.y;
        a.x = line.x * cos;
        a.y = line.y * cos;
    }

    // scale vector onto length of 10
    void scale(Point a) {
        // Renormalises to length 10, which equals L. The vector must be non-zero.
        double k = L / len(a);
        a.x = a.x * k;
        a.y = a.y * k;
    }

    // vector length
    double len(Point a) {
        return Math.sqrt(a.x * a.x + a.y * a.y);
    }

    // obtain animation colors and starry note bmps
    void getArrays() {
        String[] c = getResources().getStringArray(R.array.animation_colors);
        ncolors = c.length;
        colors = new int[ncolors];
        for (int i = 0; i < ncolors; ++i)
            colors[i] = Color.parseColor(c[i]);

        // obtain bitmap ids
        TypedArray a = getResources().obtainTypedArray(R.array.notes_bmp);
        nnotesBmp = a.length();
        notesBmp = new int[nnotesBmp];
        for (int i = 0; i < nnotesBmp; ++i)
            notesBmp[i] = a.getResourceId(i, -1);
        a.recycle();
    }

    /**
     * True when the device's natural orientation is landscape. The listener then reads sensor y as
     * -x and sensor x as y.
     */
    boolean default_landscape(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Search for the natural position of the device
        if((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ||
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

}
