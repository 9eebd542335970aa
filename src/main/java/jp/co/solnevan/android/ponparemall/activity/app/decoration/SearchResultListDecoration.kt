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

/**
 * 検索結果リスト表示のItemDecoration
 *
 * Draws a divider at the bottom of every item row. Adapter position 0 is the header row and gets
 * none. No offsets are added; the divider covers the row's last pixels.
 */
class SearchResultListDecoration(
        private val divider: Drawable
) : RecyclerView.ItemDecoration() {

    companion object {
        fun createItemDecoration(context: Context): SearchResultListDecoration {
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
            // getDrawable returns null when the theme defines no listDivider, and the cast then
            // throws.
            val divider = attrs.getDrawable(0) as Drawable
            attrs.recycle()
            DrawableCompat.setTint(divider, ContextCompat.getColor(context, R.color.border_gray))
            DrawableCompat.setTintMode(divider, PorterDuff.Mode.SRC_OVER)
            return SearchResultListDecoration(divider)
        }

        /** ヘッダーのアダプター位置 */
        private const val HEADER_POSITION = 0
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position == HEADER_POSITION) continue

            val params = child.layoutParams as RecyclerView.LayoutParams
            val bottom = child.bottom + params.bottomMargin
            val top = bottom - divider.intrinsicHeight
            divider.bounds = Rect(left, top, right, bottom)
            divider.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    }
}
