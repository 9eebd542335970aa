/*
 * Shows purchase history entries as a row of images, one per PurchaseHistoryInfo, and reports
 * image taps to listener. Rows live in a mutable list that add, addAll and clear change in place.
 * Each of these methods sends a notice that covers only the rows it added or removed.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.PurchaseHistoryInfo
import jp.co.solnevan.android.ponparemall.util.EntityUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class PurhcaseItemAdapter : RecyclerView.Adapter<PurhcaseItemAdapter.ViewHolder>() {

    private val dataSet = mutableListOf<PurchaseHistoryInfo>()

    /**
     * Null means taps are ignored.
     */
    var listener: OnClickPurchaseHistoryListener? = null

    interface OnClickPurchaseHistoryListener {
        fun onClickImage(shopUrl: String?, itemManageId: String?, url: String?)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.recycler_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.layout_horizon_image,
                null)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position past the end of the list binds nothing, so the holder keeps its previous
        // image and click listener.
        dataSet.getOrNull(position)?.let {
            val itemInfo = it.itemInfo
            // The URL goes through EntityUtil.optimizeItemImgUrl first; when itemInfo is null,
            // null is passed along.
            PicassoUtil.loadUriCrop(EntityUtil.optimizeItemImgUrl(itemInfo?.itemImgUrl), holder.image)
            // Values are read from the bound entry at tap time, and nulls inside itemInfo reach
            // the listener as null arguments.
            holder.image.setOnClickListener { _ ->
                listener?.onClickImage(it.shopUrl,
                        it.itemInfo?.itemManageId,
                        it.itemInfo?.itemUrl)
            }
        }
    }

    override fun getItemCount(): Int = dataSet.size

    /**
     * データ追加
     */
    fun add(info: PurchaseHistoryInfo) {
        // The new entry's position is the old count, e.g. 4 when the list held four entries.
        val start = this.itemCount
        dataSet.add(info)
        notifyItemInserted(start)
    }

    fun addAll(list: List<PurchaseHistoryInfo>?) {
        // Counted before the append: with 2 rows and a list of 3, positions 2 to 4 are announced.
        // A null list changes nothing.
        val start = this.itemCount
        list?.let {
            val length = it.size
            dataSet.addAll(it)
            notifyItemRangeInserted(start, length)
        }
    }

    fun clear() {
        // Read before clearing so the removal notice covers every old row; reading it after would
        // report zero.
        val length = dataSet.size
        dataSet.clear()
        notifyItemRangeRemoved(0, length)
    }
}
