/*
 * Supplies the category tabs of a view pager. Each page is a new level-list fragment built from
 * the category at that index, and each tab title is that category's name.
 */
package adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belmelor.android.crossword.db.DbCategory
import com.belmelor.android.crossword.fragments.SelectLevelFragment

/**
 * One SelectLevelFragment page per category, given through the fragment's "key_type" and
 * "key_have_lock" arguments.
 */
class CategoryPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The owner fills this list. After changing it, the owner has to notify the adapter, since the
     * count, pages and titles are read straight from it.
     */
    val categories = mutableListOf<DbCategory>()

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Fragment {
        // The category's data reaches the fragment only through its arguments bundle, which the
        // framework keeps when it recreates the fragment.
        val category = categories[position]
        return SelectLevelFragment().apply {
            arguments = Bundle().apply {
                putString("key_type", category.id)
                putBoolean("key_have_lock", category.haveLock)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence = categories[position].name
}
