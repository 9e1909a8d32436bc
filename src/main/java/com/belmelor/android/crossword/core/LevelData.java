/*
 * Carries one level as its json holds it: the across and down words, display settings, and the
 * progress and hint sets saved back with it. Gson maps the public fields by name and skips the
 * transient nextLevel.
 */
package com.belmelor.android.crossword.core;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * Level json (assets and saved progress), read and written with Gson.
 */
public class LevelData {
    public String name;
    public String file;
    /**
     * Empty by default, so json without this list yields an empty array.
     */
    @SerializedName("words_hor")
    public WordData[] across = new WordData[0];
    @SerializedName("words_ver")
    public WordData[] down = new WordData[0];
    public Integer difficulty;
    public String info;
    public String keyboard;
    public boolean arrow;
    public boolean solved;
    public int percentage;
    public int solvedCount;
    public int seconds;
    public int hintUsed;
    public Set<String> hintWord;
    public Set<String> hintLetter;
    /** Set by the loader, never stored. */
    public transient LevelInfo nextLevel;

    public boolean isSolved() {
        return solved;
    }
}
