/*
 * Lists suggestion strings as tappable text rows; a tap sends that row's displayed text to the
 * listener. addAll appends and redraws everything, while clear removes all rows with a
 * range-removal notification. get hands out the backing list itself. The ViewType enum holds two
 * fixed int values, 1 and 2.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R

/**
 * サジェストリスト Adapter
 *
 * @param listener 検索リストAdapterのイベントリスナ
 */
class SearchResultSuggestAdapter(val listener: OnClickSuggestItem) : RecyclerView.Adapter<SearchResultSuggestAdapter.SearchSuggestResultHistoryViewHolder>() {

    private val dataSet = mutableListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchSuggestResultHistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_layout_search_result_suggest, parent, false)
        return SearchSuggestResultHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchSuggestResultHistoryViewHolder, position: Int) {
        (dataSet[position]).also {data ->
            holder.suggest.text = data
            // The click reads the TextView's text when the click happens, which is the string set
            // on the line above for this bind.
            holder.suggest.setOnClickListener {
                listener.onClick(holder.suggest.text.toString())
            }
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun addAll(list: List<String>) {
        dataSet.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        // The size is read before clearing, because itemCount reads dataSet and would be 0
        // afterwards.
        val pastSize = itemCount
        dataSet.clear()
        notifyItemRangeRemoved(0, pastSize)
    }

    /**
     * Returns the mutable backing list, not a copy, so edits made through it fire no adapter
     * notification.
     */
    fun get() = dataSet

    class SearchSuggestResultHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /** サジェストカセット */
        val suggest: TextView = view.findViewById(R.id.result_suggest_title)
    }

    /**
     * 検索結果リストの全幅行のViewType. HEAD matches the header view type of the item cursor
     * adapters, whose item rows use 0.
     */
    enum class ViewType(val value: Int) {
        HEAD(1), BOTTOM(2)
    }

    /** サジェストのクリックリスナ */
    interface OnClickSuggestItem {
        fun onClick(suggest: String)
    }
}
