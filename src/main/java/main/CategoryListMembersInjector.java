/*
 * Static setter that assigns an AdManager to CategoryListActivity's adHelper field from outside
 * the activity.
 */
package main;

import ads.AdManager;
import com.belmelor.android.crossword.main.CategoryListActivity;

/**
 * Sets the injected fields of CategoryListActivity.
 */
public final class CategoryListMembersInjector {

    private CategoryListMembersInjector() {
    }

    public static void setAdManager(CategoryListActivity instance, AdManager value) {
        instance.adHelper = value;
    }
}
