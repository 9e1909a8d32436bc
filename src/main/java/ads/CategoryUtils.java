/*
 * Linear search of the default categories for a matching id, returning null when none matches.
 */
package ads;

import com.belmelor.android.crossword.db.DbCategory;

public abstract class CategoryUtils {
    public static DbCategory findCategory(String categoryId) {
        for (DbCategory category : LevelCategories.getDefaultCategories()) {
            if (category.id.equals(categoryId))
                return category;
        }
        return null;
    }

}
