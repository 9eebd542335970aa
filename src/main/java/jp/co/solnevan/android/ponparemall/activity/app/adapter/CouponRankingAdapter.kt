/*
 * Binds a list of coupon ranking entries into RecyclerView rows, one row per entry, each inflated
 * from the coupon home layout. Callers fill the backing list through add, addAll, resetAll or
 * clear, and each of these sends the matching notify call so the RecyclerView rebinds. During
 * binding, the row's list position sets how the rank is shown, the apply end timestamp is
 * reformatted to month/day, and the discount and condition kinds choose the price, suffix, target
 * text and free shipping label. Taps on a row go to the optional listener with the coupon id.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.CouponCondKind
import jp.co.solnevan.android.ponparemall.enums.CouponDiscountKind
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponRankingInfo
import jp.co.solnevan.android.ponparemall.util.CouponLayoutUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.RankingUtil

/**
 * クーポンのRankingデータレイアウト用のアダプタクラス
 */
class CouponRankingAdapter(
    private val context: Context,
    private val couponCount: Int
) :
    RecyclerView.Adapter<CouponRankingAdapter.ViewHolder>() {

    /**
     * The adapter owns this list; change it only through the methods below so that the notify
     * calls match its contents.
     */
    private var dataSet: MutableList<CouponRankingInfo> = mutableListOf()

    /**
     * When this is null, taps on a row do nothing.
     */
    var listener: OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view is inflated with a null parent, so layout params declared on the XML root are
        // not applied.
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.layout_coupon_home, null
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // getOrNull skips binding, rather than throwing, when the position is past the end of the
        // list.
        dataSet.getOrNull(position)?.let { data ->

            PicassoUtil.loadUriCrop(data.couponImgUrl, viewHolder.couponRankingImage)

            // The listener is read when the click happens, so a listener assigned after binding
            // still receives taps.
            viewHolder.couponRankingCassette.setOnClickListener {

                listener?.onClick(data.couponId)
            }

            // The number shown comes from the position, not from data.ranking: position 5 gives
            // ranking 6, which is shown as the text "6" at 24sp on a transparent background.
            var ranking = position + 1
            viewHolder.couponRankingCount.visibility = View.VISIBLE
            if (ranking > 5) {
                viewHolder.couponRankingCount.text = "$ranking"
                viewHolder.couponRankingCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                viewHolder.couponRankingCount.setTextColor(ContextCompat.getColor(context, R.color.sub_text))
                viewHolder.couponRankingCount.includeFontPadding = false
                viewHolder.couponRankingCount.setBackgroundResource(android.R.color.transparent)
            } else {
                // For the top five, the text is cleared and the rank is drawn as a background icon
                // chosen from data.ranking; when data.ranking is null, no background is set at
                // all.
                viewHolder.couponRankingCount.text = ""
                viewHolder.couponRankingCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                data.ranking?.let {
                    viewHolder.couponRankingCount.setBackgroundResource(RankingUtil.getRankingIcon(it))
                }
            }

            // Input is expected as "yyyy/MM/dd HH:mm:ss" and is shown as month/day without leading
            // zeros. On a ParseException the error is only logged, and the limit view keeps
            // whatever text it already held.
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            val showSdf = SimpleDateFormat("M/d")
            try {
                val date = sdf.parse(data.applyEndTs)
                viewHolder.couponRankingLimit.text = showSdf.format(date)
            } catch (e: ParseException) {
                LogUtil.e("$e" + "parse error ")
            }

            viewHolder.couponRankingItem.text = data.couponName
            // The ?.also skips the price texts when from returns null for the code.
            CouponDiscountKind.from(data.dscntKind)?.also {
                when (it) {
                    CouponDiscountKind.Price -> {
                        // A price discount uses the thousands separator with the yen and off
                        // labels; a rate is shown as the raw number with the percent and off
                        // labels.
                        viewHolder.couponRankingPrice.text = data.dscntPrice?.toStringWithSeparator()
                        viewHolder.couponRankingPriceSuffix.text = context.resources.getString(R.string.label_yen) + context.resources.getString(R.string.label_off)
                    }
                    CouponDiscountKind.Rate -> {
                        viewHolder.couponRankingPrice.text = data.dscntRate.toString()
                        viewHolder.couponRankingPriceSuffix.text = context.resources.getString(R.string.label_percent) + context.resources.getString(R.string.label_off)
                    }
                    else -> {
                        // nop
                    }
                }
            }
            // The target text starts from the target type, and a condition phrase filled in with
            // condAmount or condCnt is appended to it.
            var target = CouponLayoutUtil.getCouponTargetText(data.targetType, context)
            CouponCondKind.from(data.condKind)?.also {
                when (it) {
                    CouponCondKind.Price -> {
                        target += String.format(context.getString(R.string.label_coupon_cond_kind_price), data.condAmount)
                    }
                    CouponCondKind.Amount -> {
                        target += String.format(context.getString(R.string.label_coupon_cond_kind_unit), data.condCnt)
                    }
                    else -> {
                        // nop
                    }
                }
            }
            viewHolder.couponRankingTarget.text = target

            // This runs after the texts are set and decides which of the price and shipping views
            // are shown.
            switchVisible(viewHolder, data.dscntKind)
        }
    }

    /**
     * The shipping kind hides the price and suffix and shows the free shipping label; any other
     * code, known or not, does the reverse.
     */
    private fun switchVisible(holder: ViewHolder, dscntKind: Int) {
        val isShipping = dscntKind == CouponDiscountKind.Shipping.value
        val price = if (isShipping) View.GONE else View.VISIBLE
        val suffix = if (isShipping) View.GONE else View.VISIBLE
        val shipping = if (isShipping) View.VISIBLE else View.GONE
        holder.couponRankingPrice.visibility = price
        holder.couponRankingPriceSuffix.visibility = suffix
        holder.couponRankingFreeShipping.visibility = shipping
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun add(info: CouponRankingInfo) {
        // The index is read before adding, so it equals the position of the new item.
        val index = itemCount
        this.dataSet.add(info)
        notifyItemInserted(index)
    }

    /**
     * Replaces all contents: a full-change notification from clear, then a range insert from 0. A
     * null list leaves the adapter empty.
     */
    fun resetAll(infoList: List<CouponRankingInfo>?) {
        if (dataSet.isNotEmpty()) {
            clear()
        }
        infoList?.let { infoList ->
            val size = infoList.size
            dataSet.addAll(infoList)
            notifyItemRangeInserted(0, size)
        }
    }

    fun addAll(infoList: List<CouponRankingInfo>?) {
        // Appends after the last item: with 10 items and 5 new ones, the range notified is
        // positions 10 to 14.
        val index = itemCount
        infoList?.let { infoList ->
            val size = infoList.size
            this.dataSet.addAll(infoList)
            notifyItemRangeInserted(index, size)
        }
    }

    /**
     * Uses a full-change notification instead of a removed range.
     */
    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    /**
     * Receives the id of the tapped coupon's row.
     */
    interface OnClickListener {
        fun onClick(couponId: String?)
    }

    /**
     * Looks up every row view once when the holder is created; a cast throws if the layout lacks
     * one of these ids.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * クーポンのイメージ
         */
        var couponRankingImage: ImageView = view.findViewById(R.id.coupon_image) as ImageView
        /**
         * クーポンのランキング順位
         */
        var couponRankingCount: TextView = view.findViewById(R.id.coupon_ranking_count) as TextView
        /**
         * クーポンの有効期限
         */
        var couponRankingLimit: TextView = view.findViewById(R.id.coupon_limit) as TextView
        /**
         * クーポン名
         */
        var couponRankingItem: TextView = view.findViewById(R.id.coupon_item) as TextView
        /**
         * クーポンの対象と利用条件
         */
        var couponRankingTarget: TextView = view.findViewById(R.id.coupon_target) as TextView
        /**
         * クーポンの割引額
         */
        var couponRankingPrice: TextView = view.findViewById(R.id.coupon_price) as TextView
        /**
         * クーポンの割引額サフィックス
         */
        var couponRankingPriceSuffix: TextView = view.findViewById(R.id.coupon_price_suffix) as TextView
        /**
         * 送料無料クーポンの表示
         */
        var couponRankingFreeShipping: TextView = view.findViewById(R.id.coupon_free_shipping) as TextView
        /**
         * タップでクーポンIDを通知するカセット
         */
        var couponRankingCassette: RelativeLayout = view.findViewById(R.id.coupon_cassette) as RelativeLayout
    }
}
