/*
 * Gives the same display as the detail variant, but in pink. setPointRate writes "N%" and chooses
 * pink text on a small-text background for rates up to 3, or white text on a pink rounded
 * background for rates above 3. The two colors are resolved once in init, which every constructor
 * runs, and are reused on each call.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.LogUtil

class PointRateTextView : AppCompatTextView {
    private var colorPink: Int = 0
    private var colorWhite: Int = 0

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    private fun getFormattedPointRate(pointRate: Int): String {
        return "$pointRate%"
    }

    fun setPointRate(pointRate: Int) {
        text = getFormattedPointRate(pointRate)
        applyDisplayStyle(pointRate)
    }

    /**
     * Strings that fail to parse are logged and leave the view unchanged.
     */
    fun setPointRate(pointRate: String) {
        try {
            val pr = Integer.parseInt(pointRate)
            setPointRate(pr)
        } catch (e: NumberFormatException) {
            LogUtil.e(e)
        }
    }

    private fun init() {
        // The colors are cached here so that applyDisplayStyle does no color lookup on each call.
        colorPink = resources.getColor(R.color.text_pink, null)
        colorWhite = resources.getColor(R.color.white, null)
    }

    private fun applyDisplayStyle(pointRate: Int) {
        // For example, 3 gives pink text on the small background, and 10 gives white text on the
        // rounded one.
        if (pointRate <= 3) {
            setTextColor(colorPink)
            setBackgroundResource(R.drawable.shape_bg_item_cell_small_text_pink)
        } else {
            setTextColor(colorWhite)
            setBackgroundResource(R.drawable.shape_bg_pink_corner)
        }
    }
}
