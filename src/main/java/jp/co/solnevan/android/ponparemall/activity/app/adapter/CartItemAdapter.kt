/*
 * Binds a list of cart item DTOs to rows showing the item image, name, price, tax, points, status
 * icons, a quantity spinner, SKU lines, option lines and a delete button. The adapter owns its
 * list, and callers change it only through add, addAll, remove, clear and reset, which each send
 * the matching RecyclerView notification. onBindViewHolder fills a recycled holder in a fixed
 * sequence of helper calls, and each call resets every view or listener it touches. Taps and
 * quantity changes each send an ScCart action and are passed on through the CartItemListener
 * registered with setListener, but only when the needed identifiers are present.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.common.setStyle
import jp.co.solnevan.android.ponparemall.dto.purchase.CartItemDto
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.OrderAcceptedCntKind
import jp.co.solnevan.android.ponparemall.enums.TaxKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScCart
import jp.co.solnevan.android.ponparemall.network.cart.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator

/**
 * The context is used for string resources, spinner adapters and the ScCart analytics calls, not
 * only for inflation.
 */
class CartItemAdapter(private val context: Context) : RecyclerView.Adapter<CartItemAdapter.ViewHolder>() {
    companion object {
        /**
         * Largest quantity offered in the spinner when the item has no limit of its own. It is
         * also the fallback when the Max kind has no maxPrchsCnt.
         */
        private const val CNT_MAX_SELECTION = 99
    }

    /**
     * The index in this list is the adapter position. Change it only through the public methods
     * below, so the notifications stay in step with the contents.
     */
    private var dataSet: MutableList<CartItemDto> = mutableListOf()
    /**
     * Stays null until setListener is called. While it is null, taps and quantity changes still
     * send analytics but are otherwise dropped.
     */
    private var cartItemListener: CartItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_layout_cart_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position past the end of the list leaves the holder as it was bound before.
        dataSet.getOrNull(position)?.let { item ->
            addHolderItem(holder, item)
            // Listeners are set again on every bind, so a recycled holder never acts on the
            // closures of the item it showed before.
            addHolderItemClick(holder, item)
            addHolderIcon(holder, item)
            addHolderSpinner(holder, item)
            addHolderSku(holder, item)
            addHolderOption(holder, item)
            addHolderDelete(holder, item)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    private fun addHolderItem(holder: ViewHolder, item: CartItemDto) {
        // 商品情報
        PicassoUtil.loadUriCrop(item.itemImgUrl, holder.itemImage)
        holder.itemName.text = item.itemName
        // Line total, not unit price. For example, 1200 × 3 units shows 3600, formatted with
        // separators.
        holder.priceIncludeTax.text = (item.salePriceIncTax * item.units).toStringWithSeparator()

        // 税区分
        val taxKindArray = context.resources.getStringArray(R.array.tax_kind)
        // The tax_kind array is indexed by the kind value minus one, so kind 1 maps to entry 0. A
        // null kind falls back to TaxKind.None's value.
        val taxKindPosition = (item.taxKind ?: TaxKind.None.value).toInt().minus(1)
        val taxKind = taxKindArray[taxKindPosition]

        // The discounted-tax wording is used only for the including and excluding kinds when
        // isDiscountedTax() is true. Every other kind gets the normal format.
        val taxFormatId = when (TaxKind.from(item.taxKind)) {
            TaxKind.Including, TaxKind.Excluding -> {
                when (item.isDiscountedTax()) {
                    true  -> R.string.format_shopping_cart_tax_kind_discount
                    false -> R.string.format_shopping_cart_tax_kind_normal
                }
            }
            else -> {
                R.string.format_shopping_cart_tax_kind_normal
            }
        }

        holder.taxKind.text = context.getString(taxFormatId, taxKind)

        // 消費税
        when (TaxKind.from(item.taxKind)) {
            TaxKind.Including, TaxKind.Excluding -> {
                val taxRateKind = item.itemTaxRateKind
                val taxRate = item.itemTaxRate
                val tax = item.itemTax

                // The tax line appears only when rate kind, rate and tax amount are all present.
                // The amount is multiplied by units as a Long, so 80 × 3 shows 240.
                if (taxRateKind != null && taxRate != null && tax != null) {
                    val productTax = tax.toLong() * item.units

                    holder.tax.text = context.getString(R.string.format_shopping_cart_tax, productTax)
                    holder.tax.visibility = View.VISIBLE
                } else {
                    holder.tax.visibility = View.GONE
                }
            }
            else -> {
                holder.tax.visibility = View.GONE
            }
        }

        // ポイント
        holder.pointCount.text = (item.pointCount * item.units).toStringWithSeparator()
    }

    private fun addHolderDelete(holder: ViewHolder, item: CartItemDto) {
        holder.deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Analytics are sent before the null checks. The listener is called only if
                // shopId, itemUid, shopUrl and itemManageId are all non-null.
                ScCart(context).sendAction(ScCart.Action.DeleteIcon.name)
                // shopId
                item.shopId?.let { shopId ->
                    // itemUid
                    item.itemUid?.let { itemUid ->
                        // 店舗URL
                        item.shopUrl?.let { shopUrl ->
                            // itemManageId
                            item.itemManageId?.let { itemManageId ->
                                cartItemListener?.onDeleteClick(shopId, itemUid, shopUrl, itemManageId)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun addHolderItemClick(holder: ViewHolder, item: CartItemDto) {
        holder.itemImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The image tap opens the item only when both shopUrl and itemManageId are
                // present. The analytics action is sent either way.
                ScCart(context).sendAction(ScCart.Action.ItemCassette.name)
                // 店舗URL
                item.shopUrl?.let { shopUrl ->
                    // itemManageId
                    item.itemManageId?.let { itemManageId ->
                        cartItemListener?.onCartItemClick(shopUrl, itemManageId)
                    }
                }
            }
        })
    }

    private fun addHolderSpinner(holder: ViewHolder, item: CartItemDto) {
        // The NotDisplay kind disables the spinner, and getMaxSelection also limits it to the
        // single choice "1".
        val isEnable = OrderAcceptedCntKind.NotDisplay.value != item.orderAcceptedCntKind
        val maxSelection = item.getMaxSelection()

        // Adapter設定
        val unitList = mutableListOf<String>()

        (1..maxSelection).forEach { value -> unitList.add(value.toString()) }

        val adapter = ArrayAdapter(context, R.layout.spinner_item_cart_unit, unitList)
        adapter.setDropDownViewResource(R.layout.spinner_item_cart_unit_dropdown)

        // The old listener is removed before the new adapter and selection are set. Otherwise a
        // recycled holder would report the previous item's quantity change.
        holder.itemUnitSpinner.onItemSelectedListener = null
        holder.itemUnitSpinner.adapter = adapter

        // 購入数の設定
        (1..maxSelection).forEach { value ->
            if (value == item.units) {
                // The list starts at "1", so the position is value minus one: 3 units selects
                // index 2. If units falls outside 1..max, no selection is made here.
                // return@forEach only ends the current lambda call.
                holder.itemUnitSpinner.setSelection(value - 1)
                return@forEach
            }
        }

        // イベント設定
        holder.itemUnitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The first callback after a bind comes from the programmatic selection, not from
                // the user. It only switches focusable back on, and later callbacks are treated as
                // user changes.
                if (!holder.itemUnitSpinner.isFocusable) {
                    holder.itemUnitSpinner.isFocusable = true
                } else {
                    ScCart(context).sendAction(ScCart.Action.NumberChange.name)
                    // アイテムユニークID
                    val itemUid = item.itemUid ?: return
                    // 購入数
                    val units = adapter.getItem(position)?.toInt() ?: return

                    cartItemListener?.onUnitChanged(itemUid, units)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        // Must run after the listener is attached, so the flag is false when the first callback
        // arrives and that callback is consumed.
        holder.itemUnitSpinner.isFocusable = false
        holder.itemUnitSpinner.isEnabled = isEnable
    }

    private fun addHolderSku(holder: ViewHolder, item: CartItemDto) {
        val skuBuilder = SpannableStringBuilder()

        // 縦軸
        if (!item.skuVaxisName.isNullOrEmpty() && !item.skuItemVaxisName.isNullOrEmpty()) {
            val skuColumnBuilder = SpannableStringBuilder()

            skuColumnBuilder.append(item.skuVaxisName)
            // setStyle is called while this builder holds only the axis name, before the separator
            // and the value are appended.
            skuColumnBuilder.setStyle(Typeface.BOLD)
            skuColumnBuilder.append("：")
            skuColumnBuilder.append(item.skuItemVaxisName)

            skuBuilder.append(skuColumnBuilder)
        }

        // 横軸
        if (!item.skuHaxisName.isNullOrEmpty() && !item.skuItemHaxisName.isNullOrEmpty()) {
            // The newline goes only between the vertical and horizontal lines, never before the
            // first one.
            if (skuBuilder.isNotEmpty()) {
                skuBuilder.append("\n")
            }

            val skuRowBuilder = SpannableStringBuilder()

            skuRowBuilder.append(item.skuHaxisName)
            skuRowBuilder.setStyle(Typeface.BOLD)
            skuRowBuilder.append("：")
            skuRowBuilder.append(item.skuItemHaxisName)

            skuBuilder.append(skuRowBuilder)
        }

        // スタイルの適用
        holder.sku.text = skuBuilder
        // The SKU view is hidden when neither axis produced text.
        holder.sku.visibility = getViewVisibility(skuBuilder.isNotEmpty())
    }

    private fun addHolderOption(holder: ViewHolder, item: CartItemDto) {
        val optionBuilder = StringBuilder()

        // オプショングループ
        item.itemOptGrpInfoList?.let { list ->
            list.forEach { info ->
                if (optionBuilder.isNotEmpty()) {
                    // Options are joined one per line, each written as group name, full-width
                    // colon, option name.
                    optionBuilder.append("\n")
                }

                optionBuilder.append(info.optGrpName + "：" + info.itemOptName)
            }
        }

        // スタイルの適用
        holder.option.text = optionBuilder
        // The view is hidden when the option list is null or empty.
        holder.option.visibility = getViewVisibility(optionBuilder.isNotEmpty())
    }

    private fun addHolderIcon(holder: ViewHolder, item: CartItemDto) {
        // 送料無料
        val isShippingFree = ApiFlag.On.stringValue == item.incShippingFlg

        holder.shippingFreeIcon.visibility = getViewVisibility(isShippingFree)
        holder.shippingCostIcon.visibility = getViewVisibility(!isShippingFree)

        // 割引
        holder.discountIcon.visibility = when (item.isDiscounted) {
            true  -> View.VISIBLE
            false -> View.GONE
        }
        // 還元祭キャンペーン
        holder.scCampaignIcon.visibility = when (item.isCpKangensaiFlg) {
            true  -> View.VISIBLE
            false -> View.GONE
        }
        // 残りわずか
        item.amountAtFewInventory?.let { amount ->
            holder.fewInventoryIcon.text = context.getString(R.string.format_shopping_cart_few_inventory, amount)
            // The few-inventory label shows the remaining amount when one is given. It is hidden
            // when the amount is null.
            holder.fewInventoryIcon.visibility = View.VISIBLE
        } ?: run {
            holder.fewInventoryIcon.visibility = View.GONE
        }
    }

    /**
     * The Max kind uses maxPrchsCnt, so "5" gives choices 1 to 5, and falls back to 99 when that
     * field is null. NotDisplay gives 1, and any other kind gives 99.
     */
    private fun ItemInfo.getMaxSelection(): Int {
        return when (orderAcceptedCntKind) {
            OrderAcceptedCntKind.Max.value -> {
                maxPrchsCnt?.toInt() ?: CNT_MAX_SELECTION
            }
            OrderAcceptedCntKind.NotDisplay.value -> {
                1
            }
            else -> {
                CNT_MAX_SELECTION
            }
        }
    }

    fun add(info: CartItemDto) {
        // The old size is taken before adding, so it is the position of the new row.
        val lastIndex = itemCount
        dataSet.add(info)
        notifyItemInserted(lastIndex)
    }

    fun addAll(infoList: List<CartItemDto>?) {
        val startPos = itemCount

        // A null list adds nothing and sends no notification.
        infoList?.let { list ->
            val size = list.size
            dataSet.addAll(list)
            notifyItemRangeInserted(startPos, size)
        }
    }

    fun remove(index: Int) {
        // removeAt throws for an index outside the list. The range change then rebinds the rows
        // that moved up.
        dataSet.removeAt(index)
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, dataSet.size)
    }

    fun clear() {
        // The count is saved before clearing, because the removal notification needs the old size.
        val itemCount = itemCount

        dataSet.clear()
        notifyItemRangeRemoved(0, itemCount)
        notifyItemRangeChanged(0, dataSet.size)
    }

    /**
     * Replaces the whole contents, and a null or empty list leaves the adapter empty. It uses a
     * full refresh instead of a range notification.
     */
    fun reset(list: List<CartItemDto>?) {
        dataSet.clear()

        if (!list.isNullOrEmpty()) {
            dataSet.addAll(list)
        }

        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once when the holder is created, so binding does no view lookups.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemImage: ImageView     = view.findViewById(R.id.cart_item_img)
        val itemName: TextView       = view.findViewById(R.id.cart_item_name)
        val priceIncludeTax: TextView = view.findViewById(R.id.cart_price_include_tax)
        val taxKind: TextView        = view.findViewById(R.id.cart_tax_kind)
        val tax: TextView            = view.findViewById(R.id.cart_tax)
        val pointCount: TextView     = view.findViewById(R.id.cart_point_count)
        val shippingFreeIcon: TextView = view.findViewById(R.id.cart_shipping_free)
        val shippingCostIcon: TextView = view.findViewById(R.id.cart_shipping_cost)
        val discountIcon: TextView   = view.findViewById(R.id.discount_icon)
        val fewInventoryIcon: TextView = view.findViewById(R.id.few_inventory_icon)
        val itemUnitSpinner: Spinner = view.findViewById(R.id.item_unit_spinner)
        val sku: TextView            = view.findViewById(R.id.cart_sku)
        val option: TextView         = view.findViewById(R.id.cart_option)
        val deleteButton: TextView   = view.findViewById(R.id.cart_delete)
        // 還元祭キャンペーン
        var scCampaignIcon: TextView = view.findViewById(R.id.cpKangensai_icon)
    }

    /**
     * Replaces any earlier listener. Only one receives the callbacks.
     */
    fun setListener(cartItemListener: CartItemListener) {
        this.cartItemListener = cartItemListener
    }

    /**
     * Every argument passed to these callbacks is non-null, because the adapter checks each one
     * before calling.
     */
    interface CartItemListener {
        fun onDeleteClick(shopId: String, itemUid: String, shopUrl: String, itemManageId: String)
        fun onUnitChanged(itemUid: String, newUnit: Int)
        fun onCartItemClick(shopUrl: String, itemManageId: String)
    }
}
