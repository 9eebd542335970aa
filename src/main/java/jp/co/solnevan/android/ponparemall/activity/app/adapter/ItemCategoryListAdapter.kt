/*
 * Shows item category rows in a RecyclerView, each row a clickable cassette labelled with the
 * category name. refresh replaces the rows, addAll appends to them and clear empties them. Each of
 * them assigns a new list to dataSet rather than changing the old one in place, then notifies the
 * view. A tap on a row hands that row's ItemCategoryInfo to clickListener, if one is set.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse

/**
 * アイテムのカテゴリ・品目リストアダプター
 */
class ItemCategoryListAdapter(val context: Context) : RecyclerView.Adapter<ItemCategoryListAdapter.ViewHolder>() {
    /**
     * Read when the row is tapped, not when it is bound, so a listener set later also works for
     * rows already on screen; null makes taps do nothing.
     */
    var clickListener: ((ItemCategoryListResponse.ItemCategoryInfo) -> Unit)? = null

    private var dataSet: List<ItemCategoryListResponse.ItemCategoryInfo> = listOf()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cassette: ConstraintLayout = view.findViewById(R.id.cassette_item_category)
        val label: TextView = view.findViewById(R.id.label_item_category_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // 1つ1つのレイアウトを設定
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.adapter_item_category_list, parent, false)
        return ViewHolder(v)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click lambda captures this data object, so each rebind gives the holder a listener
        // for its current row.
        val data = dataSet[position]
        // クリックイベント等の設定
        holder.cassette.setOnClickListener {
            this.clickListener?.invoke(data)
        }
        // ラベルの設定
        holder.label.text = data.name
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so a row's id changes whenever rows before it are added or
        // removed.
        return position.toLong()
    }

    /**
     * A null list leaves the rows untouched; a non-null list replaces them all and every row is
     * redrawn.
     */
    fun refresh(infoList: List<ItemCategoryListResponse.ItemCategoryInfo>?) {
        infoList?.let {
            this.dataSet = it
            this.notifyDataSetChanged()
        }
    }

    /**
     * A null list is ignored. A non-null list is appended after the current rows, and the insert
     * notice covers only the appended rows.
     */
    fun addAll(infoList: List<ItemCategoryListResponse.ItemCategoryInfo>?) {
        infoList?.let {
            // Taken before the append, so with 3 rows and 2 new ones the insert notice covers
            // positions 3 and 4.
            val startPosition = this.itemCount
            this.dataSet = this.dataSet + it
            this.notifyItemRangeInserted(startPosition, it.size)
        }
    }

    fun clear() {
        this.dataSet = listOf()
        this.notifyDataSetChanged()
    }


}
