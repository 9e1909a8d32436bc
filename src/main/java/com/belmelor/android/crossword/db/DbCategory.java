/*
 * A category description that is immutable apart from isNew, which callers may set later.
 */
package com.belmelor.android.crossword.db;

/**
 * A level category as LevelCategories builds it (not a table row). savedLevelsCount is the
 * number of levels it ships; factor weighs its scores.
 */
public class DbCategory {
    public final String id;
    public final String name;
    public final int savedLevelsCount;
    public final boolean haveLock;
    public final float factor;
    public boolean isNew;

    public DbCategory(String id, String name, int savedLevelsCount, boolean haveLock) {
        // The four-argument form gives factor 1, so that category's scores count at full weight.
        this(id, name, savedLevelsCount, haveLock, 1f);
    }

    public DbCategory(String id, String name, int savedLevelsCount, boolean haveLock, float factor) {
        this.id = id;
        this.name = name;
        this.savedLevelsCount = savedLevelsCount;
        this.haveLock = haveLock;
        this.factor = factor;
    }
}
