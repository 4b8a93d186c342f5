package com.tordazo.lifelinebase;

import android.content.Context;
import android.media.MediaPlayer;

import com.tordazo.lifelineengine.PlayerSettings;

/**
 * Plays the game's sounds, while the "sound" setting is on, and its music, one looping track at a
 * time from res/raw (track "default" is music_default).
 */
public class AudioEngine {
    private static AudioEngine mSharedInstance;

    private MediaPlayer music;

    public static AudioEngine sharedInstance(Context context) {
        if (mSharedInstance == null) {
            mSharedInstance = new AudioEngine();
        }
        return mSharedInstance;
    }

    public void playSound(int rawId, Context context) {
        if (!PlayerSettings.readBoolean(context, "sound", false)) {
            return;
        }
        MediaPlayer sound = MediaPlayer.create(context, rawId);
        // create answers null where the sound can't be played.
        if (sound != null) {
            sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            sound.start();
        }
    }

    public void playMusic(Context context, String track) {
        if (music != null) {
            music.release();
        }
        int rawId = context.getResources().getIdentifier("music_" + track, "raw", context.getPackageName());
        music = MediaPlayer.create(context, rawId);
        if (music != null) {
            music.setLooping(true);
            music.start();
        }
    }

    /**
     * Pauses the music, or with pause false takes it up again where it stopped.
     */
    public void pauseMusic(Context context, boolean pause) {
        if (music == null) {
            return;
        }
        if (pause) {
            music.pause();
        } else {
            music.start();
        }
    }
}
