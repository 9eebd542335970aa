/*
 * Renders each shop in a shopping cart as one card. A card shows the shop name, an optional
 * cashless-rate badge, a nested list of the shop's items, notices, totals, the logo for the main
 * point type, a coupon area that depends on the shop's coupon status, and a purchase button. Each
 * card owns its own CartItemAdapter, and item-level events from it are passed on to the single
 * CartShopListener set through setListener. Shop-level taps first send a ScCart action and then
 * call that listener. The main point type is read only while binding, so setMainPoint must be
 * called before rows are bound, or the rows must be refreshed afterwards.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.decoration.VerticalListDividerDecoration
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.common.setAdapterSafety
import jp.co.solnevan.android.ponparemall.dto.purchase.CartShopDto
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.CouponDiscountKind
import jp.co.solnevan.android.ponparemall.enums.PointKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScCart
import jp.co.solnevan.android.ponparemall.util.EntityUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * カートアイテムリスト用アダプタ.<br></br>
 *
 * <ul>
 * <li>プロジェクト : ponpare-mall-android</li>
</ul> *
 */
/**
 * コンストラクタ.<br></br>
 *
 * @param context コンテキスト
 */
class CartShopAdapter(private val context: Context) : RecyclerView.Adapter<CartShopAdapter.ViewHolder>() {
    // フィールド（private）
    // ---------------------------------------
    private var cartShopListener: CartShopListener? = null

    /** データセット.  */
    private var dataSet: MutableList<CartShopDto> = mutableListOf()

    /**
     * Compared against the PointKind values in updateMainPointKind. Null or any unmatched value
     * shows no point logo.
     */
    private var mainPointKind: String? = null

    /**
     * インターフェース.
     */
    interface CartShopListener {
        /**
         * 購入ボタンクリック.
         */
        fun onPurchaseClick(shopId: String)

        /**
         * 個数変更イベント.
         */
        fun onUnitChanged(itemUid: String, newUnit: Int)

        /**
         * カート商品削除アイコンクリック.
         *
         *
         */
        fun onDeleteClick(shopId: String, itemUid: String, shopUrl: String, itemManageId: String)

        /**
         * Passed on unchanged from the nested CartItemAdapter when one of its items is tapped.
         */
        fun onCartItemClick(shopUrl: String, itemManageId: String)

        /** クーポンダイアログ表示ボタンクリック　*/
        fun onCouponDialogClick(shopId: String)

        /** クーポンイメージ/クーポン詳細ページ遷移　*/
        fun onCouponClick(couponId: String)

        /**
         * Fired from the cashless help icon, which is only wired up when the shop has a recognised
         * cashless rate. It carries no shop data.
         */
        fun onCashlessHelp()
    }

    /**
     * The nested item adapter is created here, once per holder, rather than per bind. Binding only
     * swaps that adapter's items.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_layout_cart_shop, parent, false)
        val cartItemAdapter = CartItemAdapter(context)
        // Each forwarder reads cartShopListener when the event fires, not when the holder is
        // built. A listener set after holders exist still receives events, and with no listener
        // set, events are dropped.
        cartItemAdapter.setListener(object : CartItemAdapter.CartItemListener {
            override fun onUnitChanged(itemUid: String, newUnit: Int) {
                cartShopListener?.onUnitChanged(itemUid, newUnit)
            }

            override fun onDeleteClick(shopId: String, itemUid: String, shopUrl: String, itemManageId: String) {
                cartShopListener?.onDeleteClick(shopId, itemUid, shopUrl, itemManageId)
            }

            override fun onCartItemClick(shopUrl: String, itemManageId: String) {
                cartShopListener?.onCartItemClick(shopUrl, itemManageId)
            }
        })
        return ViewHolder(view, context, cartItemAdapter)
    }

    /**
     * Every view whose state varies is set explicitly on each bind, in both directions, because
     * holders are reused for other shops.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val shop = dataSet[position]

        // ショップ情報
        holder.shopName.text = shop.shopName

        // キャッシュレス対応加盟店
        val cashlessRate = shop.cashlessPointRate
        // Only rates 2 and 5 map to a badge. For example, a rate of 5 shows cashless_5, while 0 or
        // 3 yields null and the whole area is hidden.
        val cashlessImage = when (cashlessRate) {
            2 -> R.drawable.cashless_2
            5 -> R.drawable.cashless_5
            else -> null
        }
        if (cashlessImage == null) {
            holder.cashlessShopArea.visibility = View.GONE
        } else {
            holder.cashlessShopImage.setImageResource(cashlessImage)
            // Reattached on every bind, so the click always belongs to the current binding.
            holder.cashlessShopHelpImage.setOnClickListener {
                cartShopListener?.onCashlessHelp()
            }
            holder.cashlessShopArea.visibility = View.VISIBLE
        }

        (holder.itemList.adapter as? CartItemAdapter)?.reset(shop.itemList)

        // 税込表示商品あり表示/税込表記
        val hasDiscountedTaxItem = shop.hasDiscountedTaxItem
        holder.discountedTaxNotice.visibility = hasDiscountedTaxItem.getViewVisibility()

        // 注意文言（クーポン使用不可）
        val isCouponExclude = shop.rCouponExcludeFlg == ApiFlag.On.stringValue
        holder.couponAlert.visibility = isCouponExclude.getViewVisibility()

        // メインポイント種別のロゴ表示
        updateMainPointKind(holder)

        // 注意情報エリアの全体の表示切替
        holder.informationArea.visibility = (hasDiscountedTaxItem || isCouponExclude).getViewVisibility()

        // 合計金額
        holder.footerSalePrice.text = EntityUtil.numberFormatComma(shop.totalPrice)
        // ポイント
        holder.pointCountShopTotal.text = EntityUtil.numberFormatComma(shop.totalPoint)

        // クーポンエリアの初期表示
        holder.useCouponArea.visibility = View.GONE
        // All three coupon views are reset to hidden first. The status branch below then turns on
        // at most one of them, so a reused holder never keeps a previous shop's coupon UI.
        holder.notUseCouponButton.visibility = View.GONE
        holder.littleMoreCouponButton.visibility = View.GONE

        // Usable with no selected coupon shows notUseCouponButton. Usable with a coupon shows
        // useCouponArea. LittleMore shows littleMoreCouponButton. Any other status leaves all
        // three hidden.
        when (shop.getCouponStatus()) {
            CartShopDto.CouponStatus.Usable -> {
                val couponDto = shop.getUseCoupon()
                if (couponDto == null) {
                    // 利用可能なクーポンなし
                    holder.notUseCouponButton.visibility = View.VISIBLE
                    holder.notUseCouponButton.setOnClickListener {
                        ScCart(context).sendAction(ScCart.Action.UsableCoupon.name)
                        // The shop is looked up by the position captured at bind time, when the
                        // tap happens. A null shopId skips the dialog callback, but the analytics
                        // action has already been sent.
                        val shopId = dataSet[position].shopId
                        if (shopId != null) {
                            cartShopListener?.onCouponDialogClick(shopId)
                        }
                    }
                } else {
                    // 利用可能なクーポンあり
                    holder.useCouponArea.visibility = View.VISIBLE

                    // 価格引きのクーポン表示_クーポン画像
                    PicassoUtil.loadUriCrop(couponDto.couponImgUrl, holder.usableCouponImage, R.drawable.top_err)
                    // The analytics action is sent on every tap. The coupon callback fires only
                    // when the coupon has a couponId.
                    holder.usableCouponImage.setOnClickListener {
                        val sc = ScCart(context)
                        sc.sendAction(ScCart.Action.CouponCassette.name)
                        couponDto.couponId?.let {
                            cartShopListener?.onCouponClick(it)
                        }
                    }

                    // 価格引きのクーポン表示_クーポンタイトル
                    holder.usableCouponName.text = couponDto.couponName

                    // 価格引きのクーポン表示_クーポン使用による値引き金額 (１例：160円OFF)
                    val dscntKind = CouponDiscountKind.from(couponDto.dscntKind)
                    // When from returns null for an unrecognised kind, this block is skipped and
                    // the value, unit and suffix views are left as they are.
                    if (dscntKind != null) {
                        when (dscntKind) {
                            CouponDiscountKind.Price -> {
                                // For a 160 discount, the value view shows 160 formatted by
                                // toStringWithSeparator, followed by the label_yen unit and the
                                // suffix. A null dscntPrice sets null text, so the value view is
                                // empty.
                                holder.usableCouponDiscountValue.text = couponDto.dscntPrice?.toStringWithSeparator()
                                holder.usableCouponDiscountUnit.setText(R.string.label_yen)
                                holder.usableCouponDiscountUnit.visibility = View.VISIBLE
                                holder.usableCouponDiscountSuffix.visibility = View.VISIBLE
                            }
                            CouponDiscountKind.Rate -> {
                                // The rate is shown as plain text with the label_percent unit.
                                // Unit and suffix are made visible again because a Shipping bind
                                // may have hidden them.
                                holder.usableCouponDiscountValue.text = couponDto.dscntRate.toString()
                                holder.usableCouponDiscountUnit.setText(R.string.label_percent)
                                holder.usableCouponDiscountUnit.visibility = View.VISIBLE
                                holder.usableCouponDiscountSuffix.visibility = View.VISIBLE
                            }
                            // Shipping coupons show a fixed label with no number, so the unit and
                            // suffix are hidden.
                            CouponDiscountKind.Shipping -> {
                                holder.usableCouponDiscountValue.setText(R.string.label_coupon_dscnt_shipping)
                                holder.usableCouponDiscountUnit.visibility = View.GONE
                                holder.usableCouponDiscountSuffix.visibility = View.GONE
                            }
                            else -> {
                                // 空表示
                            }
                        }
                    }

                    // 価格引きのクーポン表示_クーポン変更ボタン
                    holder.changeCouponButton.setOnClickListener {
                        // Opens the same coupon dialog as the not-used and little-more buttons.
                        // All three send the UsableCoupon action first.
                        val sc = ScCart(context)
                        sc.sendAction(ScCart.Action.UsableCoupon.name)
                        val shopId = dataSet[position].shopId
                        if (shopId != null) {
                            cartShopListener?.onCouponDialogClick(shopId)
                        }
                    }
                }
            }
            // The shop has not yet reached the coupon threshold. Tapping opens the shop's coupon
            // dialog in the same way as the other coupon buttons.
            CartShopDto.CouponStatus.LittleMore -> {
                // クーポン獲得まであと○○円
                holder.littleMoreCouponButton.visibility = View.VISIBLE
                holder.littleMoreCouponButton.setOnClickListener {
                    val sc = ScCart(context)
                    sc.sendAction(ScCart.Action.UsableCoupon.name)
                    val shopId = dataSet[position].shopId
                    if (shopId != null) {
                        cartShopListener?.onCouponDialogClick(shopId)
                    }
                }
            }
            else -> {
                // 何もしない
            }
        }

        // 購入ボタン
        holder.purchaseButton.setOnClickListener {
            // Sends the PurchaseBtn action, then asks the listener to buy only for a shop with a
            // non-null shopId.
            val sc = ScCart(context)
            sc.sendAction(ScCart.Action.PurchaseBtn.name)
            val shopId = dataSet[position].shopId
            if (shopId != null) {
                cartShopListener?.onPurchaseClick(shopId)
            }
        }
    }

    /**
     * Only stores the value and sends no notification, so rows already on screen keep their old
     * logo until they are bound again.
     */
    fun setMainPoint(mainPoint: String?) {
        mainPointKind = mainPoint
    }

    /**
     * Hides all three logos, then shows at most the one matching mainPointKind. Called from
     * onBindViewHolder for every row.
     */
    fun updateMainPointKind(view: ViewHolder) {
        view.logo_recruite.visibility = View.GONE
        view.logo_ponta.visibility = View.GONE
        view.logo_dpoint.visibility = View.GONE

        if (mainPointKind == PointKind.RECRUIT.kind) {
            view.logo_recruite.visibility = View.VISIBLE
        } else if (mainPointKind == PointKind.PONTA.kind) {
            view.logo_ponta.visibility = View.VISIBLE
        } else if (mainPointKind == PointKind.DOCOMO.kind) {
            view.logo_dpoint.visibility = View.VISIBLE
        } else {
            view.logo_ponta.visibility = View.GONE
        }
    }

    /**
     * Counts shops, not items. Items are counted by each card's nested adapter.
     */
    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun add(info: CartShopDto) {
        // The count before adding equals the new element's index. For example, with 3 shops, the
        // new one is inserted and announced at position 3.
        val position = itemCount
        dataSet.add(info)
        notifyItemInserted(position)
    }

    /**
     * A null list changes nothing and sends no notification. An empty list announces a zero-length
     * insertion.
     */
    fun addAll(infoList: MutableList<CartShopDto>?) {
        val position = itemCount
        if (infoList != null) {
            val size = infoList.size
            dataSet.addAll(infoList)
            notifyItemRangeInserted(position, size)
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list. After removal, rows from the
     * index onward are rebound so their click handlers capture their new positions.
     */
    fun remove(index: Int) {
        dataSet.removeAt(index)
        notifyItemRemoved(index)
        // For example, with 5 shops, removing index 1 leaves 4, and the range change starts at 1
        // with a count of 4.
        notifyItemRangeChanged(index, dataSet.size)
    }

    /**
     * Replaces the whole list. A null or empty input leaves the adapter empty, and a full refresh
     * is always sent.
     */
    fun reset(infoList: List<CartShopDto>?) {
        dataSet.clear()
        if (!infoList.isNullOrEmpty()) {
            dataSet.addAll(infoList)
        }
        notifyDataSetChanged()
    }

    /**
     * The count is taken before clearing so the removal range covers every old row. For example, 4
     * shops gives a removal of 0 to 4.
     */
    fun clear() {
        val position = itemCount
        dataSet.clear()
        notifyItemRangeRemoved(0, position)
        // Runs after the clear, so the size is 0 and the range change covers no rows.
        notifyItemRangeChanged(0, dataSet.size)
    }

    /**
     * Replaces any previous listener. Holders created earlier pick up the new one because their
     * forwarders read this field when an event fires.
     */
    fun setListener(cartShopListener: CartShopListener) {
        this.cartShopListener = cartShopListener
    }

    // インナークラス
    // ---------------------------------------
    /**
     * ViewHolder.<br></br>
     *
     *
     *
     * <ul>
     * <li>プロジェクト : ponpare-mall-android</li>
    </ul> *
     */
    class ViewHolder(view: View, context: Context, itemAdapter: CartItemAdapter) : RecyclerView.ViewHolder(view) {

        // フィールド（public）
        // ---------------------------------------
        val shopName: TextView = view.findViewById(R.id.cart_shop_name)
        val cashlessShopArea: LinearLayout = view.findViewById(R.id.cashless_shop_area)
        val cashlessShopImage: ImageView = view.findViewById(R.id.image_cashless_shop)
        val cashlessShopHelpImage: ImageView = view.findViewById(R.id.image_cashless_shop_help)
        /**
         * The nested list of this shop's items, with its divider and adapter attached once in
         * init.
         */
        val itemList: RecyclerView = view.findViewById(R.id.item_list)
        val informationArea: LinearLayout = view.findViewById(R.id.information_area)
        val discountedTaxNotice: TextView = view.findViewById(R.id.discounted_tax_notice)
        val couponAlert: TextView = view.findViewById(R.id.cart_coupon_alert)
        val footerSalePrice: TextView = view.findViewById(R.id.cart_footer_sale_price)
        /**
         * One of three point logos. updateMainPointKind keeps at most one of them visible.
         */
        val logo_dpoint: ImageView = view.findViewById(R.id.dpoint_logo)
        val logo_recruite: ImageView = view.findViewById(R.id.recruit_logo)
        val logo_ponta: ImageView = view.findViewById(R.id.ponta_logo)
        val pointCountShopTotal: TextView = view.findViewById(R.id.cart_point_count_shop_total)
        val useCouponArea: LinearLayout = view.findViewById(R.id.use_coupon_area)
        val usableCouponImage: ImageView = view.findViewById(R.id.usable_coupon_image)
        val usableCouponName: TextView = view.findViewById(R.id.usable_coupon_name)
        val usableCouponDiscountValue: TextView = view.findViewById(R.id.usable_coupon_discount_value)
        val usableCouponDiscountUnit: TextView = view.findViewById(R.id.usable_coupon_discount_unit)
        val usableCouponDiscountSuffix: TextView = view.findViewById(R.id.usable_coupon_discount_suffix)
        val changeCouponButton: TextView = view.findViewById(R.id.change_coupon_button)
        val notUseCouponButton: TextView = view.findViewById(R.id.not_use_coupon_button)
        val littleMoreCouponButton: TextView = view.findViewById(R.id.little_more_coupon_button)
        /**
         * A RelativeLayout, not a button widget. The whole footer area receives the purchase
         * click.
         */
        val purchaseButton: RelativeLayout = view.findViewById(R.id.footer_purchase_button)

        // イニシャライザ
        // ---------------------------------------
        init {
            // カートアイテム用
            itemList.addItemDecoration(VerticalListDividerDecoration(context,
                    isDirty = false))
            // This adapter stays attached for the holder's lifetime. onBindViewHolder reaches it
            // through a safe cast to CartItemAdapter and calls reset with the shop's items; if the
            // cast fails, the items are not shown.
            itemList.setAdapterSafety(itemAdapter)
        }
    }
}
