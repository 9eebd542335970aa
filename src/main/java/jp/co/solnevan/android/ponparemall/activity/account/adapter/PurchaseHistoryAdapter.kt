/*
 * Builds the purchase history list: row 0 is always a header with the period selector and any
 * unpaid orders, followed by one row per order or, when there are no orders, one empty-state row.
 * Each order row hosts its own nested item adapter, and this adapter passes itself in as that
 * adapter's item listener, so item clicks travel from the order row to this adapter and then to
 * clickListener. Header and order buttons call clickListener directly when tapped. Data arrives
 * through refresh or addAll, which replace the whole list and redraw every row, while
 * clickListener, unpaidOrderList and selectPeriodText are read only when rows are bound.
 */
package jp.co.solnevan.android.ponparemall.activity.account.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.OrderStatus
import jp.co.solnevan.android.ponparemall.enums.SendStatus
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.OrderHistoryInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.UnpaidOrderInfo
import jp.co.solnevan.android.ponparemall.util.PonpareMallStringUtil

class PurchaseHistoryAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnPurchaseHistoryItemClickListener {
    /**
     * Row kinds whose ordinals serve as the integer view types, so getItemViewType and
     * onCreateViewHolder agree as long as both go through ordinal.
     */
    enum class ViewType {
        Header,
        Order,
        Empty
    }

    private var dataSet = listOf<OrderHistoryInfo>()
    var clickListener: OnPurchaseHistoryClickListener? = null
    /**
     * Setting this or selectPeriodText does not redraw anything; the header shows the new values
     * on its next bind, for example after refresh or addAll.
     */
    var unpaidOrderList: List<UnpaidOrderInfo>? = null
    var selectPeriodText: String? = null

    /**
     * With three orders, position 0 gives Header and positions 1 to 3 give Order; with no orders,
     * position 1 gives Empty.
     */
    override fun getItemViewType(position: Int): Int {
        val type: ViewType = when {
            position == 0 -> ViewType.Header
            dataSet.isEmpty() -> ViewType.Empty
            else -> ViewType.Order
        }
        return type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.Header.ordinal -> HeaderViewHolder.create(parent)
            ViewType.Empty.ordinal -> EmptyViewHolder.create(parent)
            else -> OrderViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.setData(selectPeriodText, unpaidOrderList, this)
        } else if (holder is OrderViewHolder) {
            // Position is shifted by one for the header, so position 1 binds dataSet[0]; the empty
            // row has nothing to bind.
            holder.setData(dataSet[position - 1], this, this)
        }
    }

    // Header row plus either one row per order or a single empty-state row
    override fun getItemCount(): Int {
        return if (dataSet.isNotEmpty()) dataSet.size + 1 else 2
    }

    fun refresh(infoList: List<OrderHistoryInfo>?) {
        // A null list is ignored and the current rows stay as they are; a non-null list, even an
        // empty one, replaces them.
        infoList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    fun addAll(infoList: List<OrderHistoryInfo>?) {
        infoList?.let {
            dataSet = it
            notifyDataSetChanged()
        }
    }

    fun clear() {
        // Leaves the list showing only the header plus the empty-state row.
        dataSet = listOf()
        notifyDataSetChanged()
    }

    /**
     * Item-level clicks from the nested item lists are forwarded to clickListener, and are dropped
     * if none is set.
     */
    override fun onClickItem(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo) {
        clickListener?.onClickItem(orderInfo, itemInfo)
    }

    override fun onClickAddCart(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo) {
        clickListener?.onClickAddCart(orderInfo, itemInfo)
    }

    override fun onClickShopReview(orderInfo: OrderHistoryInfo) {
        clickListener?.onClickShopReview(orderInfo)
    }

    override fun onClickItemReview(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo) {
        clickListener?.onClickItemReview(orderInfo, itemInfo)
    }

    class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textOrderDate = view.findViewById<TextView>(R.id.text_order_date)
        private val textOrderNo = view.findViewById<TextView>(R.id.text_order_no)
        private val textCanceled = view.findViewById<TextView>(R.id.text_purchase_status_cancel)
        private val textShippingStatus = view.findViewById<TextView>(R.id.text_shipping_status)
        private val iconShipped = view.findViewById<TextView>(R.id.icon_shipped)
        private val iconCanceled = view.findViewById<TextView>(R.id.icon_canceled)
        private val itemList = view.findViewById<RecyclerView>(R.id.purchase_order_item_list)
        private val goToInquiry = view.findViewById<TextView>(R.id.go_to_inquiry_about_order)
        private val goToOrderDetail = view.findViewById<TextView>(R.id.go_to_order_detail)

        fun setData(data: OrderHistoryInfo, parent: PurchaseHistoryAdapter, clickListener: OnPurchaseHistoryItemClickListener) {
            // These lambdas read parent.clickListener at tap time, so a listener assigned after
            // binding still receives the clicks.
            goToInquiry.setOnClickListener { parent.clickListener?.onClickInquiry(data) }
            goToOrderDetail.setOnClickListener { parent.clickListener?.onClickPurchaseDetail(data) }
            // A cancelled order shows the cancel label, hides the inquiry link and passes the flag
            // on to the item adapter.
            val canceled = data.orderSts == OrderStatus.Cancel.value
            // The pattern comes from a string resource, and Locale.US keeps the output independent
            // of the device locale.
            val dateFormatter = SimpleDateFormat(parent.context.getString(R.string.label_purchase_history_ts_format), Locale.US)
            // Formatting errors are swallowed. The date view is then cleared, so a recycled holder
            // does not show a previous order's date.
            runCatching {
                textOrderDate.text = dateFormatter.format(data.getOrderTsDate())
            }.onFailure { textOrderDate.text = "" }

            textOrderNo.text = data.orderNo
            setShippingStatus(data, parent.context)
            textCanceled.visibility = if (canceled) View.VISIBLE else View.GONE

            // A new item adapter is built on every bind, so a recycled row never keeps the
            // previous order's items.
            val adapter = PurchaseHistoryItemAdapter(parent.context, data, canceled)
            adapter.clickListener = clickListener
            adapter.addAll(data.itemInfoList)
            itemList.adapter = adapter
            goToInquiry.visibility = if (canceled) View.GONE else View.VISIBLE
        }

        private fun setShippingStatus(data: OrderHistoryInfo, context: Context) {
            // Both icons are reset first because holders are recycled; each branch below then
            // shows at most one of them.
            iconShipped.visibility = View.GONE
            iconCanceled.visibility = View.GONE
            // Shipped or proceeded orders and cancelled shipments show procTs beside their icon;
            // Original shows a fixed label, and any other status shows a generic one.
            when (data.sendSts) {
                SendStatus.AfterShipping.value,
                SendStatus.Proceeded.value -> {
                    textShippingStatus.text = data.procTs
                    iconShipped.visibility = View.VISIBLE
                }
                SendStatus.Cancel.value -> {
                    textShippingStatus.text = data.procTs
                    iconCanceled.visibility = View.VISIBLE
                }
                SendStatus.Original.value -> {
                    textShippingStatus.text = context.getString(R.string.label_purchase_history_status_original_text)
                }
                else -> {
                    textShippingStatus.text = context.getString(R.string.label_purchase_history_status_other)
                }
            }
        }

        companion object {
            /**
             * Inflated with attachToRoot false because RecyclerView attaches the view itself.
             */
            fun create(parent: ViewGroup): OrderViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_layout_purchase_history_order, parent, false)
                return OrderViewHolder(view)
            }
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val selectPeriod = view.findViewById<TextView>(R.id.button_select_period)
        private val unpaidOrderArea = view.findViewById<LinearLayout>(R.id.unpaid_order_area)
        private val unpaidOrderCountText = view.findViewById<TextView>(R.id.text_unpaid_order_count)
        private val unpaidOrderListView = view.findViewById<LinearLayout>(R.id.list_unpaid_order)

        fun setData(
            selectPeriodText: String?,
            unpaidOrderList: List<UnpaidOrderInfo>?,
            parent: PurchaseHistoryAdapter
        ) {
            selectPeriod.setOnClickListener { parent.clickListener?.onClickSelectPeriod() }

            // A null or empty list hides the whole unpaid area.
            if (unpaidOrderList.isNullOrEmpty()) {
                unpaidOrderArea.visibility = View.GONE
            } else {
                unpaidOrderArea.visibility = View.VISIBLE
                // With two unpaid orders, the string "2" is passed through
                // PonpareMallStringUtil.hankakuNumberToZenkakuNumber, and the result is
                // substituted into the count format string.
                unpaidOrderCountText.text = String.format(
                    parent.context.getString(R.string.label_purchase_unpaid_order_count),
                    PonpareMallStringUtil.hankakuNumberToZenkakuNumber(unpaidOrderList.size.toString()))

                val dateFormatter = SimpleDateFormat(parent.context.getString(R.string.label_purchase_history_ts_format), Locale.US)

                // Removes rows from any earlier bind so that rebinding the header does not append
                // duplicates.
                unpaidOrderListView.removeAllViews()
                unpaidOrderList.forEach { info ->
                    val view = View.inflate(parent.context, R.layout.layout_unpaid_order, null)

                    // Each row is freshly inflated, so a date that fails to format leaves the
                    // layout's own text in place.
                    runCatching {
                        view.findViewById<TextView>(R.id.text_order_date).text = dateFormatter.format(info.getOrderDtDate())
                    }
                    view.findViewById<TextView>(R.id.text_order_no).text = info.orderNo
                    view.findViewById<TextView>(R.id.button_pay).apply {
                        // Each pay button captures its own info, so a tap reports that specific
                        // unpaid order.
                        setOnClickListener {
                            parent.clickListener?.onClickPayUnpaid(info)
                        }
                    }
                    unpaidOrderListView.addView(view)
                }
            }

            selectPeriod.text = selectPeriodText
        }

        companion object {
            fun create(parent: ViewGroup): HeaderViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_layout_purchase_history_header, parent, false)
                return HeaderViewHolder(view)
            }
        }
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            fun create(parent: ViewGroup): EmptyViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_layout_purchase_history_empty, parent, false)
                return EmptyViewHolder(view)
            }
        }
    }
}
