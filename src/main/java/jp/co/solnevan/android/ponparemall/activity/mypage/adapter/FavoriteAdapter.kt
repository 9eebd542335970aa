/*
 * Supplies a two-page tab pager. Position 0 gets the favorite-item fragment and every other
 * position gets the favorite-shop fragment. Both fragments are built once, when the adapter is
 * created, each with its listener. Page titles come from two string resources, chosen by the same
 * position rule.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.fragment.FavoriteItemFragment
import jp.co.solnevan.android.ponparemall.activity.app.fragment.FavoriteShopFragment

/**
 * Favoriteタブレイアウトのアダプタ
 *
 * @param context アクティビティコンテキスト
 */
class FavoriteAdapter(
    val context: Context,
    fm: FragmentManager,
    itemListener: FavoriteItemFragment.FavoriteItemFragmentListener,
    shopListener: FavoriteShopFragment.FavoriteShopFragmentListener
) : FragmentPagerAdapter(fm) {

    companion object {
        /**
         * This is the page count. Because of it, getItem and getPageTitle only ever see positions
         * 0 and 1.
         */
        private const val MAX_VALUE = 2
    }

    // タブページそれぞれのフラグメント
    private var favoriteItemFragment: FavoriteItemFragment =
        FavoriteItemFragment.newInstance(itemListener)
    private var favoriteShopFragment: FavoriteShopFragment =
        FavoriteShopFragment.newInstance(shopListener)

    init {
        // Lists the system restored are handed back by the pager instead of the ones made here,
        // so they get the listeners too.
        fm.fragments.filterIsInstance<FavoriteItemFragment>().forEach { it.listener = itemListener }
        fm.fragments.filterIsInstance<FavoriteShopFragment>().forEach { it.listener = shopListener }
    }

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> favoriteItemFragment
        else -> favoriteShopFragment
    }

    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> context.resources.getString(R.string.label_favorite_left)
        else -> context.resources.getString(R.string.label_favorite_right)
    }

    // タブページ数を返す
    override fun getCount(): Int = MAX_VALUE

    /**
     * Returning POSITION_NONE for every page makes the pager treat each page as gone on
     * notifyDataSetChanged. It then sets all pages up again instead of keeping them as they stand.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
