/*
 * Shows a list of present coupons as tappable cards in a RecyclerView. Each card carries an image,
 * name, shop, discount, target text and end date. Records enter through add, addAll or resetAll
 * and leave through clear, and every change sends the matching insert or remove notice for the
 * affected rows. onBindViewHolder reads the record at the bound position, fills the holder's views
 * and sets visibility last. A tap on a card passes its coupon id to the listener given to the
 * constructor.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.CouponCondKind
import jp.co.solnevan.android.ponparemall.enums.CouponDiscountKind
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.PresentCouponInfo
import jp.co.solnevan.android.ponparemall.util.CouponLayoutUtil
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.toDate

class CouponPresentAdapter(private val context: Context, val mListener: OnMyCouponClickListener)
    : RecyclerView.Adapter<CouponPresentAdapter.CouponPresentViewHolder>() {

    /**
     * Backing list for every row; change it only through add, addAll, resetAll or clear so
     * notifications stay in step with its contents.
     */
    private var dataSet: MutableList<PresentCouponInfo> = mutableListOf()

    /**
     * Looks up each child view once per inflated card, so binding reuses the references instead of
     * searching the view tree again.
     */
    class CouponPresentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val couponCassette = view.findViewById<RelativeLayout>(R.id.coupon_present_cassette)
        val presentImage = view.findViewById<ImageView>(R.id.coupon_present_image)
        val presentItem = view.findViewById<TextView>(R.id.coupon_present_item)
        val presentShop = view.findViewById<TextView>(R.id.coupon_present_shop)
        val presentDiscount = view.findViewById<TextView>(R.id.coupon_present_price)
        val presentDiscountSuffix = view.findViewById<TextView>(R.id.coupon_present_price_suffix)
        val presentFreeShipping = view.findViewById<TextView>(R.id.coupon_present_free_shipping)
        val couponTarget = view.findViewById<TextView>(R.id.coupon_present_target)
        val couponLimit = view.findViewById<TextView>(R.id.coupon_limit)
    }

    interface OnMyCouponClickListener {
        fun onClick(couponId: String)
    }

    companion object {
        var mClickListener: OnMyCouponClickListener? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponPresentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_coupon_present, null)

        return CouponPresentViewHolder(view)
    }

    override fun onBindViewHolder(holder: CouponPresentViewHolder, position: Int) {
        val dto = dataSet[position]

        PicassoUtil.loadUriCrop(dto.couponImgUrl, holder.presentImage)
        // A new click listener replaces the old one on every bind and captures this position's
        // record; a record with a null couponId makes the tap do nothing.
        holder.couponCassette.setOnClickListener {
            dto.couponId?.let {
                // Taps are delivered to this adapter's own listener.
                mListener.onClick(it)
            }
        }

        dto.applyEndTs?.let {
            // The "M/d" pattern gives month and day without leading zeros, so a March 5 end date
            // shows as "3/5".
            val sdf = SimpleDateFormat("M/d")
            holder.couponLimit.text = sdf.format(it.toDate())
        }
        holder.presentShop.text = dto.seoShopName
        holder.presentItem.text = dto.couponName

        // A discount kind that CouponDiscountKind.from cannot map leaves both discount views as
        // they were.
        CouponDiscountKind.from(dto.dscntKind)?.let {
            when (it) {
                CouponDiscountKind.Price -> {
                    holder.presentDiscount.text = LayoutUtil.getFormat3Separator(dto.dscntPrice)
                    holder.presentDiscountSuffix.text = context.resources.getString(R.string.label_yen) + context.resources.getString(R.string.label_off)
                }
                CouponDiscountKind.Rate -> {
                    holder.presentDiscount.text = dto.dscntRate.toString()
                    holder.presentDiscountSuffix.text = context.resources.getString(R.string.label_percent) + context.resources.getString(R.string.label_off)
                }
                else -> {
                    //配送料無料
                }
            }
        }

        // The base target text comes from the capital kind and target type; a price or count
        // condition is then appended through its format string.
        var targetText = CouponLayoutUtil.getCouponTargetText(dto.couponCapitalKind, dto.targetType, context)

        CouponCondKind.from(dto.condKind)?.let {
            when (it) {
                CouponCondKind.Price -> {
                    val format = context.getString(R.string.label_coupon_cond_kind_price)
                    targetText += String.format(format, dto.condAmount)
                }
                CouponCondKind.Amount -> {
                    val format = context.getString(R.string.label_coupon_cond_kind_unit)
                    targetText += String.format(format, dto.condCnt)
                }
                else -> {
                }
            }
        }

        holder.couponTarget.text = targetText

        // Runs after the discount text is set, so shipping coupons still end up with those views
        // hidden whatever text they hold.
        switchVisible(holder, dto.dscntKind)
    }

    // Shipping coupons hide the discount amount and show the free-shipping label instead
    private fun switchVisible(holder: CouponPresentViewHolder, dscntKind: Int) {
        val charge = dscntKind == CouponDiscountKind.Shipping.value

        val dscntPriceVisibleFlag = if (charge) View.GONE else View.VISIBLE
        val dscntKindVisibleFlag = if (charge) View.GONE else View.VISIBLE
        val freeShippingVisibleFlag = if (charge) View.VISIBLE else View.GONE

        holder.presentDiscount.visibility = dscntPriceVisibleFlag
        holder.presentDiscountSuffix.visibility = dscntKindVisibleFlag
        holder.presentFreeShipping.visibility = freeShippingVisibleFlag
    }

    override fun getItemCount(): Int {
        return dataSet.count()
    }

    fun add(dto: PresentCouponInfo) {
        // The count is read before adding, so it is the new row's index: with 3 rows the item is
        // inserted at 3.
        val nowSize = itemCount
        dataSet.add(dto)
        notifyItemInserted(nowSize)
    }

    fun resetAll(list: List<PresentCouponInfo>?) {
        // Old rows are removed and notified first, so the new rows can be reported as a range
        // starting at 0; a null list leaves the adapter empty.
        if (dataSet.isNotEmpty()) {
            clear()
        }

        list?.let {
            val addSize = it.size
            dataSet.addAll(it)
            notifyItemRangeInserted(0, addSize)
        }
    }

    fun addAll(list: List<PresentCouponInfo>?) {
        // The count is read before appending: 5 existing rows plus 2 new ones notify a range
        // starting at 5 with length 2, and a null list changes nothing.
        val nowSize = itemCount
        list?.let {
            val addSize = it.size
            dataSet.addAll(it)
            notifyItemRangeInserted(nowSize, addSize)
        }
    }

    fun clear() {
        // The count is read before clearing, so the removal range covers every former row.
        val nowSize = itemCount
        dataSet.clear()
        notifyItemRangeRemoved(0, nowSize)
    }
}
