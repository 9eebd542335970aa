/*
 * Reacts to scrolling of the search result list in two ways: it fades the result-count panel in
 * while the list moves and out after it stops, and it starts the next page load as the end nears.
 * Each scroll-state change cancels the running animator and puts a new one in
 * activity.searchCountAnimator, starting from activity.alphaRangeRate, which the four count
 * listeners keep equal to the panel's alpha. onScrolled rewrites the count text from the last
 * visible position and calls activity.loadSearchList when close enough to the end.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.animation.ValueAnimator
import android.widget.TextView

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.ds.provider.ItemSearchProvider
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator

class SearchResultRecyclerScrollListener(val activity: SearchResultActivity) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Cancelling first leaves only one animator acting on the panel, and alphaRangeRate then
        // holds the alpha it reached, which the replacement uses as its start value.
        activity.searchCountAnimator?.cancel()
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                activity.isScrolling = false
                // Fade-out runs from the current alpha to 0 after the configured start delay, so
                // the count stays readable for a moment after the list stops; from alpha 1 it
                // fades to 0 and the panel then becomes GONE.
                activity.searchCountAnimator = ValueAnimator.ofFloat(activity.alphaRangeRate, 0f).apply {
                    duration = activity.resources.getInteger(R.integer.search_result_count_panel_duration).toLong()
                    startDelay =
                        activity.resources.getInteger(R.integer.search_result_count_panel_start_delay).toLong()
                    interpolator = FastOutSlowInInterpolator()
                    addUpdateListener(SearchResultCountFadeOutUpdateListener(this@SearchResultRecyclerScrollListener))
                    addListener(SearchResultCountFadeOutAnimatorListener(this@SearchResultRecyclerScrollListener))
                }
            }

            RecyclerView.SCROLL_STATE_DRAGGING,
            RecyclerView.SCROLL_STATE_SETTLING -> {
                activity.isScrolling = true
                // Dragging and settling both fade toward 1 with no delay; if a fade-out was
                // cancelled at alpha 0.4, this animator runs from 0.4 to 1.
                activity.searchCountAnimator = ValueAnimator.ofFloat(activity.alphaRangeRate, 1f).apply {
                    duration = activity.resources.getInteger(R.integer.search_result_count_panel_duration).toLong()
                    interpolator = FastOutSlowInInterpolator()
                    addUpdateListener(SearchResultCountFadeInUpdateListener(this@SearchResultRecyclerScrollListener))
                    addListener(SearchResultCountFadeInAnimatorListener(this@SearchResultRecyclerScrollListener))
                }
            }
        }
        // Placed after the when so both branches share one start; the ?. call skips it when the
        // field is null.
        activity.searchCountAnimator?.start()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val listView: RecyclerView = activity.findViewById(R.id.search_result_list)
        // Both branches yield a LinearLayoutManager, since GridLayoutManager extends it; the check
        // only picks which cast is written, and any other manager type throws ClassCastException.
        val layoutManager: LinearLayoutManager = if (listView.layoutManager is LinearLayoutManager) {
            activity
                .findViewById<RecyclerView>(R.id.search_result_list)
                .layoutManager as LinearLayoutManager

        } else {
            activity
                .findViewById<RecyclerView>(R.id.search_result_list)
                .layoutManager as GridLayoutManager
        }
        // The adapter position itself is put into the label, not position + 1; position 19 with
        // searchCount 500 and adCount 5 passes 19 and 505, each formatted with separators.
        var lastItemIndex = layoutManager.findLastVisibleItemPosition()
        if (RecyclerView.NO_POSITION != lastItemIndex) {
            val countView: TextView = activity.findViewById(R.id.result_count)
            countView.text =
                activity.resources.getString(
                    R.string.label_itemlist_result_count,
                    lastItemIndex.toStringWithSeparator(),
                    (activity.searchCount + activity.adCount).toStringWithSeparator()
                )
        } else {
            // With nothing visible, 0 is used so the load-more check below still has a number to
            // compare.
            lastItemIndex = 0
        }

        val totalItemCount = layoutManager.itemCount

        // With 100 items, positions 70 and above qualify. isScrolling stops loads from onScrolled
        // calls made while the list is idle, such as after a layout pass. currentPage <= maxPage
        // stops loads after the last page.
        if (lastItemIndex >= totalItemCount - NUM_OF_LOAD_MORE_ITEM
            && activity.isScrolling
            && activity.currentPage <= activity.maxPage
        ) {
            LogUtil.d(
                "onScroll:" + lastItemIndex + " totalItemCount:" + totalItemCount + " currentPage:" +
                        activity.currentPage + " maxPage:" + activity.maxPage
            )
            // Can be called on several onScrolled events in a row while the list keeps moving near
            // the end.
            activity.loadSearchList()
        }
    }

    // 現在表示している商品インデックスを取得する
    private fun getCurrentIndex(lastItemIndex: Int): Int {
        var itemIndex = 0
        // Finds the ItemSearchProvider row whose OBJECT_ID is SearchResultActivity.objectId and
        // whose _id is the given position, and returns its INDEX_NO, or 0 when no row matches or
        // the cursor is null.
        val cur = activity.contentResolver.query(
            ItemSearchProvider.CONTENT_URI,
            null,
            "OBJECT_ID = " + SearchResultActivity.objectId + " AND _id = " + lastItemIndex,
            null,
            null
        )
        // Only the first matching row is read, and its long INDEX_NO is narrowed to Int.
        if (cur?.moveToFirst() == true) {
            val colInx = cur.getColumnIndex("INDEX_NO")
            itemIndex = cur.getLong(colInx).toInt()
        }
        cur?.close()
        return itemIndex
    }

    companion object {
        // 残りこの件数まで表示したら次ページを読み込む
        private const val NUM_OF_LOAD_MORE_ITEM = 30
    }

}
