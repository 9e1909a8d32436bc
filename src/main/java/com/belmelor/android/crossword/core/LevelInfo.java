/*
 * Carries what a level list shows of one level. It is filled once through Builder; afterwards only
 * the lock, cloud-solved, prize, stars and next-level fields change. isSolved merges the local
 * percentage with the cloud flag, so a level finished here and one marked solved elsewhere count
 * the same. nextLevel links one level to another.
 */
package com.belmelor.android.crossword.core;

/**
 * What the level lists show of a level: name, picture, progress and lock state.
 */
public class LevelInfo {
    private String name;
    private String file;
    private String category;
    private String imageUrl;
    private int percentage;
    private int totalWords;
    private int solvedWords;
    private boolean unlocked;
    private boolean solvedInCloud;
    private boolean hasPrize;
    private int stars;
    private LevelInfo nextLevel;

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getTotalWords() {
        return totalWords;
    }

    public int getSolvedWords() {
        return solvedWords;
    }

    /**
     * Fully solved here, or solved as the cloud save or score table says.
     */
    public boolean isSolved() {
        return percentage >= 100 || solvedInCloud;
    }

    public boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean getSolvedInCloud() {
        return solvedInCloud;
    }

    public boolean isSolvedInCloud() {
        return solvedInCloud;
    }

    public void setSolvedInCloud(boolean solvedInCloud) {
        this.solvedInCloud = solvedInCloud;
    }

    public boolean getHasPrize() {
        return hasPrize;
    }

    public void setHasPrize(boolean hasPrize) {
        this.hasPrize = hasPrize;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public LevelInfo getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(LevelInfo nextLevel) {
        this.nextLevel = nextLevel;
    }

    /**
     * Copies field by field. nextLevel is shared rather than copied, so the copy points at the
     * same next LevelInfo as the source.
     */
    public LevelInfo copy() {
        LevelInfo c = new LevelInfo();
        c.name = name;
        c.file = file;
        c.category = category;
        c.imageUrl = imageUrl;
        c.percentage = percentage;
        c.totalWords = totalWords;
        c.solvedWords = solvedWords;
        c.unlocked = unlocked;
        c.solvedInCloud = solvedInCloud;
        c.hasPrize = hasPrize;
        c.stars = stars;
        c.nextLevel = nextLevel;
        return c;
    }

    /**
     * Builder writes into one private LevelInfo and hands out copies of it. The same builder can
     * therefore build several levels that share the fields set so far. Fields it has no setter for
     * (unlocked, stars, prize, cloud flag and nextLevel) start at false, 0 or null.
     */
    public static class Builder {
        private final LevelInfo info = new LevelInfo();

        public Builder setName(String name) {
            info.name = name;
            return this;
        }

        public Builder setFile(String file) {
            info.file = file;
            return this;
        }

        public String getFile() {
            return info.file;
        }

        public Builder setCategory(String category) {
            info.category = category;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            info.imageUrl = imageUrl;
            return this;
        }

        public Builder setPercentage(int percentage) {
            info.percentage = percentage;
            return this;
        }

        public Builder setTotalWords(int totalWords) {
            info.totalWords = totalWords;
            return this;
        }

        public Builder setSolvedWords(int solvedWords) {
            info.solvedWords = solvedWords;
            return this;
        }

        /**
         * Returns a copy rather than the builder's own instance, so later setter calls on the
         * builder never change a LevelInfo already built.
         */
        public LevelInfo build() {
            return info.copy();
        }
    }
}
