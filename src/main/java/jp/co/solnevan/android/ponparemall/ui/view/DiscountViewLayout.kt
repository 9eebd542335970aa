/*
 * Shows a before price and an after price, each followed by a suffix and separated by an arrow
 * text, all inflated from one layout into this ConstraintLayout. Only the constructor that takes
 * attributes reads text sizes and suffix strings from XML and remembers the sizes. After each
 * layout pass, a main-thread coroutine compares the children's total measured width with this
 * view's width and shrinks the texts and arrow padding to fit. resetFontSize restores the
 * remembered sizes and the standard arrow padding.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DiscountViewLayout : ConstraintLayout {

    /**
     * Set only by the two-argument constructor, so it stays uninitialized when the view is built
     * from code or with a style attribute.
     */
    private lateinit var defaultTextSize: DefaultTextSize

    /**
     * Child views are looked up lazily on first access, which comes after the constructor has
     * inflated them; the two price views are public so callers can set their text.
     */
    val beforePrice: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.text_discount_before_price) }
    private val beforePriceSuffix by lazy { findViewById<AppCompatTextView>(R.id.text_discount_before_price_suffix) }

    private val priceArrow by lazy { findViewById<AppCompatTextView>(R.id.icon_discount_arrow) }

    private val afterPriceSuffix by lazy { findViewById<AppCompatTextView>(R.id.text_discount_after_price_suffix) }
    val afterPrice: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.text_discount_after_price) }

    private lateinit var settingType: TypedArray

    /**
     * Holds pixel sizes, because TypedArray.getDimension converts to pixels; resetFontSize
     * reapplies them with COMPLEX_UNIT_PX.
     */
    private data class DefaultTextSize(
        var beforePrice: Float,
        var beforePriceSuffix: Float,
        var arrowPrice: Float,
        var afterPrice: Float,
        var afterPriceSuffix: Float
    )

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.layout_discount_price_view,
            this,
            true
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.layout_discount_price_view,
            this,
            true
        )

        // The TypedArray is read once here and recycled in the finally block, so it must not be
        // touched after this constructor.
        settingType = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DiscountViewLayout,
            0,
            0
        )
        try {
            // Any size attribute left unset in XML falls back to this one dimension.
            val defaultTextSize = context.resources.getDimension(R.dimen.text_size_m)

            // attribute indices within R.styleable.DiscountViewLayout
            val beforePriceSize = settingType.getDimension(
                5,
                defaultTextSize
            )
            val beforePriceSuffixSize = settingType.getDimension(
                4,
                defaultTextSize
            )
            val arrowTextSize = settingType.getDimension(
                6,
                defaultTextSize
            )
            val afterPriceSize = settingType.getDimension(
                2,
                defaultTextSize
            )
            val afterPriceSuffixSize = settingType.getDimension(
                1,
                defaultTextSize
            )
            this.defaultTextSize = DefaultTextSize(
                beforePriceSize, beforePriceSuffixSize,
                arrowTextSize,
                afterPriceSize, afterPriceSuffixSize
            )

            // An absent string attribute yields null, which leaves the suffix empty.
            this.beforePriceSuffix.text = settingType.getString(
                3
            )
            this.afterPriceSuffix.text = settingType.getString(
                0
            )

        } finally {
            // release the TypedArray so that it can be reused.
            settingType.recycle()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.layout_discount_price_view,
            this,
            true
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Captured before launching, so the comparison uses this view's width from this layout
        // pass.
        val nowSize = this@DiscountViewLayout.measuredWidth

        // shrink the texts when their total width exceeds the view width
        GlobalScope.launch(Dispatchers.Main) {
            // Sums only the children's measured widths; margins between them are not counted.
            val menuSize = listOf(
                beforePrice.measuredWidth,
                beforePriceSuffix.measuredWidth,
                afterPrice.measuredWidth,
                afterPriceSuffix.measuredWidth,
                priceArrow.measuredWidth
            ).sum()
            // Only shrinks; if the content fits, nothing is changed.
            if (nowSize < menuSize) {
                val diff = menuSize - nowSize
                // An overflow of at most two pixels leaves the text size alone and only sets the
                // arrow's end padding to match its start, with no vertical padding.
                if (diff <= 2) {
                    val margin = priceArrow.paddingStart
                    if (margin > 0) {
                        priceArrow.paddingStart
                    }
                    priceArrow.setPadding(margin, 0, margin, 0)
                } else {
                    // For example, a width of 300 against content of 400 gives 0.75, which is
                    // applied to all five texts.
                    val fontScale = nowSize / menuSize.toFloat()
                    LayoutUtil.setTextScale(beforePrice, fontScale)
                    LayoutUtil.setTextScale(beforePriceSuffix, fontScale)
                    LayoutUtil.setTextScale(afterPrice, fontScale)
                    LayoutUtil.setTextScale(afterPriceSuffix, fontScale)
                    LayoutUtil.setTextScale(priceArrow, fontScale)
                    // With the same 0.75 scale, a start padding of 16 becomes 12 on both sides;
                    // because this uses the current padding, repeated layouts keep reducing it
                    // until resetFontSize restores it.
                    val margin = (priceArrow.paddingStart * fontScale).toInt()
                    priceArrow.setPadding(margin, 0, margin, 0)
                }
            }
        }
    }

    /**
     * Does nothing when no sizes were captured; otherwise it undoes the shrinking done in
     * onLayout.
     */
    fun resetFontSize() {
        if (this::defaultTextSize.isInitialized) {
            beforePrice.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                defaultTextSize.beforePrice
            )
            beforePriceSuffix.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                defaultTextSize.beforePriceSuffix
            )
            afterPrice.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                defaultTextSize.afterPrice
            )
            afterPriceSuffix.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                defaultTextSize.afterPriceSuffix
            )
            // The arrow's horizontal padding goes back to basic_margin on both sides, replacing
            // any scaled value.
            val margin = context.resources.getDimension(R.dimen.basic_margin).toInt()
            priceArrow.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                defaultTextSize.arrowPrice
            )
            priceArrow.setPadding(margin, 0, margin, 0)
        }
    }

}
