/*
 * Keeps one shared SoundPool, and init loads four raw sounds into it once. play expects the pool's
 * sound IDs to equal the SOUND_ constants, in load order.
 */
package com.jalnotor.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jalnotor.app.R;

/**
 * 声音播放
 */
public class SoundPlayUtils {

    public static SoundPlayUtils soundPlayUtils;
    public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    public final static int SOUND_DEFULT = 1;
    public final static int SOUND_TAKE_PIC = 2;
    public final static int SOUND_MIDDLE = 3;
    public final static int SOUND_DING = 4;
    static Context mContext;

    public static SoundPlayUtils init(Context context) {
        // Loads only on the first call. Later calls return the same instance and ignore their
        // context.
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
            mContext = context;
            mSoundPlayer.load(mContext, R.raw.btn_turn, 1);
            mSoundPlayer.load(mContext, R.raw.camerasing, 2);
            mSoundPlayer.load(mContext, R.raw.btn_middle, 3);
            mSoundPlayer.load(mContext, R.raw.ding, 4);
        }
        return soundPlayUtils;
    }

    public static void play(int soundID) {
        // Full volume on both channels, priority 0, no loop, normal rate.
        mSoundPlayer.play(soundID, 1, 1, 0, 0, 1);
    }

}
