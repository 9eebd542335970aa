package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * 右端に「>」の矢印を表示するテキストビュー
 *
 * The arrow is a thin chevron, like an iOS disclosure indicator, drawn as the end compound drawable
 * in the current text colour. It is sized from the text size, so it follows setTextSize.
 */
class IosLikeArrowTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        val arrow = ArrowDrawable()
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrow, null)
        compoundDrawablePadding = (textSize / 2).toInt()
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        // Re-set so the arrow's bounds follow the new intrinsic size.
        compoundDrawablesRelative[2]?.let {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, it, null)
        }
    }

    /**
     * The chevron: about half the text height wide and two thirds of it tall.
     */
    private inner class ArrowDrawable : Drawable() {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        private val path = Path()

        private var drawAlpha = 255

        override fun draw(canvas: Canvas) {
            val b = bounds
            val stroke = maxOf(1f, textSize / 10)
            paint.strokeWidth = stroke
            paint.color = currentTextColor
            paint.alpha = paint.alpha * drawAlpha / 255
            val half = stroke / 2
            path.reset()
            path.moveTo(b.left + half, b.top + half)
            path.lineTo(b.right - half, b.exactCenterY())
            path.lineTo(b.left + half, b.bottom - half)
            canvas.drawPath(path, paint)
        }

        override fun getIntrinsicWidth(): Int = (textSize * 0.4f).toInt()

        override fun getIntrinsicHeight(): Int = (textSize * 0.7f).toInt()

        override fun setAlpha(alpha: Int) {
            drawAlpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
