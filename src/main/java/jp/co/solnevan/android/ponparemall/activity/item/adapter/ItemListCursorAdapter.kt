/*
 * Binds a cursor of search results to a RecyclerView whose first row is a header holding a
 * horizontal suggestion list. Position 0 gets the HEAD_VIEW type and every other position gets
 * type 0, and onCreateViewHolder uses that type to inflate either the header or a result card. For
 * a card, the cursor handed to onBindViewHolder goes to ContentViewHolder.setData, which turns the
 * current row into an ItemSearch and fills the card. The header's visibility and the compare-price
 * flag are changed through setters and only show up when rows are next bound.
 */
package jp.co.solnevan.android.ponparemall.activity.item.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.decoration.HorizontalSuggestDecoration
import jp.co.solnevan.android.ponparemall.activity.search.adapter.SearchResultSuggestAdapter
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.ds.dao.ItemSearchDao
import jp.co.solnevan.android.ponparemall.ds.entity.ItemSearch
import jp.co.solnevan.android.ponparemall.interfaces.SearchResultOnClickListener
import jp.co.solnevan.android.ponparemall.ui.holder.DataHolder
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil

class ItemListCursorAdapter(
    private var context: Context,
    cursor: Cursor?,
    private var listener: SearchResultOnClickListener,
    private var headAdapter: SearchResultSuggestAdapter
) : CursorRecyclerViewAdapter<RecyclerView.ViewHolder>(context, cursor) {

    /**
     * Applied to the header on every bind; stays View.GONE until setHeadAdapterVisibility changes
     * it.
     */
    private var headVisible: Int = View.GONE

    companion object {
        private const val HEAD_VIEW = 1
        /**
         * Kept in the companion, so a single value is shared by every instance of this adapter.
         */
        private var isComparisonTarget: Boolean = false
        /**
         * True only when the text parses as a Long. Null becomes an empty string and fails; "123"
         * and "-5" pass; "12a" and a number beyond Long range fail.
         */
        fun isNumber(num: String?): Boolean {
            return try {
                java.lang.Long.parseLong(num ?: "")
                true
            } catch (e: NumberFormatException) {
                false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder
        if (viewType == HEAD_VIEW) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_layout_search_result_head, parent, false)
            holder = HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_layout_search_result_list_body, parent, false)
            holder = ContentViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, cursor: Cursor) {
        if (viewHolder is ContentViewHolder) {
            cursor.moveToPosition(cursor.position)
            viewHolder.setData(cursor, context, listener)
        } else {
            viewHolder as HeaderViewHolder
            // The same headAdapter instance is attached every time the header is bound.
            viewHolder.head.adapter = headAdapter
            // Decorations are removed from the last index down to 0, so removal never shifts a
            // pending index. The one decoration added next does not pile up over repeated binds.
            for (i in viewHolder.head.itemDecorationCount - 1 downTo 0) {
                viewHolder.head.removeItemDecorationAt(i)
            }
            viewHolder.head.addItemDecoration(HorizontalSuggestDecoration.createItemDecoration(context))
            // headVisible is read here, so a call to setHeadAdapterVisibility shows only after the
            // header is bound again.
            viewHolder.head.visibility = headVisible
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header; every other position is a result card.
        return if (position == 0) HEAD_VIEW else 0
    }

    /**
     * Cards already on screen keep their compare-price state until they are bound again.
     */
    fun setComparisonTarget(flg: Boolean) {
        isComparisonTarget = flg
    }

    fun setHeadAdapterVisibility(visible: Int) {
        headVisible = visible
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var head: RecyclerView = view.findViewById(R.id.result_suggest)
    }

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val content: ConstraintLayout = view.findViewById(R.id.cassette_search_result_list)
        private val itemImage: ImageView = view.findViewById(R.id.image_search_result_item)
        private val item: TextView = view.findViewById(R.id.label_search_result_item_name)
        private val shopName: TextView = view.findViewById(R.id.label_search_result_item_shop_name)
        private val price: TextView = view.findViewById(R.id.label_search_result_item_price)
        private val priceSuffix: TextView = view.findViewById(R.id.label_search_result_item_price_suffix)
        private val soldOut: TextView = view.findViewById(R.id.label_search_result_item_sold_out)
        private val rate: PointRateItemDetailTextView = view.findViewById(R.id.label_search_result_item_point_rate)
        private val point: TextView = view.findViewById(R.id.label_search_result_item_point_count)
        private val freeShipping: TextView = view.findViewById(R.id.label_search_result_item_shipping)
        private val score: ImageView = view.findViewById(R.id.image_search_result_item_review_star)
        private val comparePrice: TextView = view.findViewById(R.id.button_search_result_item_compare_price)

        private var dataHolder: DataHolder? = null

        /**
         * Builds an ItemSearch from the cursor's current row and fills the card. Each branch sets
         * both states of a view, because holders are reused for different rows.
         */
        fun setData(c: Cursor, context: Context, listener: SearchResultOnClickListener?) {
            val search = ItemSearchDao().createDto(c)
            // Rows with id 0 show nothing and take no taps.
            if (search.id == 0L) {
                content.setOnClickListener(null)
                // INVISIBLE rather than GONE, so the empty card still takes its place in the list.
                content.visibility = View.INVISIBLE
                comparePrice.visibility = View.GONE
                comparePrice.setOnClickListener(null)
                return
            }
            content.visibility = View.VISIBLE
            // The position is taken now because the click lambda runs later, when the cursor may
            // be on another row.
            val bindPosition = c.position
            content.setOnClickListener {
                listener?.onClick(search, bindPosition)
            }
            PicassoUtil.loadUriInside(
                    search.itemImgUrl,
                    itemImage,
                    130, 130,
                    R.drawable.top_err)
            item.text = search.itemName
            shopName.text = search.shopName


            // Free-shipping rows get the included-shipping text on a red background; all others
            // get the excluded text on gray.
            if (search.incShippingFlg) {
                freeShipping.text = context.resources.getString(R.string.label_itemlist_inc_shipping)
                freeShipping.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_item_cell_small_text_red)
            } else {
                freeShipping.text = context.resources.getString(R.string.label_itemlist_exc_shipping)
                freeShipping.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_item_cell_small_text_gray)
            }
            score.setImageResource(ReviewUtil.getStarResource(search.reviewScore))
            // The star image is set above regardless, and ReviewUtil.isEvaluate alone decides
            // whether it is visible.
            score.visibility = getViewVisibility(ReviewUtil.isEvaluate(search.reviewScore))
            // Out-of-stock items turn price and suffix gray and show the sold-out label; in-stock
            // items reverse all three.
            if (search.inStockFlg) {
                price.setTextColor(ContextCompat.getColor(context, R.color.price_text))
                priceSuffix.setTextColor(ContextCompat.getColor(context, R.color.price_text))
                soldOut.visibility = View.GONE
            } else {
                price.setTextColor(ContextCompat.getColor(context, R.color.text_light_gray2))
                priceSuffix.setTextColor(ContextCompat.getColor(context, R.color.text_light_gray2))
                soldOut.visibility = View.VISIBLE
            }


            price.text = LayoutUtil.getFormat3Separator(search.salePriceIncTax)
            rate.setPointRate(search.pointRate.toInt())
            point.text = LayoutUtil.getFormatPointCount(search.pointCount)

            // All four conditions are needed: not an ad, a janCode that parses as a Long, in
            // stock, and the shared flag on. For example, an in-stock non-ad row with janCode
            // "123" shows the button only after setComparisonTarget(true).
            if (!search.isAd && isNumber(search.janCode) && search.inStockFlg && isComparisonTarget) {
                comparePrice.visibility = View.VISIBLE
                comparePrice.setOnClickListener {
                    // janCode is read at tap time; if it is null, or listener is null, the tap
                    // does nothing.
                    listener?.run { search.janCode?.let { listener.onCompareInfoClick(it) } }
                }
            } else {
                // Both visibility and handler are reset, so a recycled holder keeps neither the
                // button nor the handler of an earlier row.
                with(comparePrice) {
                    visibility = View.GONE
                    setOnClickListener(null)
                }
            }

            // Stores the bound row's ids, shop URL and cursor position in this holder's
            // dataHolder.
            val holder = DataHolder()
            holder.itemId = search.itemId
            holder.itemManageId = search.itemManageId
            holder.shopId = search.shopId
            holder.shopUrl = search.shopUrl
            holder.position = c.position
            dataHolder = holder
        }
    }
}
