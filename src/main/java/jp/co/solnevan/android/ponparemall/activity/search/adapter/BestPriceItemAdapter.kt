/*
 * Lists BestPriceItem entries in a RecyclerView with two row kinds: headers, whose recyclerType
 * equals RecyclerType.HEADER.int, and product rows for everything else. getItemViewType picks the
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either the
 * header title and icon or the product image, stock, name, shop, price, point rate and points.
 * Tapping a product row passes its shop URL and item manage id to itemClickListener. refresh
 * replaces the data, addAll appends and clear empties it, and each one redraws the whole list.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.RecyclerType
import jp.co.solnevan.android.ponparemall.network.advertise.response.BestPriceDetailResponse.BestPriceItem
import jp.co.solnevan.android.ponparemall.network.advertise.response.BestPriceDetailResponse.BestPriceItem.BestPriceHeaderType
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator

/**
 * View type ids returned by getItemViewType and matched in onCreateViewHolder.
 */
private const val ITEM_TYPE_HEADER = 0
private const val ITEM_TYPE_CONTENT = 1

class BestPriceItemAdapter(val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var dataSet: MutableList<BestPriceItem> = mutableListOf()

    /**
     * Receives the shop URL and item manage id of a tapped product row; when null, taps do
     * nothing.
     */
    var itemClickListener: ((url: String, itemId: String) -> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        // Any recyclerType other than the header value, including unknown ones, becomes a product
        // row.
        return if (dataSet[position].recyclerType == RecyclerType.HEADER.int) {
            ITEM_TYPE_HEADER
        } else {
            ITEM_TYPE_CONTENT
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_HEADER -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_layout_best_price_item_header, parent, false)
                BestPriceItemHeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_bestprice_item, parent, false)

                BestPriceItemBodyViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataSet[position]
        if (holder is BestPriceItemHeaderViewHolder) {
            holder.headerLabel.text = item.headerTitle
            val drawableRes = when (item.headerType) {
                // END_SOON gets the near-finish icon, and any other header type gets the
                // new-product icon.
                BestPriceHeaderType.END_SOON -> R.drawable.mt_icon_near_fin
                else -> R.drawable.mt_icon_new_product
            }
            // The icon goes on the left at its own size; the zeros leave the top, right and bottom
            // empty.
            holder.headerLabel.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0)
        } else if (holder is BestPriceItemBodyViewHolder) {
            // The listener is set on every bind, so a recycled view reports the item bound now
            // rather than an earlier one.
            holder.layout.setOnClickListener {
                itemClickListener?.invoke(item.shopUrl, item.itemManageId)
            }
            // Only the first image is shown. An empty itemImgInfoList shows the no-image picture,
            // which also replaces a load still pending for the recycled view.
            PicassoUtil.loadUri(item.itemImgInfoList.firstOrNull()?.itemImgUrl, holder.image)
            holder.stock.apply {
                // The stock label shows only for 1 to 10 remaining: 3 shows it, while 0, 11 or
                // null hides it.
                if (item.remainingCnt != null && item.remainingCnt in 1..10){
                    visibility = View.VISIBLE
                    text = mContext.getString(R.string.label_bestprice_stock,item.remainingCnt.toString())
                } else {
                    visibility = View.GONE
                    // A hidden label is reset to "-" so a recycled view keeps no stale count.
                    text = "-"
                }
            }
            holder.itemName.text = item.itemName
            holder.shopName.text = item.shopName
            // toInt drops any fraction of the sale price before the separator formatting; point
            // does the same.
            holder.price.text = item.salePrice.toInt().toStringWithSeparator()
            holder.rate.setPointRate(item.pointRate)
            holder.point.text = item.point.toInt().toStringWithSeparator()
            // The sold-out cover shows only for a count of exactly 0; a null count defaults to 1,
            // so an unknown stock hides the cover.
            holder.soldOut.visibility = if ((item.remainingCnt?.toInt() ?: 1) == 0) View.VISIBLE else View.GONE
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun refresh(infoList: MutableList<BestPriceItem>?) {
        infoList?.let {
            // The given list itself is kept, so later addAll and clear also change the caller's
            // list; a null argument leaves the data as it was.
            dataSet = it
            notifyDataSetChanged()
        }
    }

    fun addAll(infoList: MutableList<BestPriceItem>?) {
        infoList?.let {
            // A null list is ignored; otherwise items are appended after the current rows.
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        // Empties the held list in place, which is the caller's list if it came through refresh.
        dataSet.clear()
        notifyDataSetChanged()
    }

    private class BestPriceItemHeaderViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        /**
         * The title view is found as an AppCompatTextView but stored as a plain TextView.
         */
        val headerLabel: TextView = v.findViewById<AppCompatTextView>(R.id.label_best_price_item_header_title)

    }

    private class BestPriceItemBodyViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        /**
         * The whole row layout is the tap target that onBindViewHolder wires to itemClickListener.
         */
        val layout: ConstraintLayout = v.findViewById(R.id.cassette_best_price_item)
        val soldOut: FrameLayout = v.findViewById(R.id.cover_sold_out)
        val image: ImageView = v.findViewById(R.id.image_best_price_item)
        val stock: TextView = v.findViewById(R.id.label_best_price_item_stock)
        val itemName: TextView = v.findViewById(R.id.label_best_price_item_name)
        val shopName: TextView = v.findViewById(R.id.label_best_price_item_shop_name)
        val price: TextView = v.findViewById(R.id.label_best_price_item_price)
        val rate: PointRateItemDetailTextView = v.findViewById(R.id.label_best_price_point_rate)
        val point: TextView = v.findViewById(R.id.label_best_price_point_count)
    }

}
