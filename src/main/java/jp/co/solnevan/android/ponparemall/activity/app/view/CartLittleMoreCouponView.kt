/*
 * Fills one inflated cart row for a coupon the cart does not yet qualify for: image, name,
 * discount, end time, remaining count, and a styled sentence saying what is still missing. The
 * companion create inflates the layout, wraps it and calls the private init, which is the only
 * shown code that fills the views, so rows are meant to come from create. init chooses what to
 * show from two enum lookups on the coupon's raw codes. It builds the missing-condition sentence
 * from separately styled pieces made by the createString helpers.
 */
package jp.co.solnevan.android.ponparemall.activity.app.view

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.common.setTextAppearance
import jp.co.solnevan.android.ponparemall.enums.CouponDiscountKind
import jp.co.solnevan.android.ponparemall.enums.CouponMissingCondition
import jp.co.solnevan.android.ponparemall.network.cart.response.dto.ShopInfo
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

/**
 * layoutView is the inflated row, and its context also supplies strings and text styles; each view
 * reference below is looked up once, at construction.
 */
class CartLittleMoreCouponView(val layoutView: View) {
    private val couponImage = layoutView.findViewById<ImageView>(R.id.coupon_image)
    private val couponName = layoutView.findViewById<TextView>(R.id.coupon_name)
    private val couponDiscountValue = layoutView.findViewById<TextView>(R.id.coupon_discount_value)
    private val couponDiscountUnit = layoutView.findViewById<TextView>(R.id.coupon_discount_unit)
    private val couponDiscountSuffix = layoutView.findViewById<TextView>(R.id.coupon_discount_suffix)
    private val couponExpire = layoutView.findViewById<TextView>(R.id.coupon_expire)
    private val couponRemaining = layoutView.findViewById<TextView>(R.id.coupon_remaining)
    private val missingCondContent = layoutView.findViewById<TextView>(R.id.missing_cond_content)

    /**
     * Runs inside layoutView.context.apply so getString resolves against that context; the helper
     * calls are qualified with this@CartLittleMoreCouponView to reach the class's own methods from
     * within that scope.
     */
    private fun init(coupon: ShopInfo.CouponInfo) {
        layoutView.context.apply {
            PicassoUtil.loadUriCrop(coupon.couponImgUrl, couponImage, R.drawable.top_err)

            couponName.text = coupon.couponName

            // An unknown discount code maps to null and leaves value, unit and suffix as inflated.
            // Price and Rate show a number, a unit (yen or percent) and the suffix. Shipping
            // replaces the number with a fixed label and hides unit and suffix, so each branch
            // must set both visibilities.
            when (CouponDiscountKind.from(coupon.dscntKind)) {
                CouponDiscountKind.Price -> {
                    couponDiscountValue.text = coupon.dscntPrice?.toStringWithSeparator()
                    couponDiscountUnit.setText(R.string.label_yen)
                    couponDiscountUnit.visibility = View.VISIBLE
                    couponDiscountSuffix.visibility = View.VISIBLE
                }
                CouponDiscountKind.Rate -> {
                    couponDiscountValue.text = coupon.dscntRate.toString()
                    couponDiscountUnit.setText(R.string.label_percent)
                    couponDiscountUnit.visibility = View.VISIBLE
                    couponDiscountSuffix.visibility = View.VISIBLE
                }
                CouponDiscountKind.Shipping -> {
                    couponDiscountValue.setText(R.string.label_coupon_dscnt_shipping)
                    couponDiscountUnit.visibility = View.GONE
                    couponDiscountSuffix.visibility = View.GONE
                }
                null -> {}
            }

            // The end timestamp is shown as given, with only a suffix label appended.
            couponExpire.text = coupon.applyEndTs + getString(R.string.label_coupon_to_suffix)

            // A null remainingCnt means no limit, so the limitless label replaces count and
            // suffix; a count of 3 gives the remaining label, the formatted 3, then the count
            // suffix.
            couponRemaining.text =
                getString(R.string.label_coupon_remaining2) + if (coupon.remainingCnt != null) {
                    coupon.remainingCnt?.toStringWithSeparator() + getString(R.string.label_coupon_remaining_count_suffix)
                } else {
                    getString(R.string.label_coupon_remaining_limitless)
                }

            // Each piece is its own builder carrying one text appearance, and appending keeps
            // those spans, so the sentence mixes normal text with red numbers and red units. Price
            // and Amount differ only in the unit (yen or the unit-suffix label). UnitPrice drops
            // the prefix and ends with the second suffix. SpecificItem has no number. An unknown
            // condition leaves sb empty, which clears the text.
            val sb = SpannableStringBuilder()
            when (CouponMissingCondition.from(coupon.missingCondItem)) {
                CouponMissingCondition.Price -> {
                    sb.append(this@CartLittleMoreCouponView.createNormalString(getString(R.string.label_cart_coupon_missing_cond_prefix)))
                    sb.append(this@CartLittleMoreCouponView.createRedNumberString(coupon.missingCondParam))
                    sb.append(this@CartLittleMoreCouponView.createRedSubString(getString(R.string.label_yen)))
                    sb.append(this@CartLittleMoreCouponView.createRedSubString(getString(R.string.label_cart_coupon_missing_cond_more)))
                    sb.append(this@CartLittleMoreCouponView.createNormalString(getString(R.string.label_cart_coupon_missing_cond_suffix1)))
                }
                CouponMissingCondition.Amount -> {
                    sb.append(this@CartLittleMoreCouponView.createNormalString(getString(R.string.label_cart_coupon_missing_cond_prefix)))
                    sb.append(this@CartLittleMoreCouponView.createRedNumberString(coupon.missingCondParam))
                    sb.append(this@CartLittleMoreCouponView.createRedSubString(getString(R.string.label_unit_suffix)))
                    sb.append(this@CartLittleMoreCouponView.createRedSubString(getString(R.string.label_cart_coupon_missing_cond_more)))
                    sb.append(this@CartLittleMoreCouponView.createNormalString(getString(R.string.label_cart_coupon_missing_cond_suffix1)))
                }
                CouponMissingCondition.UnitPrice -> {
                    sb.append(this@CartLittleMoreCouponView.createRedNumberString(coupon.missingCondParam))
                    sb.append(this@CartLittleMoreCouponView.createRedSubString(getString(R.string.label_yen)))
                    sb.append(this@CartLittleMoreCouponView.createRedSubString(getString(R.string.label_cart_coupon_missing_cond_more)))
                    sb.append(this@CartLittleMoreCouponView.createNormalString(getString(R.string.label_cart_coupon_missing_cond_suffix2)))
                }
                CouponMissingCondition.SpecificItem -> {
                    sb.append(this@CartLittleMoreCouponView.createRedString(getString(R.string.label_cart_coupon_missing_cond_specific_item)))
                    sb.append(this@CartLittleMoreCouponView.createNormalString(getString(R.string.label_cart_coupon_missing_cond_suffix1)))
                }
                null -> {}
            }
            missingCondContent.text = sb
        }
    }

    /**
     * The four create helpers differ only in the style they pass to createString.
     */
    private fun createNormalString(text: String?) : SpannableStringBuilder {
        return createString(text, R.style.CartCouponMissingCondText)
    }

    private fun createRedString(text: String?) : SpannableStringBuilder {
        return createString(text, R.style.CartCouponMissingCondText_Red)
    }

    private fun createRedNumberString(text: String?) : SpannableStringBuilder {
        return createString(text, R.style.CartCouponMissingCondText_Red_number)
    }

    private fun createRedSubString(text: String?) : SpannableStringBuilder {
        return createString(text, R.style.CartCouponMissingCondText_Red_Sub)
    }

    /**
     * Wraps the text in a new builder and applies styleId through the setTextAppearance extension,
     * resolving the style with layoutView's context.
     */
    private fun createString(text: String?, styleId: Int) : SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        sb.append(text)
        sb.setTextAppearance(layoutView.context, styleId)
        return sb
    }

    companion object {
        /**
         * Inflates with attachToRoot false, so parent only shapes the layout params; the caller
         * must add layoutView to a container itself.
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup,
                   coupon: ShopInfo.CouponInfo) : CartLittleMoreCouponView {
            val layoutView = layoutInflater.inflate(R.layout.adapter_layout_cart_little_more_coupon, parent, false)
            val view = CartLittleMoreCouponView(layoutView)
            view.init(coupon)
            return view
        }
    }
}
