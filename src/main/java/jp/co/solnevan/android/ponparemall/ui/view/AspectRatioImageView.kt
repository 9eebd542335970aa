/*
 * Image view that sets its height from its measured width, using a width:height ratio read from a
 * layout attribute or, when that ratio is absent or unusable, the drawable's own proportions. Each
 * constructor forces FIT_XY scaling so the image stretches to fill the computed box. The
 * constructors that take attributes parse the ratio once through setCustomProperty into w_ratio
 * and h_ratio, which onMeasure then reads. With no drawable, measuring keeps the incoming height
 * spec.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import jp.co.solnevan.android.ponparemall.R

class AspectRatioImageView : AppCompatImageView {
    /**
     * Zero in either ratio field means no usable ratio, so onMeasure falls back to the drawable's
     * proportions.
     */
    private var w_ratio = 0
    private var h_ratio = 0

    constructor(context: Context): super(context) {
        scaleType = ScaleType.FIT_XY
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        scaleType = ScaleType.FIT_XY
        setCustomProperty(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        scaleType = ScaleType.FIT_XY
        setCustomProperty(context, attrs)
    }

    /**
     * カスタムアトリビュートを設定する
     *
     * @param context       context
     * @param attrs         attrs
     */
    private fun setCustomProperty(context: Context, attrs: AttributeSet) {
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, 0, 0)
        try {
            if (a.hasValue(0)) {
                // A missing string becomes empty, which splits into one part and yields (0, 0).
                convertAspectRatio(a.getString(0) ?: "").also { pair ->
                    w_ratio = pair.first
                    h_ratio = pair.second
                }
            }
        } finally {
            a.recycle()
        }
    }

    /**
     * アスペクト比文字列を数値ペア(width,height)に変換する
     *
     * @param ratioStr    アスペクト比文字列
     * @return アスペクト比ペア(width, height)
     */
    private fun convertAspectRatio(ratioStr: String): Pair<Int, Int> {
        fun str2int(num: String): Int {
            var i = 0
            try {
                i = num.toInt()
            } catch (e: NumberFormatException) {
                i = 0
            }
            return i
        }
        // "16:9" gives (16, 9); "16" or "a:b:c" give (0, 0), and "x:9" gives (0, 9), which still
        // counts as no ratio.
        return ratioStr.split(":").let {
            if (it.size == 2) {
                Pair(str2int(it[0]), str2int(it[1]))
            } else {
                Pair(0,0)
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d: Drawable? = drawable
        var heightMeasureSpec_new = heightMeasureSpec
        if (d != null) {
            // With a 16:9 ratio and a width of 320px, the exact height is 320 * 9 / 16 = 180px;
            // integer division truncates any remainder.
            heightMeasureSpec_new = View.MeasureSpec.makeMeasureSpec(if (w_ratio > 0 && h_ratio > 0) (MeasureSpec.getSize(widthMeasureSpec) * h_ratio  / w_ratio) else (MeasureSpec.getSize(widthMeasureSpec) * d.intrinsicHeight / d.intrinsicWidth), MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_new)
    }
}
