/*
 * Callback interface with one no-argument method, playBackStopped, that returns nothing.
 */
package com.jalvara.inreverse2;

public interface OnAudioManagerPlaybackStopListener
{
	public void playBackStopped();
}
