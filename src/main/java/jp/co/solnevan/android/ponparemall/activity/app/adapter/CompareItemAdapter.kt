/*
 * Shows a comparison list of CompareItemInfo rows and, once the list holds any data, one footer
 * row after the last item. getItemCount reserves the extra slot, getItemViewType marks it as
 * FOOTER, and onCreateViewHolder inflates the layout that matches the type. onBindViewHolder fills
 * only the body rows, working out the displayed price from the shipping-fee state. refresh
 * replaces the data, addAll appends to it and clear empties it, and each then redraws the whole
 * list.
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
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto.CompareItemInfo
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator

/**
 * 比較リストアイテム用Adapter
 */
class CompareItemAdapter(val mContext: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sole source of row positions; refresh swaps in a new list built by toMutableList, so later
     * changes to the caller's list do not reach this adapter.
     */
    private var dataSet = mutableListOf<CompareItemInfo>()
    /**
     * Called with (shopUrl, itemManageId) only when both are non-null; while it is null, row taps
     * do nothing.
     */
    var compareItemClickedListener: ((String, String) -> Unit)? = null

    /**
     * RecyclerView.Adapter実装
     */
    override fun getItemViewType(position: Int): Int = when {
        // With 3 items lastIndex is 2, so positions 0 to 2 are CONTENT and position 3, the slot
        // getItemCount adds, is FOOTER.
        position > dataSet.lastIndex -> ViewType.FOOTER.value
        else -> ViewType.CONTENT.value
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Only the FOOTER value selects the footer layout; every other value gets the body layout.
        return if (viewType == ViewType.FOOTER.value) {
            val view = LayoutInflater.from(mContext)
                       .inflate(R.layout.adapter_layout_compare_item_footer,
                                parent, false)
            CompareItemFooterViewHolder(view)
        } else {
            val view = LayoutInflater.from(mContext)
                       .inflate(R.layout.adapter_layout_compare_item_body,
                                parent, false)
            CompareItemBodyViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CompareItemFooterViewHolder -> {
                // 処理なし
            }
            is CompareItemBodyViewHolder -> {
                // Body holders are only created for CONTENT positions, which are at most
                // lastIndex, so this index stays inside dataSet.
                val info = dataSet[position]

                // リストアイテムクリック
                holder.itemCassette.setOnClickListener{
                    // Each bind sets a new listener on the row, so a recycled view reports the
                    // item it currently shows.
                    info.shopUrl?.let { shopUrl ->
                        info.itemManageId?.let { itemManageId ->
                            compareItemClickedListener?.invoke(shopUrl, itemManageId)
                        }
                    }
                }
                // 画像表示
                PicassoUtil.loadUriCrop(info.itemImgInfoList?.firstOrNull()?.itemImgUrl,
                                        holder.itemImage,
                                        R.drawable.top_err)
                // 各ラベル
                var totalPrice = info.salePriceIncTax
                // All three shipping labels are hidden first because holders are recycled, and a
                // previous row may have left one of them visible.
                holder.itemShippingFree.visibility = View.GONE
                holder.itemExcludeShipping.visibility = View.GONE
                holder.itemShippingCost.visibility = View.GONE
                when (info.shippingFeeState) {
                    // 送料固定
                    CompareItemInfo.ShippingFeeState.FIXED -> {
                        // A fixed fee of 0 shows the free-shipping label and leaves the total at
                        // the sale price.
                        if (info.minShippingFee == 0L) {
                            holder.itemShippingFree.visibility = View.VISIBLE
                        } else {
                            // Example: a sale price of 1980 with a fixed fee of 500 displays 2480;
                            // the fee is narrowed with toInt before it is added.
                            totalPrice += info.minShippingFee.toInt()
                            holder.itemShippingCost.text =
                                String.format(
                                    mContext.resources.getString(R.string.label_compare_price_shipping_fee), info.minShippingFee.toStringWithSeparator()
                                )
                            holder.itemShippingCost.visibility = View.VISIBLE
                        }
                    }
                    // 送料不定
                    CompareItemInfo.ShippingFeeState.INDEFINITE -> {
                        // When the fee is not fixed, only the exclude-shipping label is shown, and
                        // the total stays at the sale price.
                        holder.itemExcludeShipping.visibility = View.VISIBLE
                    }
                    else -> null
                }
                // The total includes shipping only in the FIXED case with a non-zero fee; all
                // other states show the sale price alone.
                holder.itemPrice.text = totalPrice.toStringWithSeparator()
                holder.itemShippingLowest.visibility = info.isBestPrice.getViewVisibility()
                info.pointRate?.let {
                    // The rate is truncated with toInt before it is passed to the custom view.
                    holder.itemPointRate.setPointRate(it.toInt())
                }
                holder.itemPoint.text = info.pointCount.toStringWithSeparator()
                holder.itemShopName.text = info.shopName
                holder.itemShopReview.setImageResource(ReviewUtil.getShopStarResource(info.shopReviewScore))
            }
        }
    }

    /**
     * An empty list yields 0 rows, so the footer never appears on its own.
     */
    override fun getItemCount(): Int = when {
        // フッター分加算
        dataSet.size > 0 -> dataSet.size + 1
        else -> 0
    }

    /* Public Method */
    /**
     * 全データ更新
     */
    fun refresh(infoList: List<CompareItemInfo>?) {
        infoList?.let {
            // A null argument leaves the current data untouched; an empty list replaces it and
            // hides the footer.
            dataSet = it.toMutableList()
            notifyDataSetChanged()
        }
    }

    /**
     * 全データ追加
     */
    fun addAll(infoList: List<CompareItemInfo>?) {
        infoList?.let {
            // Appends after the existing rows, which moves the footer to the new end when the list
            // is redrawn.
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * データクリア
     */
    fun clear() {
        // The count drops to 0, so the footer row is removed together with the items.
        dataSet.clear()
        notifyDataSetChanged()
    }

    /** ViewType */
    private enum class ViewType(val value: Int) {
        /**
         * These ints are the values returned by getItemViewType and checked in onCreateViewHolder.
         */
        CONTENT(0), FOOTER(1)
    }

    /** フッター用ViewHolder */
    private class CompareItemFooterViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    /** 内容表示用ViewHolder */
    private class CompareItemBodyViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once when the holder is created, so binding reads these fields
         * instead of searching the layout again.
         */
        val itemCassette: ConstraintLayout = view.findViewById(R.id.cassette_compare_item)
        val itemImage: ImageView = view.findViewById(R.id.image_compare_item)
        val itemPrice: TextView = view.findViewById(R.id.label_compare_item_price)
        val itemShippingLowest: TextView = view.findViewById(R.id.label_compare_item_price_lowest)
        val itemShippingFree: TextView = view.findViewById(R.id.label_compare_item_shipping_free)
        val itemExcludeShipping: TextView = view.findViewById(R.id.label_compare_item_exclude_shipping)
        val itemShippingCost: TextView = view.findViewById(R.id.label_compare_item_shipping_cost)
        val itemPointRate: PointRateItemDetailTextView = view.findViewById(R.id.label_compare_item_point_rate)
        val itemPoint: TextView = view.findViewById(R.id.label_compare_item_point)
        val itemShopName: TextView = view.findViewById(R.id.label_compare_item_shop_name)
        val itemShopReview: ImageView = view.findViewById(R.id.image_shop_review_star)
    }

}
