/*
 * Syncs the RangeBar's upper thumb with the to-price field. It mirrors the from-price watcher, but
 * pushes max upward when it would not exceed min, and treats index 0 as the top of the range.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.search.PriceRange
import jp.co.solnevan.android.ponparemall.widget.RangeBar

class PriceToTextWatcher internal constructor(private val editText: EditText, private val fragment: SearchDetailConditionFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.clearRangeListener()
        val to = fragment.removeCommaFromPrice(s.toString())
        // Index 0 moves max to the last position, PriceRange.values().size. With ten ranges, max
        // becomes 10.
        fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMax = if (fragment.getAdjustRangeBarIndex(to) == 0) {
            PriceRange.values().size
        } else {
            fragment.getAdjustRangeBarIndex(to)
        }
        // If min is 5 and max ends up 3, max becomes 6, so the range always spans at least one
        // step.
        if (fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMin >= fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMax) {
            fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMax = fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMin + 1
        }

        fragment.setDisplayPriceTo(to)
        fragment.onConditionChanged()
        fragment.addRangeListener()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        fragment.checkTranslatePrice(editText)
    }
}
