/*
 * Handles taps on a search result item, with its position, and compare-info taps identified only
 * by janCode.
 */
package jp.co.solnevan.android.ponparemall.interfaces

import jp.co.solnevan.android.ponparemall.ds.entity.ItemSearch

interface SearchResultOnClickListener {
    fun onClick(item: ItemSearch, position: Int)

    fun onCompareInfoClick(janCode: String)
}
