/*
 * Gives grid cells side gutters that share basic_margin across the columns, and the full margin
 * above and below every cell.
 */
package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

class FavoriteItemDecoration(
        spaced: Int,
        spanCount: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        fun createItemDecoration(context: Context, spanCount: Int): FavoriteItemDecoration {
            val space = context.resources.getDimensionPixelSize(R.dimen.basic_margin)
            return FavoriteItemDecoration(space, spanCount)
        }
    }

    private val mSpace = spaced

    private val mSpan = spanCount

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Example with mSpace 12 and mSpan 2: column 0 gets left 12 and right 6, column 1 gets
        // left 6 and right 12, so the inner gap (6+6) equals the outer edges.
        val column = position % mSpan
        outRect.left = mSpace - column * mSpace / mSpan
        outRect.right = (column + 1) * mSpace / mSpan
        // Top and bottom are both mSpace, so rows are 2 × mSpace apart.
        outRect.top = mSpace
        outRect.bottom = mSpace
    }
}
