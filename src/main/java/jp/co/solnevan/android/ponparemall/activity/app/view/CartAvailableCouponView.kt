/*
 * Fills one row for an available shop coupon: image, name, discount, expiry and remaining count,
 * plus a radio image and a content area that AbstractRadioView toggles. create() inflates the row
 * without attaching it and calls init once. init wires the click listener and writes every text
 * from the ShopInfo.CouponInfo. The discount kind decides what value, unit and suffix show.
 */
package jp.co.solnevan.android.ponparemall.activity.app.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.CouponDiscountKind
import jp.co.solnevan.android.ponparemall.network.cart.response.dto.ShopInfo
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator

/**
 * アバイラブルクーポンのViewクラス
 *
 * @param layoutView adapter_layout_cart_available_coupon
 * @constructor アバイラブルクーポンのViewを生成する
 */
class CartAvailableCouponView(val layoutView: View) : AbstractRadioView() {

    private val couponImage: ImageView = layoutView.findViewById(R.id.coupon_image)
    private val couponName: TextView = layoutView.findViewById(R.id.coupon_name)
    private val couponDiscountValue: TextView = layoutView.findViewById(R.id.coupon_discount_value)
    private val couponDiscountUnit: TextView = layoutView.findViewById(R.id.coupon_discount_unit)
    private val couponDiscountSuffix: TextView = layoutView.findViewById(R.id.coupon_discount_suffix)
    private val couponExpire: TextView = layoutView.findViewById(R.id.coupon_expire)
    private val couponRemaining: TextView = layoutView.findViewById(R.id.coupon_remaining)

    override val contentArea: View = layoutView.findViewById<ConstraintLayout>(R.id.content_area)

    override val radioButton: ImageView = layoutView.findViewById(R.id.radio_button)

    /**
     * Private and called once per view, from create().
     */
    private fun init(coupon: ShopInfo.CouponInfo, clickListener: View.OnClickListener?) {
        val context = layoutView.context

        contentArea.setOnClickListener(clickListener)

        // 画像
        PicassoUtil.loadUriCrop(coupon.couponImgUrl, couponImage, R.drawable.top_err)
        // クーポン名
        couponName.text = coupon.couponName
        // クーポン割引内容-値/単位/接尾辞
        when (CouponDiscountKind.from(coupon.dscntKind)) {
            CouponDiscountKind.Price -> {
                // Price: the value is dscntPrice passed through toStringWithSeparator and is
                // followed by the yen label; a null dscntPrice leaves the value empty.
                couponDiscountValue.text = coupon.dscntPrice?.toStringWithSeparator()
                couponDiscountUnit.setText(R.string.label_yen)
                couponDiscountUnit.visibility = View.VISIBLE
                couponDiscountSuffix.visibility = View.VISIBLE
            }
            CouponDiscountKind.Rate -> {
                // Rate: dscntRate is shown through plain toString(), without the separator
                // formatting used for price, and the percent label follows.
                couponDiscountValue.text = coupon.dscntRate.toString()
                couponDiscountUnit.setText(R.string.label_percent)
                couponDiscountUnit.visibility = View.VISIBLE
                couponDiscountSuffix.visibility = View.VISIBLE
            }
            CouponDiscountKind.Shipping -> {
                // Shipping: the value field holds the shipping label, and unit and suffix are
                // GONE, so they take no space.
                couponDiscountValue.setText(R.string.label_coupon_dscnt_shipping)
                couponDiscountUnit.visibility = View.GONE
                couponDiscountSuffix.visibility = View.GONE
            }
            null -> {
            }
        }
        // クーポン有効期限日
        couponExpire.text = "${coupon.applyEndTs}${context.getString(R.string.label_coupon_to_suffix)}"
        // 残り発行枚数
        couponRemaining.text = "${context.getString(R.string.label_coupon_remaining2)}${if (coupon.remainingCnt != null) {
            "${coupon.remainingCnt?.toStringWithSeparator()}${context.getString(R.string.label_coupon_remaining_count_suffix)}"
        } else {
            context.getString(R.string.label_coupon_remaining_limitless)
        }}"
    }

    companion object {
        /**
         * アバイラブルクーポンのViewクラスを生成する
         *
         * @param layoutInflater LayoutInflater
         * @param parent ViewGroup
         * @param coupon クーポン
         * @param clickListener OnClickListener
         * @return アバイラブルクーポンのViewクラス
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup, coupon: ShopInfo.CouponInfo, clickListener: View.OnClickListener?): CartAvailableCouponView {
            val layout = layoutInflater.inflate(R.layout.adapter_layout_cart_available_coupon, parent, false)
            // also{} runs init before the view is returned, so the caller gets a row that is
            // already filled.
            return CartAvailableCouponView(layout).also { it.init(coupon, clickListener) }
        }
    }
}
