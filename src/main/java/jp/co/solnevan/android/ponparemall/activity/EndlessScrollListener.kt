/*
 * Scroll listener that calls onLoadMore with increasing page numbers as the list nears its end. On
 * each scroll it reads the item count and first visible position, clears the loading flag once the
 * item count grows past previousTotal, and requests the next page when the remaining items fall
 * within visibleThreshold. It then sets loading again until new items arrive.
 */
package jp.co.solnevan.android.ponparemall.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 末尾付近までスクロールした時に次のページを読み込むリスナー.
 */
abstract class EndlessScrollListener
protected constructor(private val layoutManager: RecyclerView.LayoutManager, private val visibleThreshold: Int) : RecyclerView.OnScrollListener() {

    private var previousTotal = 0
    // Starts true so that nothing loads until the first page's items are counted.
    private var loading = true
    private var firstVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    // Page 1 is treated as already loaded, so the first onLoadMore call receives 2.
    private var currentPage = 1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = recyclerView.childCount
        // For other layout managers both counts stay 0, loading is never cleared, and onLoadMore
        // is never called.
        when (layoutManager) {
            is LinearLayoutManager -> {
                totalItemCount = layoutManager.itemCount
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            }
            else -> {
            }
        }
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }
        // With 40 items, 10 children and a threshold of 5, 40 − 10 = 30 ≤ first + 5 holds once the
        // first visible position reaches 25.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            onLoadMore(++currentPage)
            // If the requested page adds no items, loading stays true and no further pages are
            // requested.
            loading = true
        }
    }

    /**
     * 次のページをロードする.
     * @param currentPage ロードするページ
     */
    abstract fun onLoadMore(currentPage: Int)
}
