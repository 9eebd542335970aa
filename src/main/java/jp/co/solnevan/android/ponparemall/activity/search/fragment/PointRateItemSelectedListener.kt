/*
 * Turns a spinner selection into the point-rate search condition. The first selection while the
 * spinner cannot take focus only makes it focusable. Later selections may send a tracking action,
 * then store the parsed rate and call onConditionChanged.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScDetailSearch

class PointRateItemSelectedListener internal constructor(
        private val spinner: Spinner,
        private val fragment: SearchDetailConditionFragment,
        private val spinnerAdapter: ArrayAdapter<*>
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // While the spinner is not focusable, a selection only makes it focusable
        if (!spinner.isFocusable) {
            spinner.isFocusable = true
            return
        }

        // The flag lets the fragment skip one tracking call. It is set again after every handled
        // selection, so the following selections are reported.
        if (fragment.isValidPointRateSiteCatalyst) {
            fragment.sendAction(ScDetailSearch.Action.Point)
        }
        fragment.isValidPointRateSiteCatalyst = true

        // For example, item "5" stores 5 and "3" stores null. A non-String item gives null, and a
        // non-numeric string throws from toInt.
        val value = (spinner.getAdapter().getItem(position) as? String)?.toInt()
        // A rate of 3 sets no point-rate condition
        fragment.searchCondition.pointRate = if (value != 3) {
            value
        } else {
            null
        }
        fragment.onConditionChanged()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {

    }

}
