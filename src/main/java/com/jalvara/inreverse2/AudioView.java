/*
 * A SeekBar that shows a waveform bitmap as its background and plays the same samples, forward or
 * reversed, through a static AudioTrack. Progress is counted in samples, with max set to the audio
 * length. updateHeadPosition and updateProgress convert between progress and the track's playback
 * head using headPositionShift. While audio plays, a background thread copies the head into the
 * progress, except while the user drags the thumb, which pauses the track. setAudio must come
 * before play or setReverse, and a state listener must be set before pause, stop or setReverse,
 * since each of them notifies it.
 */
package com.jalvara.inreverse2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;

public class AudioView extends SeekBar {

	/**
	 * Pixels per density-independent pixel, used to scale the thumb width.
	 */
	final float scale = getResources().getDisplayMetrics().density;
	Bitmap audioBitmap;
    private int audioLength;
    /**
     * These start at 1 rather than the view size, so the first onDraw with real dimensions sees a
     * change and builds the thumb and the bitmap.
     */
    private int height = 1;
    private int width = 1;
    /**
     * Difference between the head the track reports and the head requested in updateHeadPosition;
     * it is subtracted when the head is turned back into progress.
     */
    private int headPositionShift = 0;

	private RectF leftRect = new RectF(), rightRect = new RectF();
	private Paint leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG), rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final int
		CHANNELCONFIG_OUT = AudioFormat.CHANNEL_OUT_MONO,
		AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT,
		TRACKMAXLENGTH = 30;
	private int
		thumbWidth,
		sampleRate = 44100;

	private short[] audioData, envelope;
	private ArrayList<Integer> splits;
	private ArrayList<AudioUtils.Pause> highlights;
	private short range;
	// volatile, as the polling thread in play() reads playing and dragging
	private volatile boolean
		audioLoaded = false,
		reverse = false,
		playing = false,
		dragging = false,
		hasEnvelope = false,
		hasSplits = false,
		hasHighlights = false;

	private AudioTrack audioTrack;



	public AudioView(Context context) {
		this(context, null);
	}

    public void setOnStateChangeListener(OnStateChangeListener listener){
        this.listener = listener;
    }
    public interface OnStateChangeListener{
        public void AudioViewStateChanged(int state);
    }
    private OnStateChangeListener listener;

	public AudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Adding 0.5 before the int cast rounds to the nearest pixel.
		thumbWidth = (int) (getResources().getDimension(R.dimen.thumb_width)*scale + 0.5f);
		setProgressDrawable(getResources().getDrawable(R.drawable.progress));
		setPadding(0, 0, 0, 0);
		setThumb();
		// Dragging pauses a playing track and stops the polling thread from moving the thumb. On
		// release the head jumps to the new progress and playback resumes.
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateHeadPosition();
				if (playing) {
					dragging = false;
					audioTrack.play();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (playing) {
					dragging = true;
					audioTrack.pause();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateRect();
				invalidate();
			}
		});
		setPaint();
		setActivated(false);
		setVisibility(View.INVISIBLE);
	}

	private void setPaint() {
		leftPaint.setColor(getResources().getColor(R.color.audio_fill));
		leftPaint.setStyle(Paint.Style.FILL);
		rightPaint.setColor(getResources().getColor(R.color.audio_fill));
		rightPaint.setStyle(Paint.Style.FILL);
	}

	private void setThumb() {
		GradientDrawable thumb = (GradientDrawable) getResources().getDrawable(R.drawable.thumb);
		thumb.setSize(thumbWidth, height);
		setThumb(thumb);
	}
		
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	
	public void setAudio(short[] audio) {
        setAudio(audio, false);
    }

    /**
     * With reverse true, progress starts at the end, because reversed playback moves progress from
     * audioLength down to 0.
     */
    public void setAudio(short[] audio, boolean reverse) {
		audioLength = audio.length;
        headPositionShift = 0;
		this.hasEnvelope = false;
		// One progress step is one sample.
		setMax(audioLength);
		audioData = new short[audioLength];
		audioData = audio;
		range = AudioUtils.audioRange(audioData);
		audioLoaded = true;
        // prepareAudioTrack sets the head from the earlier progress, and play sets it again from
        // the current progress before starting.
        prepareAudioTrack(reverse);
        setProgress(reverse ? audioLength : 0);
		generateAudioBitmap();
		invalidate();
		setActivated(true);
	}
	
	private void prepareAudioTrack(boolean reverse) {
		if (!audioLoaded) return;
		if (audioTrack != null) audioTrack.release();
		// Buffer size in bytes: two per 16-bit mono sample.
		audioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, sampleRate, CHANNELCONFIG_OUT, AUDIOFORMAT, audioLength*2, AudioTrack.MODE_STATIC);
		// A reversed copy is written, so the track always runs forward through its buffer and only
		// the progress mapping changes.
		audioTrack.write(reverse ? AudioUtils.reverseTrack(audioData) : audioData, 0, audioLength);
		audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public void onPeriodicNotification(AudioTrack track) {

            }



			@Override
			public void onMarkerReached(AudioTrack track) {
				stop();
			}
		});
		this.reverse = reverse;
		updateHeadPosition();
	}
	
	public void play() {
		if (!audioLoaded) return;
		if (playing) return;
        updateHeadPosition();
		playing = true;
		audioTrack.play();
		// Loops without sleeping until pause, stop or detach clears playing; while the user drags,
		// it leaves the progress alone.
		new Thread(new Runnable() {
			public void run() {
				while (playing) {
					if (!dragging) updateProgress();
				}
			}
		}).start();
	}

    /**
     * In reverse, progress p maps to buffer index audioLength-p: with audioLength 1000 and
     * progress 700, the head goes to 300. The end marker is moved by the same offset as the head,
     * so it fires at the end of the buffer as the track counts it.
     */
    private void updateHeadPosition(){
        int correctHeadShift = reverse ? audioLength-getProgress() : getProgress();
        audioTrack.setPlaybackHeadPosition(correctHeadShift);
        headPositionShift = audioTrack.getPlaybackHeadPosition() - correctHeadShift;
        audioTrack.setNotificationMarkerPosition(audioLength+headPositionShift);
    }

	private void updateProgress() {
		// Inverse of updateHeadPosition: in reverse, head 300 with shift 0 gives progress 1000-300
		// = 700.
		setProgress(reverse ? audioLength-audioTrack.getPlaybackHeadPosition()+headPositionShift : audioTrack.getPlaybackHeadPosition()-headPositionShift);
	}

	public void pause() {
		if (!playing) return;
		audioTrack.pause();
		playing = false;
        notifyListener();
	}
	
	public void stop() {
		if (!playing) return;
		audioTrack.stop();
        // The end-marker listener also reaches this method. The shift is cleared before the final
        // progress read, so that read uses the raw head.
        headPositionShift = 0;
        playing = false;
        notifyListener();
		updateProgress();
	}

    public boolean isPlaying(){
        return playing;
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends the polling thread and frees the track; the audio has to be set again after this.
		playing = false;
		audioLoaded = false;
		if (audioTrack != null) audioTrack.release();
	}
	
	public void setReverse(boolean reverse) {
		if (reverse == this.reverse) return;
		// Ignored mid-drag, because the seek listener will resume the paused track.
		if (dragging) return;
		// The switch only logs the current state.
		switch(audioTrack.getPlayState()) {
		case AudioTrack.PLAYSTATE_PLAYING: 
			Log.d("myLog", "Playing");
			break;
		case AudioTrack.PLAYSTATE_PAUSED: 
			Log.d("myLog", "Paused");
			break;
		case AudioTrack.PLAYSTATE_STOPPED: 
			Log.d("myLog", "Stopped");
			break;
		}
		// pause clears playing, so dragging is borrowed to remember that playback must restart
		// once the new track is ready.
		if (playing) {
			pause();
			dragging = true;
		}
		// a finished track restarts from the opposite end in the new direction
		if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED && getProgress() == (reverse ? 0 : audioLength)) setProgress(reverse ? audioLength : 0);
		prepareAudioTrack(reverse);
		if (dragging) {
			dragging = false;
			play();
		}
        notifyListener();
	}

    /**
     * Reports the AudioTrack play state constant, not the playing flag.
     */
    private void notifyListener(){
        listener.AudioViewStateChanged(audioTrack.getPlayState());
    }
	
	public boolean isReverse() {
		return reverse;
	}
	
	private void generateAudioBitmap() {
		// Returns early while the view is invisible, which is the state the constructor leaves it
		// in.
		if (getVisibility() != VISIBLE) return;
		if (!audioLoaded) return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		// A vertical gradient down the middle, from the start colour at the top to the end colour
		// at the bottom.
		Shader shader = new LinearGradient(width/2, 0, width/2, height, new int[]{getResources().getColor(R.color.audio_gradient_start), getResources().getColor(R.color.audio_gradient_end)}, null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		audioBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(audioBitmap);
		// Layers are drawn in order, each over the last: waveform, envelope, highlights, splits.
		AudioUtils.drawAudio(audioData, canvas, paint, range);
		if (hasEnvelope) {
			Paint envelopePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			envelopePaint.setStyle(Paint.Style.STROKE);
			envelopePaint.setStrokeWidth(3);
			envelopePaint.setColor(Color.RED);
			AudioUtils.drawAudio(envelope, canvas, envelopePaint, range);
		}
		if (hasHighlights) {
			Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			highlightPaint.setStyle(Paint.Style.FILL);
			highlightPaint.setColor(getResources().getColor(R.color.audio_highlight));
			for (int i = 0; i < highlights.size(); i++) {
				AudioUtils.highlightAudio(audioLength, highlights.get(i), canvas, highlightPaint);
			}
		}
		if (hasSplits) {
			Paint splitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			splitPaint.setStyle(Paint.Style.STROKE);
			splitPaint.setStrokeWidth(3);
			splitPaint.setColor(getResources().getColor(R.color.audio_split));
			for (int i = 0; i < splits.size(); i++) {
				AudioUtils.drawAudioPosition(audioLength, splits.get(i), canvas, splitPaint);
			}
		}
	}

	private void updateRect() {
		// The long product keeps progress*width from overflowing: 1,000,000 samples times a
		// 3000-pixel width is 3e9, past the int limit. An audioLength of 0 gives 0 instead of
		// dividing by zero.
		int progress = (audioLength == 0 ? 0 : 
				(int) ((long) getProgress()*width/audioLength));
		leftRect.set(0, 0, progress, height);
		rightRect.set(progress, 0, width, height); 
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (height != getHeight() || width != getWidth()) {
			height = getHeight();
			width = getWidth();
			setThumb();
            generateAudioBitmap();
		}
        // The background is reset from audioBitmap on every draw.
        if (Build.VERSION.SDK_INT < 16) setBackgroundDrawable(new BitmapDrawable(audioBitmap));
        else setBackground(new BitmapDrawable(audioBitmap));
		if (audioLoaded) {
			// Reversed playback fills the part right of the thumb, from the end back to the
			// current position; forward playback fills the left part.
			if (reverse) {
				canvas.drawRect(rightRect, rightPaint);
			} else {
				canvas.drawRect(leftRect, leftPaint);
			}
		}
	}

	public void setEnvelope(boolean enabled) {
		if (enabled) {
			// sampleRate/100 is 441 at the default 44100, a hundredth of a second of samples.
			envelope = AudioUtils.volumeSamplesShort(audioData, sampleRate/100);
		}
		hasEnvelope = enabled;
		generateAudioBitmap();
	}

	public void setSplits(ArrayList<Integer> points) {
        // The copy keeps later changes to the caller's list out of the drawn splits.
        splits = (ArrayList<Integer>) points.clone();
		hasSplits = true;
		generateAudioBitmap();
		invalidate();
	}

    public void addSplitNow(){
        if (!hasSplits) {
            splits = new ArrayList<Integer>();
            hasSplits = true;
        }
        // Adds the current progress, a sample index, as a split point.
        splits.add(getProgress());
        generateAudioBitmap();
    }

    /**
     * Returns the internal list itself, which is null before any split and after clearSplits.
     */
    public ArrayList<Integer> getSplits(){
        return splits;
    }

	public void clearSplits() {
		splits = null;
        hasSplits = false;
		generateAudioBitmap();
	}
	
	public void setHighlights(ArrayList<AudioUtils.Pause> h) {
		// The bitmap is not regenerated here, so highlights appear at the next generation, such as
		// a resize or setSplits.
		highlights = (ArrayList<AudioUtils.Pause>) h.clone();
		hasHighlights = true;
	}




}
