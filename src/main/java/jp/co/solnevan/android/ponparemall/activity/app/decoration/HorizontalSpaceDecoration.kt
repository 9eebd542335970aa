/*
 * Adds a fixed space to the left of every item in a horizontal list, and to the right of the last
 * item only. The factory reads that size from a dimension resource and defaults to basic_margin.
 */
package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

class HorizontalSpaceDecoration(
    private val space: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        fun createItemDecoration(context: Context, @DimenRes spaceSizeId: Int = R.dimen.basic_margin): HorizontalSpaceDecoration {
            val space = context.resources.getDimensionPixelSize(spaceSizeId)
            return HorizontalSpaceDecoration(space)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter this is null, so no item gets right space.
        val lastPosition = parent.adapter?.run { itemCount - 1 }

        outRect.left = space
        // Example with 3 items and space 8: each item has left 8, and only index 2 also has right
        // 8.
        outRect.right = if (lastPosition != null && position == lastPosition) space else 0
        outRect.top = 0
        outRect.bottom = 0
    }
}
