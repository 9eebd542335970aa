/*
 * Lists recently viewed items as cassettes, each showing an image, a name and a tax-included sale
 * price. FootprintItemInfo rows are held in a mutable list. addAll appends to that list and clear
 * empties it, and both redraw the whole view. A tap first sends a CategoryCassette action through
 * ScItemDetail. Only if a listener has been given to setOnClickItemListener is the item's shop URL
 * and manage ID then passed to it.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.footprint.response.dto.FootprintItemInfo
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * 最近見たアイテムアダプタ
 *
 */
class RecentlyViewedItemAdapter(val mContext: Context) : RecyclerView.Adapter<RecentlyViewedItemAdapter.RecentlyViewedItemHolder>() {

    private var dataSet: MutableList<FootprintItemInfo> = mutableListOf()

    /**
     * Stays unset until setOnClickItemListener runs; reading it before then would throw, which is
     * why the tap handler checks isInitialized.
     */
    lateinit var mListener: OnClickRecentlyViewedItemListener

    interface OnClickRecentlyViewedItemListener {
        fun onClickItem(shopUrl: String?, itemManageId: String?)
    }

    class RecentlyViewedItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recentlyViewedItemCassette: ConstraintLayout = view.findViewById(R.id.item_cassette)
        val recentlyViewedItemImage: ImageView = view.findViewById(R.id.item_image)
        val recentlyViewedItemName: TextView = view.findViewById(R.id.item_name)
        val recentlyViewedItemPrice: TextView = view.findViewById(R.id.item_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentlyViewedItemAdapter.RecentlyViewedItemHolder {
        // 1つ1つのレイアウトを設定
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.layout_item_detail_item_cassette, parent, false)
        return RecentlyViewedItemHolder(v)
    }

    override fun onBindViewHolder(holder: RecentlyViewedItemHolder, position: Int) {
        // Indexed directly, so position must lie within dataSet.
        val data = dataSet[position]

        // クリックリスナー設定
        holder.recentlyViewedItemCassette.setOnClickListener {
            // 【SC】最近チェックしたアイテムカセット
            val sc = ScItemDetail(mContext)
            sc.sendAction(ScItemDetail.Action.CategoryCassette.name)
            // With no listener set, the tap still sends the action but opens nothing.
            if (this::mListener.isInitialized) {
                mListener.onClickItem(data.shopUrl, data.itemManageId)
            }
        }

        // 画像設定
        PicassoUtil.loadUriInside(data.itemImgUrl, holder.recentlyViewedItemImage, 100, 100)

        // アイテム名設定
        holder.recentlyViewedItemName.text = data.itemName

        // 価格設定
        holder.recentlyViewedItemPrice.text = LayoutUtil.getFormat3Separator(data.salePriceIncTax.toString())
    }

    override fun getItemCount(): Int = dataSet.size

    fun addAll(infoList: List<FootprintItemInfo>?) {
        // A null list leaves rows and view unchanged; otherwise the rows are appended and every
        // row is redrawn, not just the new ones.
        infoList?.let {
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        // Empties the same list in place and redraws the whole view.
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * リスナー設定
     */
    fun setOnClickItemListener(listener: OnClickRecentlyViewedItemListener) {
        this.mListener = listener
    }

}
