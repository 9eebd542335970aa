/*
 * Runs a two-tab pager whose tabs are the detail-search page and the history page. Each page's
 * fragment is created once, when the adapter is built. The Page enum sets the tab order by
 * ordinal, sets the page count and holds each tab's title resource. getItem and getPageTitle both
 * map a position to a page through Page.from. Because getItemPosition answers POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild its pages.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.search.fragment.SearchDetailFragment
import jp.co.solnevan.android.ponparemall.activity.search.fragment.SearchHistoryFragment

/**
 * 検索画面 Adapter
 */

class SearchAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    /** 2ページ分のフラグメントオブジェクト */
    private val detailFragment: SearchDetailFragment = SearchDetailFragment.newInstance()
    /**
     * Both fragments are built eagerly here, and every getItem call hands back these same two
     * instances; the history fragment is given the context when it is created.
     */
    private val historyFragment: SearchHistoryFragment = SearchHistoryFragment.newInstance(context)

    /**
     * The count follows the enum, so adding a Page constant adds a tab.
     */
    override fun getCount(): Int = Page.values().size

    override fun getItem(position: Int): Fragment {
        // Only position 0 (Detail) returns the detail fragment; any other position falls through
        // to history, e.g. 1 maps to History and 5 maps to null, and both return historyFragment.
        when (Page.from(position)) {
            Page.Detail -> return detailFragment
            else -> {}
        }
        return historyFragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A position that matches no page gives a null title instead of throwing.
        return Page.from(position)?.getLabel(context)
    }

    // 常に POSITION_NONE を返し、notifyDataSetChanged 時にページを再生成させる
    override fun getItemPosition(any: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /** 検索ページ */
    enum class Page(val messageId: Int) {
        Detail(R.string.label_search_detail_tab),
        History(R.string.label_search_history_tab);

        /** @return ページタイトル */
        fun getLabel(context: Context): String {
            return context.getString(this.messageId)
        }

        companion object {
            /**
             * @param position ページ番号
             * @return　ページ番号に対応するページ
             */
            fun from(position: Int?): Page? {
                // Searches by ordinal, so the order the constants are declared in is the tab
                // order; a null or out-of-range position matches nothing and returns null.
                for (page in values()) {
                    if (page.ordinal == position) {
                        return page
                    }
                }
                return null
            }
        }
    }
}
