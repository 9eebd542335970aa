/*
 * Syncs the RangeBar's lower thumb with the from-price field. The text, minus commas, is turned
 * into a RangeBar index. The displayed price is then set and the fragment is notified. All of this
 * runs between clearRangeListener and addRangeListener.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.widget.RangeBar

class PriceFromTextWatcher internal constructor(private val editText: EditText, private val fragment: SearchDetailConditionFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.clearRangeListener()
        val from = fragment.removeCommaFromPrice(s.toString())
        fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMin = fragment.getAdjustRangeBarIndex(from)
        // Keeps min strictly below max. For example, if max is 4 and the price maps to index 6,
        // min becomes 3.
        if (fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMax <= fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMin) {
            fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMin = fragment.view!!.findViewById<RangeBar>(R.id.range_bar).selectedRangeMax - 1
        }
        fragment.setDisplayPriceFrom(from)
        fragment.onConditionChanged()
        fragment.addRangeListener()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This runs on each text change, before afterTextChanged updates the range.
        fragment.checkTranslatePrice(editText)
    }
}
