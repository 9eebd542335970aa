/*
 * Shows an integer point rate as text such as "5%" and styles the view by its value. A rate of 3
 * or below gets orange text on a small-text background; a rate above 3 gets white text on an
 * orange rounded background. The String overload parses its input first and hands off to the Int
 * overload.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.LogUtil

class PointRateItemDetailTextView : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context) : super(context) {
    }

    private fun formatPointRate(pointRate: Int): String {
        return "$pointRate%"
    }

    fun setPointRate(pointRate: Int) {
        text = formatPointRate(pointRate)
        applyDisplayStyle(pointRate)
    }

    /**
     * Input that does not parse as an Int, such as "" or "2.5", is only logged, and the text and
     * style stay as they were.
     */
    fun setPointRate(pointRate: String) {
        try {
            val pr = Integer.parseInt(pointRate)
            setPointRate(pr)
        } catch (e: NumberFormatException) {
            LogUtil.e(e)
        }
    }

    private fun applyDisplayStyle(pointRate: Int) {
        // For example, 3 takes this branch and 4 takes the other; zero and negative values also
        // land here.
        if (pointRate <= 3) {
            setTextColor(ContextCompat.getColor(context, R.color.text_orange))
            setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.shape_bg_item_cell_small_text_orange
                )
            )
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_orange_corner))
        }
    }
}
