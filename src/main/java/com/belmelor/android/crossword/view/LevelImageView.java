/*
 * An image view that loads a level's image url through Glide, shows a placeholder until the load
 * finishes, and clears itself for a null level.
 */
package com.belmelor.android.crossword.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belmelor.android.crossword.core.LevelInfo;
import com.bumptech.glide.Glide;
import com.elvevex.games.crosswords.spanish.R;

/**
 * Shows a level's icon (its image url, an asset of icons_<category>).
 */
public class LevelImageView extends AppCompatImageView {

    public LevelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(LevelInfo level) {
        if (level == null) {
            clear();
            return;
        }
        // A level without art (a generated one) shows the plain placeholder.
        Glide.with(this).load(level.getImageUrl()).placeholder(R.drawable.level_placeholder).into(this);
    }

    public void clear() {
        // Cancels any pending Glide load for this view before the drawable is removed, so a late
        // result cannot fill it again.
        Glide.with(this).clear(this);
        setImageDrawable(null);
    }
}
