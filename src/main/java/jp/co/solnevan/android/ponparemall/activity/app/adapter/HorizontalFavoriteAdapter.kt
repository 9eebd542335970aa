/*
 * Backs a RecyclerView of favorite-item images. Each cell shows one FavoriteItemInfo's itemImgUrl
 * and reports a tap to the optional listener as shop URL, item manage id and item URL. The private
 * list changes only through add, addAll, remove and clear. Each of these sends a fine-grained
 * change notification, so RecyclerView can update just the affected rows.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteItemListResponse
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class HorizontalFavoriteAdapter(val context: Context) : RecyclerView.Adapter<HorizontalFavoriteAdapter.ViewHolder>() {

    interface OnClickListener {
        fun onClickImage(shopUrl: String, itemManageId: String, url: String)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemCassette = view.findViewById(R.id.recycler_image) as ImageView

    }

    private val dataSet: MutableList<FavoriteItemListResponse.FavoriteItemInfo> = mutableListOf()

    var listener: OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val convertView = LayoutInflater.from(parent.context).inflate(R.layout.layout_horizon_image, null)
        return ViewHolder(convertView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Indexing throws for a position past the end, so positions must come from the current
        // list.
        val info = dataSet[position]
        PicassoUtil.loadUriCrop(info.itemImgUrl, holder.itemCassette)
        holder.itemCassette.setOnClickListener {
            listener?.onClickImage(info.shopUrl, info.itemManageId, info.itemUrl) }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * The new item lands at the old size, so that size is its position.
     */
    fun add(info: FavoriteItemListResponse.FavoriteItemInfo) {
        val startPosition = itemCount
        dataSet.add(info)
        notifyItemInserted(startPosition)
    }

    /**
     * A null list is ignored. Otherwise the inserted range starts at the old size: 4 items plus 3
     * new ones gives an insert at 4 with a count of 3.
     */
    fun addAll(infoList: List<FavoriteItemListResponse.FavoriteItemInfo>?) {
        val startPosition = itemCount
        infoList?.apply {
            val itemCount = infoList.size
            dataSet.addAll(this)
            notifyItemRangeInserted(startPosition, itemCount)
        }
    }

    /**
     * Removal shifts every later item down by one. The range-changed call rebinds the rows from
     * index onward, so their click handlers capture the entries that now sit there.
     */
    fun remove(index: Int) {
        dataSet.removeAt(index)
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, dataSet.size)
    }

    /**
     * The size is read before clearing, so the range removal covers every former row.
     */
    fun clear() {
        val itemCount = itemCount
        dataSet.clear()
        notifyItemRangeRemoved(0, itemCount)
        notifyItemRangeChanged(0, dataSet.size)
    }

}
