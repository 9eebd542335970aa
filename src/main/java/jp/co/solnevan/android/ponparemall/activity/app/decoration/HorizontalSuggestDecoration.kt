/*
 * Works out each suggestion's left and right offsets from its adapter position and the current
 * item count, with the space taken from basic_margin by the factory.
 */
package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

/**
 * 検索結果ヘッダーの横並びサジェストのItemDecoration
 *
 * The list starts and ends with the outer space; neighbouring suggestions are half of it apart.
 */
class HorizontalSuggestDecoration(
        spaced: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        fun createItemDecoration(context: Context): HorizontalSuggestDecoration {
            val space = context.resources.getDimensionPixelSize(R.dimen.basic_margin)
            return HorizontalSuggestDecoration(space)
        }
    }

    private val space = spaced

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        if (position == RecyclerView.NO_POSITION) return

        // With no adapter, lastPosition is null and no item gets a right offset.
        val lastPosition = parent.adapter?.run { itemCount - 1 }

        // With space 16, the first item gets 16 on its left and later items 8; an odd space such
        // as 15 rounds down to 7.
        outRect.left = if (position == 0) space else space / 2
        outRect.right = if (lastPosition != null && position == lastPosition) space else 0
        outRect.top = 0
        outRect.bottom = 0
    }
}
