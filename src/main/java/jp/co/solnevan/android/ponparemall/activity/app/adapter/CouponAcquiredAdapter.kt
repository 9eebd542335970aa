/*
 * Binds a list of CouponInfo records to coupon rows built from layout_coupon_acquired, showing the
 * image, title, discount, expiry, shop, and usage conditions for each. Tapping a row's cassette
 * passes that coupon's id to the listener registered through setOnClickImagesListener. The list is
 * shared mutable state. add, addAll, resetAll, and clear each change it and then send the matching
 * RecyclerView notification, so the item count must be read before the list changes for the
 * notified positions to line up.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import java.text.ParseException
import java.text.SimpleDateFormat

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.CouponCondKind
import jp.co.solnevan.android.ponparemall.enums.CouponDiscountKind
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponInfo
import jp.co.solnevan.android.ponparemall.util.CouponLayoutUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * The adapter changes the list passed in place instead of copying it, so the caller's list changes
 * too.
 */
class CouponAcquiredAdapter(private var dataSet: MutableList<CouponInfo>?, private val context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<CouponAcquiredAdapter.CouponAcquiredViewHolder>() {
    /**
     * Stays null until setOnClickImagesListener is called, and taps before then are ignored.
     */
    private var listener: CouponAcquiredAdapter.OnClickImagesListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponAcquiredAdapter.CouponAcquiredViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_coupon_acquired, null)
        return CouponAcquiredAdapter.CouponAcquiredViewHolder(view)
    }

    override fun onBindViewHolder(holder: CouponAcquiredAdapter.CouponAcquiredViewHolder, position: Int) {
        val couponItem = this.dataSet?.get(position)
        couponItem?.let { item ->

            // 画像URL
            PicassoUtil.loadUriCrop(item.couponImgUrl, holder.couponAcquiredImage)

            //クーポン画像クリックイベント
            holder.couponAcquiredCassette.setOnClickListener {
                // Looks the coupon up again at tap time using the position from binding. If the
                // list has since shrunk below that position, getOrNull gives null and the listener
                // receives a null id.
                listener?.onClick(this.dataSet?.getOrNull(position)?.couponId)
            }

            //クーポンタイトル
            holder.couponAcquiredItem.text = item.couponName

            //割引額or割引率
            CouponDiscountKind.from(item.dscntKind)?.let {

                // Price shows dscntPrice formatted by toStringWithSeparator, followed by the yen
                // and off labels. Rate shows dscntRate followed by the percent and off labels. Any
                // other kind leaves both texts unchanged, and switchVisible hides them for
                // shipping coupons.
                when (it) {
                    CouponDiscountKind.Price -> {
                        holder.couponAcquiredPrice.text = item.dscntPrice?.let { price ->
                            price.toStringWithSeparator()
                        }
                        holder.couponAcquiredPriceSuffix.text = context.resources.getString(R.string.label_yen) + context.resources.getString(R.string.label_off)
                    }
                    CouponDiscountKind.Rate -> {
                        holder.couponAcquiredPrice.text = item.dscntRate.toString()
                        holder.couponAcquiredPriceSuffix.text = context.resources.getString(R.string.label_percent) + context.resources.getString(R.string.label_off)
                    }
                    else -> {
                    }
                }
            }

            //有効期限
            val sdf = SimpleDateFormat("M/d")
            // Expiry timestamps arrive as year/month/day hour:minute:second and are shown as
            // month/day without leading zeros, so month 03 day 05 becomes 3/5.
            val sd = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            try {
                holder.couponLimit.text = sdf.format(sd.parse(item.applyEndTs))
            } catch (e: ParseException) {
                // On a parse error only the log is written, and couponLimit keeps whatever text it
                // already had.
                LogUtil.e(e.toString() + "parse error ")
            }

            //ショップ名
            holder.couponAcquiredShop.text = item.seoShopName

            //支払い方法, 利用対象
            var targetText = CouponLayoutUtil.getCouponTargetText(item.couponCapitalKind, item.targetType, context)
            //利用条件
            CouponCondKind.from(item.condKind)?.let {
                // Conditions are added after the payment and target text. Price formats condAmount
                // into label_coupon_cond_kind_price, Amount formats condCnt into
                // label_coupon_cond_kind_unit, and other kinds add nothing.
                when (it) {
                    CouponCondKind.Price -> {
                        targetText += String.format(context.getString(R.string.label_coupon_cond_kind_price), item.condAmount)
                    }
                    CouponCondKind.Amount -> {
                        targetText += String.format(context.getString(R.string.label_coupon_cond_kind_unit), item.condCnt)
                    }
                    else -> {
                    }
                }
            }

            holder.couponAcquiredTarget.text = targetText

            // 割引区分による表示制御
            switchVisible(holder, item.dscntKind)
        }
    }

    /**
     * 送料無料の際は割引額,%が送料無料を表示
     */
    private fun switchVisible(holder: CouponAcquiredViewHolder, dscntKind: Int) {
        // Runs on every bind, after the texts are set, so a recycled row that last showed a
        // shipping coupon gets its price views shown again.
        val isVisibility = dscntKind == CouponDiscountKind.Shipping.value
        holder.couponAcquiredPrice.visibility = if (isVisibility) View.GONE else View.VISIBLE
        holder.couponAcquiredPriceSuffix.visibility = if (isVisibility) View.GONE else View.VISIBLE
        holder.couponAcquiredShippingFree.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return (this.dataSet?.size ?: 1) as Int
    }

    class CouponAcquiredViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        var couponAcquiredImage: ImageView = view.findViewById(R.id.coupon_acquired_image)
        var couponLimit: TextView = view.findViewById(R.id.coupon_limit)
        var couponAcquiredPrice: TextView = view.findViewById(R.id.coupon_acquired_price)
        var couponAcquiredPriceSuffix: TextView = view.findViewById(R.id.coupon_acquired_price_suffix)
        var couponAcquiredShippingFree: TextView = view.findViewById(R.id.coupon_acquired_free_shipping)
        var couponAcquiredItem: TextView = view.findViewById(R.id.coupon_acquired_item)
        var couponAcquiredShop: TextView = view.findViewById(R.id.coupon_acquired_shop)
        var couponAcquiredTarget: TextView = view.findViewById(R.id.coupon_acquired_target)
        var couponAcquiredCassette: RelativeLayout = view.findViewById(R.id.coupon_acquired_cassette)
    }

    //クーポン選択リスナー
    interface OnClickImagesListener {
        fun onClick(couponId: String?)
    }

    /**
     * データセットの末尾に１件のアイテムを追加
     */
    fun add(item: CouponInfo) {
        // The count is read before adding, so the notified index equals the old size, which is the
        // new item's last position.
        val dataCount = itemCount
        dataSet?.add(item)
        notifyItemInserted(dataCount)
    }

    /**
     * データセットのアイテムをすべて置き換え
     */
    fun resetAll(items: List<CouponInfo>) {
        // Clearing is skipped for an empty list so that no zero-length removal is sent. addAll
        // then inserts starting from the count left after clearing.
        dataSet?.let {
            if (it.isNotEmpty()) {
                clear()
            }
        }
        addAll(items)
    }

    /**
     * データセットの末尾に複数件のアイテムを追加する
     */
    fun addAll(items: List<CouponInfo>?) {
        // The start position is taken before adding, so 3 existing and 2 new items give
        // notifyItemRangeInserted(3, 2). A null items list sends no notification.
        val dataCount = itemCount
        items?.let {
            val newDataCount = it.size
            dataSet?.addAll(items)
            notifyItemRangeInserted(dataCount, newDataCount)
        }
    }

    /**
     * データセットの全アイテムを削除
     */
    fun clear() {
        // The count is taken before clearing so the removed range covers every old row, and 5 rows
        // give notifyItemRangeRemoved(0, 5).
        val dataCount = itemCount
        dataSet?.clear()
        notifyItemRangeRemoved(0, dataCount)
    }

    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    fun setOnClickImagesListener(listener: CouponAcquiredAdapter.OnClickImagesListener) {
        this.listener = listener
    }
}
