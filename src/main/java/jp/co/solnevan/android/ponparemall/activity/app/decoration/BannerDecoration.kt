package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

/**
 * 横並びバナーリストのItemDecoration
 *
 * Every banner gets space on its right and the first also on its left, so both ends and every gap
 * between neighbours are one space wide.
 */
class BannerDecoration(
        spaced: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        fun createItemDecoration(context: Context): BannerDecoration {
            val space = context.resources.getDimensionPixelSize(R.dimen.basic_margin)
            return BannerDecoration(space)
        }
    }

    private val space = spaced

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        // Views without an adapter position, e.g. while being removed, keep their offsets.
        if (position == RecyclerView.NO_POSITION) return

        outRect.left = if (position == 0) space else 0
        outRect.right = space
        outRect.top = 0
        outRect.bottom = 0
    }
}
