package com.jalvara.inreverse2.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalvara.inreverse2.Utils.ArrayUtils;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.InreverseAudioConstants;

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
     * Samples handed to the track per write, 0.05 s; a tick follows each write.
     */
    private static final int CHUNK = SAMPLE_RATE / 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile InreversePlaybackListener listener;
    private volatile Thread playingThread;
    private volatile String playingAudioId;

    public void setPlaybackListener(InreversePlaybackListener listener)
    {
        this.listener = listener;
    }

    /**
     * Stops whatever is playing, then plays samples from the start. It returns at once.
     */
    public void play(short[] samples, String audioId)
    {
        stop();
        synchronized (this)
        {
            playingAudioId = audioId;
            playingThread = new Thread(() -> run(samples, audioId), TAG);
            playingThread.start();
        }
    }

    /**
     * Returns once the playback has ended and posted its completion.
     */
    public void stop()
    {
        Thread thread;
        synchronized (this)
        {
            thread = playingThread;
            playingThread = null;
            playingAudioId = null;
        }
        if (thread != null)
        {
            thread.interrupt();
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean playing()
    {
        return playingThread != null;
    }

    public String getPlayingAudioId()
    {
        return playingAudioId;
    }

    @SuppressWarnings("deprecation")
    private void run(short[] samples, String audioId)
    {
        Exception error = null;
        AudioTrack track = null;
        try
        {
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE,
                    InreverseAudioConstants.CHANNELCONFIG_OUT, InreverseAudioConstants.AUDIO_FORMAT), CHUNK * 4);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, InreverseAudioConstants.CHANNELCONFIG_OUT,
                    InreverseAudioConstants.AUDIO_FORMAT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            post(l -> l.onPlaybackStarted(audioId));
            byte[] bytes = ArrayUtils.toBytes(samples);
            long start = System.nanoTime();
            for (int done = 0; done < samples.length && playingThread == Thread.currentThread(); )
            {
                int count = Math.min(CHUNK, samples.length - done);
                track.write(bytes, done * 2, count * 2);
                done += count;
                final float progress = done / (float) samples.length;
                post(l -> l.onPlaybackTick(progress, audioId));
                // Paced to the audio's own time, so a stop lands while the sound is still heard.
                long ahead = start + done * 1_000_000_000L / SAMPLE_RATE - System.nanoTime();
                if (ahead > 0)
                {
                    Thread.sleep(ahead / 1_000_000, (int) (ahead % 1_000_000));
                }
            }
        }
        catch (InterruptedException e)
        {
            // stop() or a new play() ended this playback.
        }
        catch (Exception e)
        {
            Log.e(TAG, "playback failed", e);
            error = e;
        }
        finally
        {
            if (track != null)
            {
                track.release();
            }
            synchronized (this)
            {
                if (playingThread == Thread.currentThread())
                {
                    playingThread = null;
                    playingAudioId = null;
                }
            }
            final Exception failure = error;
            post(l -> {
                if (failure != null)
                {
                    l.onPlaybackError(failure, audioId);
                }
                l.onPlaybackCompleted(audioId);
            });
        }
    }

    private interface Event
    {
        void send(InreversePlaybackListener listener);
    }

    private void post(Event event)
    {
        mainHandler.post(() -> {
            InreversePlaybackListener l = listener;
            if (l != null)
            {
                event.send(l);
            }
        });
    }
}
