package jp.co.solnevan.android.ponparemall.activity.search

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers

/** Helpers for the search tests. */
object SearchTests {
    /** Waits until the result list shows item rows and returns the item names shown, top first. */
    fun shownItems(activity: Activity, count: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.search_result_list)
        TestServers.waitUntil("$count search results") { (list.adapter?.itemCount ?: 0) > count }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.label_search_result_item_name)?.text?.toString() }
    }

    /** Every visible text under [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
