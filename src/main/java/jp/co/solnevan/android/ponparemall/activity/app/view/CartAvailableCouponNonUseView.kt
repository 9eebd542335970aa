/*
 * Wraps the inflated row for choosing not to use a coupon. It exposes the row's content area and
 * radio image to AbstractRadioView, so the row can be checked like the coupon rows. create()
 * inflates the layout without attaching it and wires the click listener onto the content area.
 */
package jp.co.solnevan.android.ponparemall.activity.app.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.solnevan.android.ponparemall.R

/**
 * "クーポンを使用しない"選択アバイラブルクーポンのViewクラス
 *
 * @param layoutView adapter_layout_cart_available_coupon_non_use
 * @constructor "クーポンを使用しない"選択アバイラブルクーポンのViewを生成する
 */
class CartAvailableCouponNonUseView(val layoutView: View) : AbstractRadioView() {

    override val contentArea: View = layoutView.findViewById<ConstraintLayout>(R.id.content_area)

    override val radioButton: ImageView = layoutView.findViewById(R.id.radio_button)

    /**
     * With a null listener, tapping the row triggers no handler.
     */
    fun init(clickListener: View.OnClickListener?) {
        contentArea.setOnClickListener(clickListener)
    }

    companion object {
        /**
         * アバイラブルクーポンのViewクラスを生成する
         *
         * @param layoutInflater LayoutInflater
         * @param parent ViewGroup
         * @param clickListener OnClickListener
         * @return "クーポンを使用しない"選択アバイラブルクーポンのViewクラス
         */
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup, clickListener: View.OnClickListener?): CartAvailableCouponNonUseView {
            // parent supplies only the layout params; with attachToRoot false, layoutView is not
            // yet in the hierarchy.
            val layout = layoutInflater.inflate(R.layout.adapter_layout_cart_available_coupon_non_use, parent, false)
            return CartAvailableCouponNonUseView(layout).also { it.init(clickListener) }
        }
    }
}
