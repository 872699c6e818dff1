package com.jalvara.inreverse2.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalvara.inreverse2.ui.main.ui.viewmodels.InreverseAudioConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays 16-bit mono PCM at 44100 Hz through a streaming AudioTrack on a background thread, one
 * recording at a time. Samples play in the order given, so callers reverse them first to play a
 * recording reversed. The listener hears about each playback on the main thread: started, ticks
 * with the played fraction, and exactly one completion, whether the end was reached, stop() was
 * called, another play() replaced it or it failed (then onPlaybackError comes just before).
 */
public class BackgroundAudioPlayer
{
    private static final String TAG = "BackgroundAudioPlayer";

    private static final int SAMPLE_RATE = InreverseAudioConstants.SAMPLE_RATE;
    /**
     * One 16-bit mono sample per frame.
     */
    private static final int BYTES_PER_FRAME = 2;
    /**
     * Frames handed to the track per write: 2205 frames, 0.05 s.
     */
    private static final int CHUNK_FRAMES = SAMPLE_RATE / 20;
    private static final long TICK_INTERVAL_NANOS = 50_000_000L;
    private static final long POLL_INTERVAL_MS = 10;
    /**
     * Time allowed past the recording's own length for the device to play out its buffer.
     */
    private static final long DRAIN_GRACE_NANOS = 1_000_000_000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile InreversePlaybackListener listener;

    /**
     * The playback in progress, or null. Guarded by this.
     */
    private Playback current;

    public void setPlaybackListener(InreversePlaybackListener listener)
    {
        this.listener = listener;
    }

    /**
     * Stops whatever is playing, then plays samples from the start. It returns at once: the audio
     * is written from a new thread. audioId is handed back in every listener call for this
     * playback and by getPlayingAudioId.
     */
    public void play(short[] samples, String audioId)
    {
        if (samples == null)
        {
            throw new IllegalArgumentException("no samples to play");
        }

        Playback playback = new Playback(samples, audioId);
        synchronized (this)
        {
            stop();
            current = playback;
        }

        Thread thread = new Thread(() -> run(playback), TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Silences the current playback, if any, and reports its completion. Does nothing when nothing
     * plays.
     */
    public void stop()
    {
        Playback playback;
        synchronized (this)
        {
            playback = current;
            current = null;
        }

        if (playback != null)
        {
            playback.end(null);
        }
    }

    /**
     * True from play() until the playback ends or is stopped.
     */
    public synchronized boolean playing()
    {
        return current != null;
    }

    /**
     * The audioId of the playback in progress, or null when nothing plays.
     */
    public synchronized String getPlayingAudioId()
    {
        return current != null ? current.audioId : null;
    }

    @SuppressWarnings("deprecation")
    private void run(Playback playback)
    {
        AudioTrack track = null;
        Exception error = null;

        try
        {
            byte[] bytes = toBytes(playback.samples);
            int bufferSize = Math.max(
                    AudioTrack.getMinBufferSize(SAMPLE_RATE, InreverseAudioConstants.CHANNELCONFIG_OUT, InreverseAudioConstants.AUDIO_FORMAT),
                    CHUNK_FRAMES * BYTES_PER_FRAME * 2);

            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    InreverseAudioConstants.CHANNELCONFIG_OUT, InreverseAudioConstants.AUDIO_FORMAT,
                    bufferSize, AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED)
            {
                throw new IllegalStateException("AudioTrack not initialized");
            }

            // False when stop() came first, and then nothing is played.
            if (playback.start(track))
            {
                stream(playback, track, bytes, bufferSize / BYTES_PER_FRAME);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "playback failed", e);
            error = e;
        }
        finally
        {
            synchronized (this)
            {
                if (current == playback)
                {
                    current = null;
                }
            }
            // Does nothing if stop() or a newer play() ended it already.
            playback.end(error);

            if (track != null)
            {
                playback.detach();
                try
                {
                    track.release();
                }
                catch (Exception e)
                {
                    Log.d(TAG, "release failed", e);
                }
            }
        }
    }

    /**
     * Writes the audio in chunks, then waits until it has been played. A real track blocks in
     * write while its buffer is full; the played position is also bounded by the time since the
     * start, so a track that accepts data at once (as on a host without audio) still takes the
     * recording's length.
     */
    private void stream(Playback playback, AudioTrack track, byte[] bytes, int leadFrames) throws InterruptedException
    {
        int totalFrames = playback.samples.length;
        playback.startNanos = System.nanoTime();
        playback.lastTickNanos = playback.startNanos;
        postStarted(playback);

        int framesWritten = 0;
        while (framesWritten < totalFrames && !playback.isEnded())
        {
            int frames = Math.min(CHUNK_FRAMES, totalFrames - framesWritten);
            int written = track.write(bytes, framesWritten * BYTES_PER_FRAME, frames * BYTES_PER_FRAME);
            if (written < 0)
            {
                throw new IllegalStateException("AudioTrack.write failed: " + written);
            }
            framesWritten += written / BYTES_PER_FRAME;

            tickIfDue(playback, track);
            if (written == 0)
            {
                Thread.sleep(POLL_INTERVAL_MS);
            }
            // Keeps at most one buffer of audio ahead of what has been played.
            waitUntilPlayed(playback, track, framesWritten - leadFrames, Long.MAX_VALUE);
        }

        long durationNanos = totalFrames * 1_000_000_000L / SAMPLE_RATE;
        waitUntilPlayed(playback, track, totalFrames, playback.startNanos + durationNanos + DRAIN_GRACE_NANOS);
    }

    private void waitUntilPlayed(Playback playback, AudioTrack track, long targetFrames, long deadlineNanos) throws InterruptedException
    {
        while (!playback.isEnded() && playedFrames(playback, track) < targetFrames && System.nanoTime() < deadlineNanos)
        {
            tickIfDue(playback, track);
            Thread.sleep(POLL_INTERVAL_MS);
        }
    }

    private long playedFrames(Playback playback, AudioTrack track)
    {
        long elapsedFrames = (System.nanoTime() - playback.startNanos) * SAMPLE_RATE / 1_000_000_000L;
        long headPosition = track.getPlaybackHeadPosition() & 0xffffffffL;
        return Math.min(headPosition, elapsedFrames);
    }

    private void tickIfDue(Playback playback, AudioTrack track)
    {
        long now = System.nanoTime();
        if (now - playback.lastTickNanos < TICK_INTERVAL_NANOS)
        {
            return;
        }
        playback.lastTickNanos = now;

        int totalFrames = playback.samples.length;
        float progress = totalFrames == 0 ? 1f : Math.min(1f, playedFrames(playback, track) / (float) totalFrames);
        mainHandler.post(() -> {
            InreversePlaybackListener l = listener;
            // A tick that arrives after the playback ended is dropped, so it can't undo the completion.
            if (l != null && !playback.isEnded())
            {
                l.onPlaybackTick(progress, playback.audioId);
            }
        });
    }

    private void postStarted(Playback playback)
    {
        mainHandler.post(() -> {
            InreversePlaybackListener l = listener;
            if (l != null && !playback.isEnded())
            {
                l.onPlaybackStarted(playback.audioId);
            }
        });
    }

    private void postEnded(Playback playback, Exception error)
    {
        mainHandler.post(() -> {
            InreversePlaybackListener l = listener;
            if (l == null)
            {
                return;
            }
            if (error != null)
            {
                l.onPlaybackError(error, playback.audioId);
            }
            l.onPlaybackCompleted(playback.audioId);
        });
    }

    /**
     * 16-bit samples in the platform's byte order, as AudioTrack reads them.
     */
    private static byte[] toBytes(short[] samples)
    {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * BYTES_PER_FRAME).order(ByteOrder.nativeOrder());
        buffer.asShortBuffer().put(samples);
        return buffer.array();
    }

    /**
     * One play() call. The worker thread owns startNanos and lastTickNanos; ended and track are
     * guarded by the object itself, since stop() may come from any thread.
     */
    private final class Playback
    {
        final short[] samples;
        final String audioId;

        long startNanos;
        long lastTickNanos;

        private boolean ended;
        private AudioTrack track;

        Playback(short[] samples, String audioId)
        {
            this.samples = samples;
            this.audioId = audioId;
        }

        synchronized boolean isEnded()
        {
            return ended;
        }

        /**
         * Starts the track unless the playback has already ended.
         */
        synchronized boolean start(AudioTrack track)
        {
            if (ended)
            {
                return false;
            }
            this.track = track;
            track.play();
            return true;
        }

        synchronized void detach()
        {
            track = null;
        }

        /**
         * The first call silences the track and posts the completion (with the error, if any);
         * later calls do nothing.
         */
        void end(Exception error)
        {
            synchronized (this)
            {
                if (ended)
                {
                    return;
                }
                ended = true;
                if (track != null)
                {
                    try
                    {
                        // Also makes a write that is blocked in the worker return.
                        track.pause();
                    }
                    catch (IllegalStateException e)
                    {
                        Log.d(TAG, "pause failed", e);
                    }
                }
            }
            postEnded(this, error);
        }
    }
}
