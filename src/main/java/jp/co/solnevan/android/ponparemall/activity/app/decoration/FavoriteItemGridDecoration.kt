/*
 * Spaces a favorite-item grid with a 6dp gap. Side gutters are shared across the columns, and
 * vertical space is halved between rows so that inner gaps match the outer edges.
 */
package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import calvizo.core.util.DisplayUtil

/**
 * お気に入り商品一覧用のGridLayoutのItemDecoration
 * @param spaced アイテム同士のマージン（縦横）
 * @param spanCount 一行に入るアイテムの数
 */
class FavoriteItemGridDecoration(
        spaced: Int,
        spanCount: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        fun createItemDecoration(context: Context, spanCount: Int): FavoriteItemGridDecoration {
            val space = DisplayUtil.dipToPx(context, 6)
            return FavoriteItemGridDecoration(space, spanCount)
        }
    }

    private val mSpace = spaced

    private val mSpan = spanCount

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % mSpan
        // Example with mSpace 6 and mSpan 3: columns get left/right 6/2, 4/4 and 2/6, so every
        // inner gap and both outer edges are 6.
        outRect.left = mSpace - column * mSpace / mSpan
        outRect.right = (column + 1) * mSpace / mSpan
        // Only the first row gets the full top space; the other rows get half, and two halves meet
        // to make mSpace.
        outRect.top = if (position / mSpan == 0) mSpace else mSpace / 2
        // The last row is found from state.itemCount: with 7 items and 3 columns, (7-1)/3 = 2, so
        // position 6 is in that row and gets the full bottom space.
        outRect.bottom = if (position / mSpan == (state.itemCount - 1) / mSpan) mSpace else mSpace / 2
    }
}
