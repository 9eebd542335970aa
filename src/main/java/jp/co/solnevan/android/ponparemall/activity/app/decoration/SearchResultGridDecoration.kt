package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

/**
 * 検索結果グリッド表示のItemDecoration
 *
 * Rows that take the whole width (the header and the bottom row) get no offsets. Items split the
 * space by column like FavoriteItemDecoration, so both outer edges get mSpace and every inner gap
 * totals mSpace; each item also gets mSpace below it.
 *
 * @param spaced アイテム同士のマージン（縦横）
 * @param spanCount 一行に入るアイテムの数
 */
class SearchResultGridDecoration(
        spaced: Int,
        spanCount: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        fun createItemDecoration(context: Context, spanCount: Int): SearchResultGridDecoration {
            val space = context.resources.getDimensionPixelSize(R.dimen.basic_margin)
            return SearchResultGridDecoration(space, spanCount)
        }
    }

    private val mSpace = spaced

    private val mSpan = spanCount

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The column comes from the grid's own layout params, so it stays right after the
        // full-width header.
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        if (params.spanSize >= mSpan) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val column = params.spanIndex
        outRect.left = mSpace - column * mSpace / mSpan
        outRect.right = (column + 1) * mSpace / mSpan
        outRect.top = 0
        outRect.bottom = mSpace
    }
}
