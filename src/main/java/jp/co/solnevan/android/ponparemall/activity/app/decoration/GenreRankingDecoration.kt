/*
 * Adds basic_margin to the left of every item in a horizontal list, and to the right of the last
 * item only, so the gaps and both ends are each one margin wide.
 */
package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

class GenreRankingDecoration(
        spaced: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        fun createItemDecoration(context: Context): GenreRankingDecoration {
            val space = context.resources.getDimensionPixelSize(R.dimen.basic_margin)
            return GenreRankingDecoration(space)
        }
    }

    private val space = spaced

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter this stays null, and no item gets a right margin.
        val lastPosition = parent.adapter?.run { itemCount - 1 }

        outRect.left = space
        outRect.right = if (lastPosition != null && position == lastPosition) space else 0
        outRect.top = 0
        outRect.bottom = 0
    }
}
