/*
 * Declares the extra injection methods exposed by the Builder's build result, since build returns
 * this type. A caller holding only an AppInjector reference cannot reach the main, category list
 * and daily reward methods.
 */
package app.di;

import app.reward.DailyRewardDialog;

import com.belmelor.android.crossword.main.CategoryListActivity;
import com.belmelor.android.crossword.main.MainActivity;

/**
 * Adds five injection targets on top of AppInjector; AppComponentImpl implements both.
 */
public interface ExtendedInjector extends AppInjector {
    void injectDailyRewardDialog(DailyRewardDialog dialog);

    void injectMainActivity(MainActivity activity);

    void injectCategoryListActivity(CategoryListActivity activity);

    void injectOlderMainActivity(com.elvevex.games.crosswords.spanish.MainActivity activity);

    void injectOlderCategoryListActivity(com.elvevex.games.crosswords.spanish.CategoryListActivity activity);

}
