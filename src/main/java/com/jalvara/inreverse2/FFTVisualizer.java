/*
 * Draws a bar strip from 64 evenly spaced absolute sample values, together with a playback
 * progress marker. updateWithFFT stores the bars and setProgress stores a fraction from 0 to 1;
 * both redraw the view. onDraw colors the bars before the progress fraction with the played color
 * and the rest white, then draws a 2 px indicator at progress × width. onMeasure falls back to 200
 * × 100 px when no size is set.
 */
package com.jalvara.inreverse2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class FFTVisualizer extends View {

    private Paint _paint;
    private Paint _playedPaint;
    private Paint _indicatorPaint;
    private short[] _currentShorts;
    private float _progress = 0f;
    private short minSample = Short.MAX_VALUE;
    private short maxSample = 0;

    public FFTVisualizer(Context context) {
        this(context, null);
    }

    public FFTVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);

        _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paint.setColor(Color.WHITE);
        _paint.setStyle(Paint.Style.FILL);

        _indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _indicatorPaint.setColor(context.getColor(R.color.second_player_label_color));
        _indicatorPaint.setStyle(Paint.Style.FILL);

        _playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _playedPaint.setColor(context.getColor(R.color.first_player_label_color));
        _playedPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Picks the raw sample at every length/64 positions, with no averaging: 44100 samples give a
     * step of 689. An input shorter than 64 gives a step of 0, so every bar reads sample 0.
     */
    public void updateWithFFT(short[] shorts) {
        int size = 64;
        _currentShorts = new short[size];
        int samplesPerStep = shorts.length / size;
        Log.d("TAG", "sample count: " + shorts.length);

        for (int i = 0; i < size; i++) {
            int pos = samplesPerStep * i;
            if (pos >= shorts.length-1) {
                pos = shorts.length - 1;
            }
            short sh = shorts[pos];
            _currentShorts[i] = (short) Math.abs(sh);
            maxSample = (short)Math.max(Math.abs(sh), maxSample);
            minSample = (short)Math.min(Math.abs(sh), minSample);
        }
        invalidate();
    }

    public void setProgress(float progress) {
        _progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        if (_currentShorts == null) {
            return;
        }

        // Each bar takes half of its slot, leaving an equal gap: a width of 640 gives 10 px slots
        // and 5 px bars.
        float rectWidth = (float)(width / _currentShorts.length * 0.5);
        // A progress of 0.5 colors the first 32 bars as played.
        int playedSamples = (int)(_currentShorts.length * _progress);

        // Played part
        for (int i = 0; i < playedSamples; i++) {
            // The bar's half-height is amplitude/4000 of the view height, mirrored around the
            // centre with 1 px extra: an amplitude of 2000 fills the full height, and louder
            // samples extend past the view.
            float bandHeight = (float) _currentShorts[i] / 4000f * height;
            RectF rect = new RectF(i * 2 * rectWidth, height / 2f + bandHeight + 1, i * 2 * rectWidth + rectWidth, height / 2f - bandHeight - 1);
            canvas.drawRect(rect, _playedPaint);
        }

        // Remaining part
        for (int i = playedSamples; i < _currentShorts.length; i++) {
            float bandHeight = (float) _currentShorts[i] / 4000f * height;
            RectF rect = new RectF(i * 2 * rectWidth, height / 2f + bandHeight + 1, i * 2 * rectWidth + rectWidth, height / 2f - bandHeight - 1);
            canvas.drawRect(rect, _paint);
        }

        // At zero progress no indicator is drawn.
        if (_progress != 0) {
            RectF rect = new RectF(_progress * width, 0, _progress * width + 2, height);
            canvas.drawRect(rect, _indicatorPaint);
        }
    }

    /**
     * An offered width is taken as is under EXACTLY or AT_MOST. Height is exact under EXACTLY,
     * capped at 100 under AT_MOST, and 100 when unspecified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMeasureMode == MeasureSpec.EXACTLY || widthMeasureMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = 200;
        }

        if (heightMeasureMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMeasureMode == MeasureSpec.AT_MOST) {
            height = Math.min(100, heightSize);
        } else {
            height = 100;
        }

        setMeasuredDimension(width, height);
    }
}
