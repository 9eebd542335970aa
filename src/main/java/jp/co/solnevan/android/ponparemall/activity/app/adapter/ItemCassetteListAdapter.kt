/*
 * Binds item DTOs to list rows that show the shop, price, optional discount and campaign badges,
 * points, shipping label, a favorite toggle and an optional close button. Callers change the list
 * through add, addAll, resetAll, remove, restore and clear, and each sends a matching RecyclerView
 * notification. Every listener call is skipped when the listener is null. The favorite state is
 * kept both on the DTO and in the button's tag, and the tag decides what the next tap does.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.ItemCassetteDto
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.animateToTurnOffFavorite
import jp.co.solnevan.android.ponparemall.util.animateToTurnOnFavorite

/**
 * 商品カセット用Adapter
 */
class ItemCassetteListAdapter(
    private val context: Context,
    private val isValidCloseButton: Boolean,
    private val listener: OnClickListener?
) :
    RecyclerView.Adapter<ItemCassetteListAdapter.ViewHolder>() {

    /**
     * Flags arrive as strings, and "1" means on. ADD_TAG and DELETE_TAG go into the favorite
     * button's tag to mark whether the next tap adds or removes.
     */
    companion object {
        private const val DISCOUNT_FLG_ON = "1"
        private const val SC_CAMPAIGN_FLG_ON = "1"

        private const val ADD_TAG = "1"
        private const val DELETE_TAG = "0"
    }

    private var dataSet: MutableList<ItemCassetteDto> = mutableListOf()

    /**
     * Returns the adapter's own list typed as read-only, not a copy, so later changes to the
     * adapter show through it.
     */
    val currentDataSet: List<ItemCassetteDto>
        get() = dataSet

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_cassette_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * Sets every view's text, visibility and listener on each bind, because holders are reused for
     * other items.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSet[position]

        PicassoUtil.loadUriCrop(item.itemImageUrl, holder.itemImage)
        holder.itemName.text = item.itemName
        holder.shopName.text = item.shopName
        holder.price.text = LayoutUtil.getFormat3Separator(item.salePriceIncTax?.toString())
        //割引表示 割引フラグが1の場合
        if (item.discountFlg != null && item.discountFlg.equals(DISCOUNT_FLG_ON)) {
            holder.discount_before_price.text = (item.firstPrice?.toString())
            holder.discount_before_price.visibility = View.VISIBLE

            // Assigning paint.flags replaces all paint flags with strike-through alone.
            holder.discount_before_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            holder.discount_before_price.text = (String.format(context.resources.getString(R.string.label_yen_format), item.firstPrice ?: 0))
            holder.discount_before_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            holder.discount_before_price.visibility    = View.VISIBLE
            holder.discount_before_price_arrow.visibility = View.VISIBLE
            holder.inc_discount.visibility = View.VISIBLE
        } else {
            holder.inc_discount.visibility = View.GONE
            holder.discount_before_price.visibility = View.GONE
            holder.discount_before_price_arrow.visibility = View.GONE
        }

        //セールキャンペーン表記 SCキャンペーンフラグが1の場合
        if (item.isScCampaignFlg != null && item.isScCampaignFlg.equals(SC_CAMPAIGN_FLG_ON)) {
            holder.inc_sccampaign.visibility = View.VISIBLE
        } else {
            holder.inc_sccampaign.visibility = View.GONE
        }

        // A null point rate is shown as "0".
        holder.pointRate.setPointRate((item.pointRate ?: 0).toString())

        //会員ポイント数
        if (item.pointCount == null) {
            holder.pointCount.text = (item.pointCount?.toString())
            holder.pointCount.visibility = View.GONE
            holder.pointSuffix.visibility = View.GONE
        } else {
            // The point count is formatted with separators in the same way as the price.
            holder.pointCount.text = LayoutUtil.getFormat3Separator(item.pointCount?.toString())
            holder.pointCount.visibility = View.VISIBLE
            holder.pointSuffix.visibility = View.VISIBLE
        }

        // Shipping-included items get the red background, and all others get the gray one.
        if (item.isIncludeShipping) {
            holder.shipping.text = context.resources.getString(R.string.label_itemlist_inc_shipping)
            holder.shipping.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_item_cell_small_text_red)
        } else {
            holder.shipping.text = context.resources.getString(R.string.label_itemlist_exc_shipping)
            holder.shipping.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_item_cell_small_text_gray)
        }

        // The tag records the action for the next tap: a favorite item gets DELETE_TAG and the
        // others get ADD_TAG.
        if (item.isFavorite) {
            holder.favoriteButton.setBackgroundResource(R.drawable.icon_favorite_action)
            holder.favoriteButton.tag = DELETE_TAG
        } else {
            holder.favoriteButton.setBackgroundResource(R.drawable.icon_favorite_disabled)
            holder.favoriteButton.tag = ADD_TAG
        }

        holder.favoriteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val shopUrl = item.shopUrl ?: return
                val itemManageId = item.itemManageId ?: return

                // The branch is chosen from the tag, not the DTO. Each path updates the DTO, the
                // tag, the listener and the animation together so all of them stay in agreement.
                if (view.tag == ADD_TAG) {
                    item.isFavorite = true
                    view.tag = DELETE_TAG
                    listener?.onFavorite(shopUrl, itemManageId, true)
                    view.animateToTurnOnFavorite()
                } else {
                    item.isFavorite = false
                    view.tag = ADD_TAG
                    listener?.onFavorite(shopUrl, itemManageId, false)
                    view.animateToTurnOffFavorite()
                }
            }
        })
        holder.cassette.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val shopUrl = item.shopUrl ?: return
                val itemManageId = item.itemManageId ?: return

                listener?.onClick(shopUrl, itemManageId)
            }
        })
        // The close listener receives the position captured at this bind. Because remove and
        // restore notify a range change, the shifted rows are bound again and get their new
        // positions.
        holder.closeButton.visibility = if (isValidCloseButton) {
            holder.closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener?.onClose(item, position)
                }
            })
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun getItemCount(): Int = dataSet.size

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cassette: ConstraintLayout = view.findViewById(R.id.item_cassette)
        val favoriteButton: ImageView = view.findViewById(R.id.favorite_button)
        val itemImage: ImageView = view.findViewById(R.id.item_image)
        val shopName: TextView = view.findViewById(R.id.shop_name)
        val itemName: TextView = view.findViewById(R.id.item_name)
        val price: TextView = view.findViewById(R.id.price)
        val shipping: TextView = view.findViewById(R.id.inc_shipping)
        val pointRate: PointRateItemDetailTextView = view.findViewById(R.id.point_rate)
        val pointCount: TextView = view.findViewById(R.id.point_count)
        val pointSuffix: TextView = view.findViewById(R.id.point_count_suffix)
        val closeButton: RelativeLayout = view.findViewById(R.id.close_button)
        val discount_before_price: TextView = view.findViewById(R.id.discount_before_price)
        val inc_discount: TextView = view.findViewById(R.id.inc_discount)
        val discount_before_price_arrow: TextView = view.findViewById(R.id.discount_before_price_arrow)
        val inc_sccampaign: TextView = view.findViewById(R.id.inc_cpkangensai)
    }

    /**
     * Appends one item. The old count is the new item's index.
     */
    fun add(info: ItemCassetteDto) {
        val index = itemCount
        dataSet.add(info)
        notifyItemInserted(index)
    }

    /**
     * Any existing rows are cleared first with a full redraw, and then the new items are reported
     * as inserted from 0. A null list leaves the adapter empty.
     */
    fun resetAll(infoList: List<ItemCassetteDto>?) {
        if (!dataSet.isEmpty()) {
            clear()
        }
        if (infoList != null) {
            val index = infoList.size
            dataSet.addAll(infoList)
            notifyItemRangeInserted(0, index)
        }
    }

    /**
     * Appends after the current last row, and a null list changes nothing. For example, with 10
     * rows and 5 new items, it reports an insert of 5 at index 10.
     */
    fun addAll(infoList: List<ItemCassetteDto>?) {
        val index = itemCount
        if (infoList != null) {
            val count = infoList.size
            dataSet.addAll(infoList)
            notifyItemRangeInserted(index, count)
        }
    }

    /**
     * Positions at or past the end are ignored. After the removal, the following rows are bound
     * again so their close listeners get the new positions.
     */
    fun remove(position: Int) {
        if (position < dataSet.size) {
            dataSet.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, dataSet.size)
        }
    }

    /**
     * Empties the list and redraws all rows.
     */
    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the DTO at that position, and a position out of range throws.
     */
    fun get(position: Int): ItemCassetteDto {
        return dataSet[position]
    }

    /**
     * Inserts the DTO back at a position from 0 to the current size, for example after remove, and
     * rebinds the following rows so their positions update.
     */
    fun restore(dto: ItemCassetteDto, position: Int) {
        dataSet.add(position, dto)
        notifyItemInserted(position)
        notifyItemRangeChanged(position, itemCount)
    }

    /**
     * Every method receives the bound DTO's data. onClick and onFavorite are called only when both
     * the shop URL and the manage ID are non-null.
     */
    interface OnClickListener {

        fun onClick(shopUrl: String, itemManageId: String)

        fun onClose(itemCassette: ItemCassetteDto, position: Int)

        fun onFavorite(shopUrl: String, itemManageId: String, isAdded: Boolean)
    }
}
