/*
 * Shows saved search keywords in a RecyclerView and reports row taps and delete taps to the
 * OnHistoryClickListener given at construction. Each bind wires the row body to onClick with the
 * keyword, passing an empty string when the keyword is null. It wires the delete area to
 * onDeleteClick with the entry's id. The list changes through add, addAll, remove, removeById and
 * clear, and each of these sends the matching item-range notification instead of a full refresh.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.ds.entity.SearchHistory

class KeywordHistoryAdapter(
    private val clickListener: OnHistoryClickListener
) : RecyclerView.Adapter<KeywordHistoryAdapter.SearchHistoryHolder>() {

    private var dataSet: MutableList<SearchHistory> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_layout_keyword_history, parent, false)
        return SearchHistoryHolder(view)
    }

    override fun onBindViewHolder(holder: SearchHistoryHolder, position: Int) {
        val info = dataSet[position]
        holder.apply {
            // The listeners capture the SearchHistory item itself rather than the position, so a
            // tap reports the entry bound to this holder at that time.
            data.setOnClickListener {
                clickListener.onClick(info.keyword.orEmpty())
            }
            delete.setOnClickListener {
                clickListener.onDeleteClick(info.id)
            }
            keyword.text = info.keyword
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun getCount(): Int {
        return dataSet.size
    }

    fun add(info: SearchHistory) {
        // The old size is the insertion index: with 3 entries, the new one goes to position 3.
        val position = itemCount
        dataSet.add(info)
        notifyItemInserted(position)
    }

    fun addAll(infoList: MutableList<SearchHistory>?) {
        // start is read before appending; a null list leaves both the data and the notifications
        // untouched.
        val start: Int = itemCount
        if (infoList != null) {
            val length = infoList.size
            dataSet.addAll(infoList)
            notifyItemRangeInserted(start, length)
        }
    }

    fun remove(index: Int) {
        dataSet.removeAt(index)
        notifyItemRemoved(index)
        // Rows after the removed one are also marked changed so they are bound again at their
        // shifted positions.
        notifyItemRangeChanged(index, dataSet.size)
    }

    fun removeById(id: Long) {
        // Removes only the first entry with that id; an id not in the list does nothing.
        val index = dataSet.indexOfFirst {
            it.id == id
        }
        if (index != -1) {remove(index)}
    }

    fun clear() {
        // The count is taken before clearing, because itemCount is 0 afterwards and the removal
        // range needs the old size.
        val length: Int = itemCount
        dataSet.clear()
        notifyItemRangeRemoved(0, length)
    }


    class SearchHistoryHolder(mainView: View) : RecyclerView.ViewHolder(mainView) {
        val data: ConstraintLayout = mainView.findViewById(R.id.search_history_data)
        val keyword: TextView = mainView.findViewById(R.id.search_history_keyword)
        val delete: RelativeLayout = mainView.findViewById(R.id.search_history_delete)
    }

    /**
     * キーワード履歴のクリックを取得したいリスナー
     */
    interface OnHistoryClickListener {
        fun onClick(keyword: String)
        fun onDeleteClick(id: Long)
    }
}
