/*
 * Scroll view that, on every size change, packs the new and old sizes with the current scroll
 * range and offset into a ScrollInfo. It then passes that ScrollInfo to the optional listener.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * リサイズ検知が可能なScrollView
 */
class CustomScrollView: ScrollView {
    /**
     * Each pair holds the horizontal value first and the vertical value second, so the size pairs
     * are width then height.
     */
    data class ScrollInfo(
        var size: Pair<Int, Int>,
        var oldSize: Pair<Int, Int>,
        var scrollRange: Pair<Int, Int>,
        var scrollOffset: Pair<Int, Int>,
    )

    var resizeDetectionListener: ((info: ScrollInfo) -> Unit)? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @SuppressLint("DrawAllocation")
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Range and offset are read after the superclass handles the resize; on the first layout
        // the old size is (0, 0).
        ScrollInfo(
            Pair(w, h),
            Pair(oldw, oldh),
            Pair(computeHorizontalScrollRange(), computeVerticalScrollRange()),
            Pair(computeHorizontalScrollOffset(), computeVerticalScrollOffset()),
        ).also { scrollInfo ->
            resizeDetectionListener?.let { it(scrollInfo) }
        }
    }
}
