/*
 * Plays short interface sound cues and a one-shot intro track, gated by two user preferences. The
 * constructor preloads the clips into a SoundPool, maps each cue to its sound ID, reads the
 * preferences and prepares a MediaPlayer for the intro. playAudio then looks cues up in that map,
 * while playIntro rereads the preferences before each start and stopIntro pauses the intro.
 */
package com.jalvara.inreverse2;

import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvara.inreverse2.ui.main.InreverseApplication;

import java.util.HashMap;

import javax.inject.Singleton;

@Singleton
public class AudioFeedbackService {

    /**
     * Holds a SoundPool sound ID for every cue except NONE, which playAudio never looks up.
     */
    private HashMap<AudioFeedback,Integer> audioFeedbackMap;
    private SoundPool soundPool;
    private Boolean beepOnRec;
    private Boolean playIntro;
    private MediaPlayer introPlayer;

    public AudioFeedbackService() {
        super();
        Log.d("AudioFeedbackService", "CREATING");
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most two cues sound at once; the clips and the intro share the sonification
        // attributes built above.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(attributes).build();

        // Each load returns an ID at once while the clip decodes in the background, all with
        // priority 1.
        Integer clickSound = soundPool.load(InreverseApplication.context, R.raw.fx_interface_button_2, 1);
        Integer beepSound = soundPool.load(InreverseApplication.context, R.raw.fx_game_recording, 1);
        Integer finalSound = soundPool.load(InreverseApplication.context, R.raw.fx_game_final_screen, 1);
        Integer swooshSound = soundPool.load(InreverseApplication.context, R.raw.fx_interface_swoosh, 1);
        Integer errorSound = soundPool.load(InreverseApplication.context, R.raw.fx_error, 1);
        Integer click1Sound = soundPool.load(InreverseApplication.context, R.raw.fx_interface_button_1, 1);

        audioFeedbackMap = new HashMap<>();
        audioFeedbackMap.put(AudioFeedback.CLICK_SMALL, clickSound);
        audioFeedbackMap.put(AudioFeedback.BEEP, beepSound);
        audioFeedbackMap.put(AudioFeedback.FINAL, finalSound);
        audioFeedbackMap.put(AudioFeedback.SWOOSH,swooshSound);
        audioFeedbackMap.put(AudioFeedback.ERROR,errorSound);
        // CLICK_BIG and RECORD_BUTTON reuse the same clip.
        audioFeedbackMap.put(AudioFeedback.CLICK_BIG,click1Sound);
        audioFeedbackMap.put(AudioFeedback.RECORD_BUTTON,click1Sound);

        loadPrefs();

        introPlayer = MediaPlayer.create(InreverseApplication.context, R.raw.intro_music);
        introPlayer.setAudioAttributes(attributes);
        introPlayer.setLooping(false);
    }

    public void loadPrefs(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(InreverseApplication.context);
        // A missing key counts as enabled, so with no saved settings the app beeps and plays the
        // intro.
        beepOnRec =preferences.getBoolean("beep_switch",true);
        playIntro = preferences.getBoolean("intro_switch",true);
        Log.d("AudioFeedbackService","loading prefs " + playIntro);
    }
    public void playAudio(AudioFeedback feedback){
        // Only the recording beep can be muted; every other cue ignores the preferences.
        if (feedback == AudioFeedback.BEEP && ! beepOnRec){
            return;
        }
        if(feedback != AudioFeedback.NONE){
            Integer audio = audioFeedbackMap.get(feedback);
         // Full volume on both channels, priority 1, no loop, normal rate.
         soundPool.play(audio, 1, 1, 1, 0, 1);}
    }

    public void playIntro(){
        // Rereading the preferences here lets a settings change take effect on the next call
        // without rebuilding the singleton.
        loadPrefs();
        if(playIntro){
            Log.d("AudioFeedbackService","plays intro");
            introPlayer.start();}
        else stopIntro();
    }
    public void stopIntro(){
        Log.d("AudioFeedbackService", "stopIntro: ");
        // Pausing rather than stopping keeps the player prepared, so a later start resumes from
        // the pause point.
        if(introPlayer.isPlaying()) introPlayer.pause();
    }
}
