package jp.co.solnevan.android.ponparemall.activity.app.decoration

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * セクションヘッダーを上端に固定表示するItemDecoration
 *
 * The header of the section the top row belongs to is drawn over the top of the list. When the
 * next section's header row reaches it, the drawn header is pushed up by that row. Touches that
 * start on the drawn header are taken, so they do not reach the row underneath.
 *
 * @param recyclerView 対象のリスト
 * @param listener セクション情報を返すもの (通常はアダプター)
 */
class SectionStickyDecoration(
        recyclerView: RecyclerView,
        private val listener: StickyHeaderInterface
) : RecyclerView.ItemDecoration() {

    /**
     * セクション情報の提供元
     */
    interface StickyHeaderInterface {
        /** itemPosition が属するセクションのヘッダー位置 */
        fun getHeaderPositionForItem(itemPosition: Int): Int

        /** ヘッダーのレイアウトID */
        @LayoutRes
        fun getHeaderLayout(headerPosition: Int): Int

        /** ヘッダーViewにデータを設定する */
        fun bindHeaderData(header: View, headerPosition: Int)

        /** itemPosition がヘッダー行か */
        fun isHeader(itemPosition: Int): Boolean
    }

    /** The header view is inflated once per layout and reused on every draw. */
    private var headerView: View? = null
    private var headerLayoutId: Int = 0

    /** Bottom of the header as last drawn; 0 while none is drawn. */
    private var stickyHeaderBottom: Int = 0

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return e.action == MotionEvent.ACTION_DOWN && e.y <= stickyHeaderBottom
            }
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        stickyHeaderBottom = 0
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerPosition = listener.getHeaderPositionForItem(topChildPosition)
        val header = getHeaderView(headerPosition, parent)
        fixLayoutSize(parent, header)

        // The row under the header's bottom edge decides whether the header is pushed up.
        val childInContact = getChildInContact(parent, header.bottom)
        val offset = if (childInContact != null && childInContact != topChild) {
            val contactPosition = parent.getChildAdapterPosition(childInContact)
            if (contactPosition != RecyclerView.NO_POSITION && listener.isHeader(contactPosition)) {
                childInContact.top - header.height
            } else {
                0
            }
        } else {
            0
        }

        c.save()
        c.translate(0f, offset.toFloat())
        header.draw(c)
        c.restore()
        stickyHeaderBottom = header.height + offset
    }

    private fun getHeaderView(headerPosition: Int, parent: RecyclerView): View {
        val layoutId = listener.getHeaderLayout(headerPosition)
        var header = headerView
        if (header == null || headerLayoutId != layoutId) {
            header = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            headerView = header
            headerLayoutId = layoutId
        }
        listener.bindHeaderData(header!!, headerPosition)
        return header
    }

    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.bottom > contactPoint && child.top <= contactPoint) {
                return child
            }
        }
        return null
    }

    /**
     * The header is never attached to the list, so it is measured and laid out here: full list
     * width less padding, and its own height.
     */
    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            view.layoutParams.width
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height
        )

        view.measure(childWidthSpec, childHeightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
