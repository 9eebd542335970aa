package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 子Viewを横に並べ、幅に収まらなくなったら次の行に折り返すレイアウト
 *
 * Each child's LayoutParams carries its spacing: horizontalSpacing is left free after the child
 * in its row, and verticalSpacing above it. A row is as tall as its tallest child plus that
 * child's spacing. A child wider than the layout gets a row of its own.
 */
class FlowLayout : ViewGroup {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * @param horizontalSpacing 右隣の子との間隔(px)
     * @param verticalSpacing 上の行との間隔(px)
     */
    class LayoutParams(
        val horizontalSpacing: Int,
        val verticalSpacing: Int
    ) : ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // Without a width limit everything goes on one row.
        val maxRight = if (widthMode == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            MeasureSpec.getSize(widthMeasureSpec) - paddingRight
        }

        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        var widest = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue

            val lp = child.layoutParams as LayoutParams
            child.measure(
                getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, lp.width),
                getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, lp.height)
            )

            if (x > paddingLeft && x + child.measuredWidth > maxRight) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            widest = maxOf(widest, x + child.measuredWidth)
            x += child.measuredWidth + lp.horizontalSpacing
            rowHeight = maxOf(rowHeight, lp.verticalSpacing + child.measuredHeight)
        }

        val width = resolveSize(widest + paddingRight, widthMeasureSpec)
        val height = resolveSize(y + rowHeight + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Rows break at the same points as in onMeasure.
        val maxRight = r - l - paddingRight

        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue

            val lp = child.layoutParams as LayoutParams
            if (x > paddingLeft && x + child.measuredWidth > maxRight) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            val top = y + lp.verticalSpacing
            child.layout(x, top, x + child.measuredWidth, top + child.measuredHeight)
            x += child.measuredWidth + lp.horizontalSpacing
            rowHeight = maxOf(rowHeight, lp.verticalSpacing + child.measuredHeight)
        }
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = LayoutParams(0, 0)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(0, 0)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams = LayoutParams(0, 0)
}
