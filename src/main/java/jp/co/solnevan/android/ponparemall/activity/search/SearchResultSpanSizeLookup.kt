/*
 * Gives header positions the full row width in the search result grid and every other position one
 * span. When gridAdapter is null the comparison with false fails, so each position spans the whole
 * row.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import androidx.recyclerview.widget.GridLayoutManager

import jp.co.solnevan.android.ponparemall.activity.item.adapter.ItemGridCursorAdapter

class SearchResultSpanSizeLookup(private val manager: GridLayoutManager, private val activity: SearchResultActivity) :
    GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return if (activity.gridAdapter?.isHeader(position) == false) {
            1
        } else {
            manager.spanCount
        }
    }
}
