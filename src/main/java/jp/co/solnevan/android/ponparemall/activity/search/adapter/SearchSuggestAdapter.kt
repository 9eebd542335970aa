/*
 * Shows genre suggestions built from SuggestResponse.GenreInfo entries. Each row shows the query
 * keyword and the full genre name, and the genre line is hidden when that name is null or empty. A
 * tap reports the keyword, the genre id and the last segment of the genre path. addAll and clear
 * use range notifications rather than a full redraw.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.network.suggest.response.SuggestResponse

/**
 * サジェストリスト Adapter
 *
 * @param listener 検索リストAdapterのイベントリスナ
 */
class SearchSuggestAdapter(
    private val listener: OnSuggestClickListener
) : RecyclerView.Adapter<SearchSuggestAdapter.SearchSuggestHolder>() {

    private var dataSet: MutableList<SuggestResponse.GenreInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchSuggestHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_layout_search_suggest, parent, false)
        return SearchSuggestHolder(view)
    }

    override fun onBindViewHolder(holder: SearchSuggestHolder, position: Int) {
        val info = dataSet[position]
        val keyword = info.query
        val genreId = info.id
        // The listener gets only the last " > " segment, e.g. "A > B > C" gives "C"; a name with
        // no separator is passed whole, and a null name gives null.
        val genre = info.name?.split(" > ")?.last()
        holder.data.setOnClickListener {
            listener.onClick(keyword, genreId, genre)
        }
        holder.keyword.text = keyword
        holder.genre.text = info.name
        // Visibility comes from getViewVisibility applied to whether the name is non-empty; a null
        // name counts as empty.
        holder.genre.visibility = (info.name?.isNotEmpty() == true).getViewVisibility()
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun addAll(infoList: List<SuggestResponse.GenreInfo>) {
        // The old size is the start of the insert range, e.g. 3 rows plus 2 new ones notify an
        // insertion at position 3 with count 2.
        val pastSize = itemCount
        dataSet.addAll(infoList)
        notifyItemRangeInserted(pastSize, infoList.size)
    }

    fun clear() {
        // The size is captured before clearing so the removal range covers every row that was
        // shown.
        val pastSize = itemCount
        dataSet.clear()
        notifyItemRangeRemoved(0, pastSize)
    }

    class SearchSuggestHolder(view: View) : RecyclerView.ViewHolder(view) {
        /** サジェストカセット */
        val data: ConstraintLayout = view.findViewById(R.id.search_suggest_data)
        /** サジェストカセット文言 */
        val keyword: TextView = view.findViewById(R.id.search_suggest_keyword)
        /** サジェストカセットジャンル */
        val genre: TextView = view.findViewById(R.id.search_suggest_genre)
    }

    /** サジェストのクリックリスナ */
    interface OnSuggestClickListener {
        fun onClick(keyword: String?, genreId: String?, genreName: String?)
    }
}
