/*
 * Text view that, after each measure, lowers its pixel text size until the text fits the measured
 * width or reaches a minimum, then writes the result back as the view's text size.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * サイズが文字数に合わせて自動で変わるTextView
 *
 */
class AutoShrinkTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val mPaint: Paint = Paint()
    companion object {
        // Floor in pixels, because the size is read with getTextSize and written back with
        // COMPLEX_UNIT_PX.
        private const val MIN_TEXT_SIZE = 6.0f
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (measuredWidth.toFloat() > 0) {
            shrinkTextSize()
        }
    }

    private fun shrinkTextSize() {
        var textSize = getTextSize()
        val currentTextSize = textSize
        // Steps one pixel at a time: starting at 20px with text that first fits at 16px, the loop
        // ends at 16px.
        while (measuredWidth.toFloat() < getTextWidth(textSize)) {
            textSize--
            if (textSize <= MIN_TEXT_SIZE) {
                textSize = MIN_TEXT_SIZE
                break
            }
        }
        // Bold default text loses one more pixel when it was shrunk, but not below the minimum.
        if (typeface === Typeface.DEFAULT_BOLD && textSize < currentTextSize) {
            textSize = maxOf(textSize - 1, MIN_TEXT_SIZE)
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    /**
     * Measures with the separate mPaint, so only the size set here changes between calls.
     */
    fun getTextWidth(textSize: Float): Float {
        mPaint.textSize = textSize
        return mPaint.measureText(text.toString())
    }
}
