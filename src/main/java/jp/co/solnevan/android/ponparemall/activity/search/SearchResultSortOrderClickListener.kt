/*
 * Applies a sort order picked in the sort popup. It closes the popup, clears the current search,
 * stores the new sort type in the activity's search condition, updates the sort label, reloads the
 * list, and reports tracking. The sort type is set before loadSearchList so that the reload uses
 * it.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.SearchSortType

class SearchResultSortOrderClickListener(
    private val sortType: SearchSortType,
    private val activity: SearchResultActivity,
    private val contentView: ViewGroup
) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.sortOrderPopup.dismiss()
        activity.clearSearch()
        activity.searchCondition.sortType = sortType
        val sortText: TextView = activity.findViewById(R.id.search_sort)
        sortText.text = activity.getSortTypeText(sortType)
        activity.loadSearchList()
        activity.trackState()
    }
}
