/*
 * Binds a Cursor-backed RecyclerView as a grid of search results, with a header row at position 0
 * that holds a horizontal suggestion list driven by headAdapter. Every other row becomes a
 * ContentViewHolder, which turns the current cursor row into a DTO via ItemSearchDao and fills the
 * name, image, price, shipping, stock, point and review views. Taps go to the
 * SearchResultOnClickListener. A compare-price button appears only after
 * setComparisonTarget(true), and only for rows that qualify.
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
import jp.co.solnevan.android.ponparemall.interfaces.SearchResultOnClickListener
import jp.co.solnevan.android.ponparemall.ui.holder.DataHolder
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil

class ItemGridCursorAdapter(
    private val context: Context,
    cursor: Cursor?,
    private val listener: SearchResultOnClickListener,
    private val headAdapter: SearchResultSuggestAdapter
) : CursorRecyclerViewAdapter<RecyclerView.ViewHolder>(context, cursor) {

    /**
     * isComparisonTarget lives in the companion, so one setComparisonTarget call affects rows
     * bound by every instance of this adapter. ContentViewHolder, a nested non-inner class, reads
     * it directly.
     */
    companion object {
        private var isComparisonTarget = false
        /**
         * Reports whether the text parses as a Long. "4901234567890" gives true, while null,
         * "49-01", or a value beyond the Long range give false because toLong throws.
         */
        fun isNumber(num: String?): Boolean {
            var res = false
            try {
                (num ?: "").toLong()
                res = true
            } catch (e: NumberFormatException) { }
            return res
        }

        private const val HEAD_VIEW: Int = 1
    }

    /**
     * Starts as GONE, so the suggestion header stays hidden until setHeadAdapterVisibility passes
     * another value. That value is applied on the next header bind.
     */
    private var headVisible: Int = View.GONE

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        lateinit var viewHolder: RecyclerView.ViewHolder
        if (viewType == HEAD_VIEW) {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.adapter_layout_search_result_head, parent, false)
            viewHolder = HeaderViewHolder(view)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.adapter_layout_search_result_grid_body, parent, false)
            viewHolder = ContentViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        cursor: Cursor
    ) {
        // Holders are told apart by type rather than position: anything that is not a
        // ContentViewHolder must be the header created for HEAD_VIEW.
        if (viewHolder is ContentViewHolder) {
            cursor.moveToPosition(cursor.position)
            viewHolder.setData(cursor, context, listener)
        } else {
            viewHolder as HeaderViewHolder
            viewHolder.head.adapter = headAdapter
            // Removing every decoration before adding one keeps repeated binds from stacking
            // spacing. The loop runs from the last index down so each removal doesn't shift
            // indexes still to visit.
            for (i in viewHolder.head.itemDecorationCount - 1 downTo 0) {
                viewHolder.head.removeItemDecorationAt(i)
            }
            viewHolder.head.addItemDecoration(HorizontalSuggestDecoration.createItemDecoration(context))
            viewHolder.head.visibility = headVisible
        }
    }


    /**
     * Position 0 maps to HEAD_VIEW (1), and every other position maps to 0, the grid body layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (isHeader(position)) return HEAD_VIEW else return 0
    }

    fun setComparisonTarget(flg: Boolean) {
        isComparisonTarget = flg
    }

    /**
     * This only stores the value, so the header must be rebound (for example via
     * notifyItemChanged) before the change shows.
     */
    fun setHeadAdapterVisibility(visible: Int) {
        headVisible = visible
    }

    fun isHeader(position: Int): Boolean {
        if (position == 0) return true
        else return false
    }

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var dataHolder: DataHolder? = null
        private val content: ConstraintLayout =
            view.findViewById<View>(R.id.cassette_search_result_grid) as ConstraintLayout
        private val itemImage: ImageView =
            view.findViewById<View>(R.id.image_search_result_item) as ImageView
        private val item: TextView? =
            view.findViewById<View>(R.id.label_search_result_item_name) as TextView
        private val price: TextView? =
            view.findViewById<View>(R.id.label_search_result_item_price) as TextView
        private val priceSuffix: TextView? =
            view.findViewById<View>(R.id.label_search_result_item_price_suffix) as TextView
        private val soldOut: TextView? =
            view.findViewById<View>(R.id.label_search_result_item_sold_out) as TextView
        private val freeShipping: TextView? =
            view.findViewById<View>(R.id.label_search_result_item_shipping) as TextView
        private val rate: PointRateItemDetailTextView? =
            view.findViewById<View>(R.id.label_search_result_item_point_rate) as PointRateItemDetailTextView
        private val point: TextView? =
            view.findViewById<View>(R.id.label_search_result_item_point_count) as TextView
        private val score: ImageView? =
            view.findViewById<View>(R.id.image_search_result_item_review_star) as ImageView
        private val comparePrice: TextView? =
            view.findViewById<View>(R.id.button_search_result_item_compare_price) as TextView

        /**
         * Reads the cursor's current row into a DTO, so the cursor must already be positioned on
         * that row.
         */
        fun setData(c: Cursor, context: Context, listener: SearchResultOnClickListener?) {
            val dao = ItemSearchDao()
            val s = dao.createDto(c)
            if (s.id == 0L) { // Skip rows without a valid item id
                // The reset below clears the listeners and hides the compare button, so a recycled
                // holder keeps no click handler or visibility from an earlier item.
                content.setOnClickListener(null)
                content.visibility = View.INVISIBLE
                comparePrice?.visibility = View.GONE
                comparePrice?.setOnClickListener(null)
                return
            }
            content.visibility = View.VISIBLE
            // The position is captured now because the cursor moves on as other rows bind; the
            // click then reports the row this holder was bound for.
            val pos = c.position
            content.setOnClickListener { listener?.onClick(s, pos) }
            PicassoUtil.loadUriInside(s.itemImgUrl, itemImage, 160, 160, R.drawable.top_err)
            item?.text = s.itemName
            // incShippingFlg picks both the label text and the red or gray badge background.
            if (s.incShippingFlg) {
                freeShipping?.text = context.resources.getString(R.string.label_itemlist_inc_shipping)
                freeShipping?.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_item_cell_small_text_red)
            } else {
                freeShipping?.text = context.resources.getString(R.string.label_itemlist_exc_shipping)
                freeShipping?.background = ContextCompat.getDrawable(context, R.drawable.shape_bg_item_cell_small_text_gray)
            }
            score?.setImageResource(ReviewUtil.getStarResource(s.reviewScore))
            score?.visibility = getViewVisibility(ReviewUtil.isEvaluate(s.reviewScore))
            // Out-of-stock rows gray the price and its suffix and show the sold-out label.
            // In-stock rows use the price color and hide that label.
            if (s.inStockFlg) {
                val color1 = ContextCompat.getColor(context, R.color.price_text)
                price?.setTextColor(color1)
                priceSuffix?.setTextColor(color1)
                soldOut?.visibility = View.GONE
            } else {
                val color2 = ContextCompat.getColor(context, R.color.text_light_gray2)
                price?.setTextColor(color2)
                priceSuffix?.setTextColor(color2)
                soldOut?.visibility = View.VISIBLE
            }
            price?.text = LayoutUtil.getFormat3Separator(s.salePriceIncTax)
            rate?.setPointRate(s.pointRate.toInt())
            point?.text = LayoutUtil.getFormatPointCount(s.pointCount)
            // All four conditions must hold: not an ad, a numeric janCode, in stock, and
            // comparison enabled. For example, an in-stock non-ad row with janCode "ABC" keeps the
            // button hidden.
            if (!s.isAd && isNumber(s.janCode) && s.inStockFlg && isComparisonTarget) {
                comparePrice?.visibility = View.VISIBLE
                // The elvis return makes the tap do nothing if janCode is null when the button is
                // clicked.
                comparePrice?.setOnClickListener { listener?.onCompareInfoClick(s.janCode ?: return@setOnClickListener) }
            } else {
                comparePrice?.visibility = View.GONE
                comparePrice?.setOnClickListener(null)
            }
            dataHolder = DataHolder()
            dataHolder?.itemManageId = s.itemManageId
            dataHolder?.shopId = s.shopId
            dataHolder?.shopUrl = s.shopUrl
            dataHolder?.position = c.position
        }
    }

    /**
     * Exposes the suggestion RecyclerView from the head layout. Its adapter, decoration and
     * visibility are all set in onBindViewHolder on every bind.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var head: RecyclerView = view.findViewById(R.id.result_suggest)
    }
}
