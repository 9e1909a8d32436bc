/*
 * Builds one SoundPool lazily, loads the five coin sounds into it and counts the loads that
 * succeed. play sounds only when all five have loaded and the sound setting is on. release drops
 * the pool, so the next isReady or play builds a fresh one and counts from zero.
 */
package ads;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Short game sounds (coins, rewards, level complete), played only while the sound setting is on.
 * The sounds load in the background; isReady tells when they can play.
 */
public class SoundPlayer {

    private static final int[] SOUNDS = {R.raw.snd_coin0, R.raw.snd_coin1, R.raw.snd_coin2, R.raw.snd_coin3, R.raw.snd_coin4};

    private final Context context;
    private final ProgressPrefs prefs;
    /**
     * Sample ids returned by load, in the same order as SOUNDS, so index i plays SOUNDS[i].
     */
    private final int[] soundIds = new int[SOUNDS.length];
    private SoundPool pool;
    private int loaded;

    public SoundPlayer(Context context, ProgressPrefs prefs) {
        this.context = context.getApplicationContext();
        this.prefs = prefs;
    }

    private SoundPool pool() {
        if (pool == null) {
            loaded = 0;
            pool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME).build()).build();
            pool.setOnLoadCompleteListener((p, id, status) -> {
                // Only successful loads count, so one failed sound keeps isReady false for the
                // whole life of this pool.
                if (status == 0) loaded++;
            });
            for (int i = 0; i < SOUNDS.length; i++) soundIds[i] = pool.load(context, SOUNDS[i], 1);
        }
        return pool;
    }

    public boolean isReady() {
        // The first call starts loading and returns false, so the first play after the pool is
        // built is silent.
        pool();
        return loaded == SOUNDS.length;
    }

    public void play() {
        play(0);
    }

    /**
     * Plays sound number index; larger rewards take higher sounds, capped at the last one.
     */
    public void play(int index) {
        if (!prefs.isSound() || !isReady()) return;
        // Example: index 7 plays the last of the five sounds, -2 plays the first, and play() uses
        // index 0.
        int i = Math.max(0, Math.min(index, SOUNDS.length - 1));
        pool.play(soundIds[i], 1f, 1f, 1, 0, 1f);
    }

    /**
     * Pronounces a word. No word recordings ship with the app, so nothing plays and it returns
     * false (the sound hint is then not charged).
     */
    public boolean playWord(String word) {
        return false;
    }

    public void stop() {
        if (pool != null) pool.autoPause();
    }

    public void release() {
        if (pool != null) pool.release();
        pool = null;
    }
}
