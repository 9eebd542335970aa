/*
 * Draws a horizontal line under each visible RecyclerView row, inset by margin on both sides and
 * tinted with a border color. The theme's list divider drawable is loaded once at construction and
 * reused for every row on each draw pass.
 */
package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R

class VerticalListDividerDecoration @JvmOverloads constructor(context: Context,
                                    private val margin: Int = 0,
                                    private val isDirty : Boolean = false) : RecyclerView.ItemDecoration() {

    private var divider: Drawable

    init {
        // Reads android:listDivider from the context's theme; if the theme sets none, getDrawable
        // returns null and the cast throws.
        val array = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = array.getDrawable(0) as Drawable        // get divider resource

        // The tint color is composited over the drawable's own pixels using SRC_OVER.
        DrawableCompat.setTint(divider, ContextCompat.getColor(context, R.color.border_gray))
        DrawableCompat.setTintMode(divider, PorterDuff.Mode.SRC_OVER)

        // The typed array must be recycled once the drawable has been taken from it.
        array.recycle()
    }

    /**
     * onDrawOver runs after the children are drawn, so the lines sit above item backgrounds.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        drawVertical(c, parent)
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        var top: Int
        var bottom: Int

        val left = margin
        val right = parent.width - margin

        // when dirty, the last child gets no divider below it
        val listCount =
            if (isDirty) {
                parent.childCount - 1
            } else {
                parent.childCount
            }

        (0 until listCount).forEach { i ->
            val child = parent.getChildAt(i)
            val param = child.layoutParams as RecyclerView.LayoutParams

            // modify top and bottom if you need to use custom divider
            if (isDirty) {
                // Dirty mode places the line just below the child's bottom margin, so it covers
                // the top pixels of whatever follows.
                top = child.bottom + param.bottomMargin
                bottom = top + divider.intrinsicHeight
            } else {
                // Otherwise the line fills the last intrinsicHeight pixels above the margin edge;
                // e.g. bottom 200 and height 2 give top 198.
                bottom = child.bottom + param.bottomMargin
                top = bottom - divider.intrinsicHeight
            }

            // draw divider
            divider.bounds = Rect(left, top, right, bottom)
            divider.draw(c)
        }
    }

    /**
     * Reserves no space, so dividers are drawn over item content rather than in a gap between
     * rows.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    }
}
