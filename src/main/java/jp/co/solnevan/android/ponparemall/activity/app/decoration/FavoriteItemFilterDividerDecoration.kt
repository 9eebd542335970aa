/*
 * Draws a thin border_gray line under each content row of the favorite-item filter list and skips
 * section rows. createItemDecoration reads the theme's listDivider into the companion object and
 * then builds the instance. Because of that, it must run before anything is drawn, and each call
 * replaces the drawable shared by every instance. Offsets stay zero, so the line is painted over
 * the bottom of the row and no extra space is added.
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
import jp.co.solnevan.android.ponparemall.activity.app.adapter.FavoriteItemFilterAdapter

/** ヘッダーのアイテムタイプ */
private const val ITEM_TYPE_SECTION = 0
/** コンテンツのアイテムタイプ */
private const val ITEM_TYPE_CONTENT = 1

class FavoriteItemFilterDividerDecoration(
        context: Context
) : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * Shared by all instances; drawing before createItemDecoration has set it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mDivider: Drawable
        fun createItemDecoration(context: Context): FavoriteItemFilterDividerDecoration {
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
            // The cast throws if the theme supplies no listDivider drawable.
            mDivider = attrs.getDrawable(0) as Drawable
            DrawableCompat.setTint(mDivider, ContextCompat.getColor(context, R.color.border_gray))
            // SRC_OVER paints the tint colour over the drawable's own pixels.
            DrawableCompat.setTintMode(mDivider, PorterDuff.Mode.SRC_OVER)
            // Recycled only after the drawable has been read from the TypedArray.
            attrs.recycle()
            return FavoriteItemFilterDividerDecoration(context)
        }

    }

    var mContext: Context = context

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        drawVertical(c, parent)
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView?) {
        parent?.apply {
            val left = 0
            val right = width
            val childCount = parent.childCount
            // The list must use a FavoriteItemFilterAdapter; any other adapter makes this cast
            // throw.
            val adapter = parent.adapter as FavoriteItemFilterAdapter
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Example: a child bottom of 200, a bottomMargin of 0 and a divider height of 1
                // give a line from 199 to 200, inside the row's last pixel.
                val top = child.bottom + params.bottomMargin - mDivider.intrinsicHeight
                val bottom = child.bottom + params.bottomMargin
                val viewType = adapter.getItemViewType(parent.getChildAdapterPosition(child))
                // These constants must match the view types that FavoriteItemFilterAdapter
                // returns, or the wrong rows get lines.
                if (viewType == ITEM_TYPE_CONTENT) {
                    mDivider.setBounds(Rect(left, top, right, bottom))
                    mDivider.draw(c)
                }
            }
        }
    }


    /**
     * Left empty so no space is reserved for the line.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    }

}
