/*
 * Spaces a horizontal list with two widths: an outside margin before the first item and after the
 * last one, and an inside margin before every other item. The three factory overloads turn
 * dimension resources into pixels, and either size defaults to basic_and_half_margin. The
 * constructor is private, so the factories are the way to build an instance, and @JvmStatic lets
 * Java call them as static methods.
 */
package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

import kotlin.jvm.JvmStatic

/**
 * アイテムの左右マージンをつくる物
 *
 * 最初のアイテムの左と最後のアイテムの右には`外側のマージン`、それ以外のアイテムの左には`内側のマージン`が適用される
 */
class HorizontalRecyclerViewDecoration private constructor(
    private val insideSpace: Int,
    private val outsideSpace: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        @JvmStatic
        fun createItemDecoration(context: Context): HorizontalRecyclerViewDecoration {
            return createItemDecoration(context, R.dimen.basic_and_half_margin, R.dimen.basic_and_half_margin)
        }

        @JvmStatic
        fun createItemDecoration(context: Context, @DimenRes insideSpaceId: Int): HorizontalRecyclerViewDecoration {
            return createItemDecoration(context, insideSpaceId, R.dimen.basic_and_half_margin)
        }

        @JvmStatic
        fun createItemDecoration(
            context: Context,
            @DimenRes insideSpaceId: Int,
            @DimenRes outsideSpaceId: Int
        ): HorizontalRecyclerViewDecoration {
            val insideSpace = context.resources.getDimensionPixelSize(insideSpaceId)
            val outsideSpace = context.resources.getDimensionPixelSize(outsideSpaceId)
            return HorizontalRecyclerViewDecoration(insideSpace, outsideSpace)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        // A view being removed or not yet bound reports NO_POSITION; returning early leaves its
        // offsets untouched.
        if (position == RecyclerView.NO_POSITION) return

        // With no adapter this is null, so no item gets a right margin.
        val lastPosition = parent.adapter?.run { itemCount - 1 }

        // Example with 3 items, inside 8 and outside 16: item 0 has left 16, items 1 and 2 have
        // left 8, and item 2 also has right 16. A single item gets 16 on both sides.
        outRect.left = if (position == 0) outsideSpace else insideSpace
        outRect.right = if (lastPosition != null && position == lastPosition) outsideSpace else 0
        outRect.top = 0
        outRect.bottom = 0
    }
}
