/*
 * Forces a square measurement: the width spec is passed as both measure specs, and the final size
 * is set to the width spec's size in both directions.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

/**
 * 幅を基準にして取得
 *
 * Imageを正方形としてロードする
 */
class SquareWebImageView : AppCompatImageView {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 親の幅を基準に正方形として生成．
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        // The spec size is used, not the measured image width; a width spec of 300 px yields a 300
        // by 300 view.
        val size = View.MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, size)
    }
}
