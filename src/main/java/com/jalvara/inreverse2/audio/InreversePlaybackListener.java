package com.jalvara.inreverse2.audio;

/**
 * Receives the events of a BackgroundAudioPlayer, always on the main thread. audioId is the id
 * that was passed to BackgroundAudioPlayer.play for that playback.
 */
public interface InreversePlaybackListener
{
    /**
     * The track has started playing.
     */
    void onPlaybackStarted(String audioId);

    /**
     * Called repeatedly while the track plays. progress is the played fraction, from 0 to 1.
     */
    void onPlaybackTick(float progress, String audioId);

    /**
     * The playback has ended: it reached its end, it was stopped, or it failed. Called exactly once
     * for every playback.
     */
    void onPlaybackCompleted(String audioId);

    /**
     * The playback failed. onPlaybackCompleted follows it.
     */
    void onPlaybackError(Exception e, String audioId);
}
