/*
 * Plays a mono 16-bit recording that is split into fragments, and the user's saved recording for
 * each fragment, forward or reversed, through one static AudioTrack at a time. The constructor
 * splits the track once. playFragment cuts a fragment out by position using those split points,
 * always plays it reversed and marks it as played. Each play first stops a track that is still
 * playing. When a track reaches its end marker, stop releases it and runs the onStop callback,
 * which must be set before any playback ends.
 */
package com.jalvara.inreverse2;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioManager {
    private short[] track;
    private HashMap<Integer,short[]> records;
    private HashMap<Integer,Boolean> fragmentsPlayed;
    private ArrayList<Integer> splits;
    private int nFragments;
	private AudioTrack audioTrack;
    private Runnable onStop;
	final int
		CHANNELCONFIG_OUT = AudioFormat.CHANNEL_OUT_MONO,
		AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * Length in whole seconds: integer division drops the remainder, so a track of 2.5 times
	 * SAMPLERATE samples gives 2.
	 */
	public int fullRecordLength() {
        Log.d("myLog", "fullRecordLength: "+track.length);
		return track.length/AudioUtils.SAMPLERATE;
	}

	public int nFragments() {
		return nFragments;
	}

	/**
	 * True once playFragment has been called for pos; only the key's presence is checked, never
	 * the stored value.
	 */
	public boolean fragmentPlayed(int pos) {
		return fragmentsPlayed.containsKey(pos);
	}

    public boolean hasRecord(int pos) {
        return records.containsKey(pos);
    }
	
	/**
	 * Positions run from 0 to nFragments-1, so with 4 fragments only position 3 is last.
	 */
	public boolean isLast(int pos) {
		return pos == nFragments-1;
	}

	public void saveRecord(int pos, short[] rec) {
		records.put(pos, rec);
	}

    public void setOnStop(Runnable onStop){
        this.onStop = onStop;
    }

	/**
	 * N split points divide the track into N+1 fragments, so 3 splits give nFragments 4.
	 */
	@SuppressLint("UseSparseArrays")
	public AudioManager(short[] track, int prerecordLength, int fragmentLength) {
		this.track = new short[track.length];
		this.track = track;
		// Descending, as getFragment takes them, so fragment 0 is the end of the track.
		splits = AudioUtils.splitAudio(track, prerecordLength*1000, fragmentLength);
		nFragments = splits.size()+1;
		records = new HashMap<Integer, short[]>();
		fragmentsPlayed = new HashMap<Integer, Boolean>();
	}

	public void playOriginalRecord(boolean reverse) {
		play(track, reverse);
	}

    public void playFragment(int pos){
		fragmentsPlayed.put(pos, true);
        playReverse(AudioUtils.getFragment(track, splits, pos));
    }

	/**
	 * Requires a recording saved for pos, because a missing one yields null and play reads its
	 * length.
	 */
	public void playRecord(int pos){
		play(records.get(pos));
	}

	/**
	 * Joins recordings by key 0, 1 and so on up to records.size()-1, so they must be saved at
	 * consecutive positions from 0. The first loop sizes the output and the second copies each
	 * recording at the running offset; lengths 100 and 50 go to offsets 0 and 100. The joined clip
	 * is then played reversed as a whole.
	 */
	public void playFullRecord() {
		int len = 0;
		for (int i = 0; i < records.size(); i++) {
			len += records.get(i).length;
		}
		short[] ans = new short[len];
		int index = 0;
		for (int i = 0; i < records.size(); i++) {
			System.arraycopy(records.get(i), 0, ans, index, records.get(i).length);
			index += records.get(i).length;
		}
		play(ans, true);
	}
	
	private void play(short[] track) {
		play(track, false);
	}
	
	private void playReverse(short[] track) {
		play(track, true);
	}
	
	/**
	 * Each call builds a new static AudioTrack whose buffer holds the whole clip, written once
	 * before play.
	 */
	private void play(short[] track, boolean reverse) {
		if (playing())
            stop();
		// Two bytes per 16-bit sample.
		int mBufSize = track.length*2;
		audioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, AudioUtils.SAMPLERATE, CHANNELCONFIG_OUT, AUDIOFORMAT, mBufSize, AudioTrack.MODE_STATIC);
		audioTrack.write(reverse ? AudioUtils.reverseTrack(track) : track, 0, track.length);
		// For mono PCM one frame is one sample, so the marker at track.length fires when the last
		// sample plays, and the listener then calls stop.
		audioTrack.setNotificationMarkerPosition(track.length);
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public void onPeriodicNotification(AudioTrack track) {

			}
			
			@Override
			public void onMarkerReached(AudioTrack track) {
				stop();
			}
		});
		audioTrack.play();
	}
	
	private boolean playing() {
		return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}
	
	/**
	 * After release the track no longer reports STATE_INITIALIZED, so later calls return without
	 * running onStop again.
	 */
	public void stop() {
		if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
			return;
		audioTrack.pause();
		audioTrack.flush();
		audioTrack.release();
        onStop.run();
	}


}
