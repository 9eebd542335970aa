/*
 * Builds the cells of a static grid listing items tied to a coupon; StaticGridView calls
 * isSameItem and getView. Each cell shows image, name and price, and couponCapitalKind decides
 * whether the shop name shows. That field is read as each cell is built, so set it first.
 */
package jp.co.solnevan.android.ponparemall.activity.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.enums.CouponCapitalKind
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponItem
import jp.co.solnevan.android.ponparemall.ui.view.SquareWebImageView
import jp.co.solnevan.android.ponparemall.ui.view.StaticGridView
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class CouponItemListGridView : StaticGridView<CouponItem> {
    var couponCapitalKind = CouponCapitalKind.Shop.value

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * Two items count as the same when both shopUrl and itemManageId match; all other fields are
     * ignored.
     */
    override fun isSameItem(rh: CouponItem, lh: CouponItem) : Boolean {
        return rh.shopUrl == lh.shopUrl && rh.itemManageId == lh.itemManageId
    }

    override fun getView(item: CouponItem): View {
        val inflater = layoutInflater ?: return View(context)
        // If no inflater is available or inflation returns null, a blank View is returned as the
        // cell.
        val view = inflater.inflate(R.layout.adapter_layout_coupon_item_list_gridview, null) ?: return View(context)

        // Inflated without a root, so layout params are set here: width from viewWidth, height
        // wrapping content.
        view.layoutParams = RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT)

        if (item != null) {
            PicassoUtil.loadUriCrop(
                    item.itemImgUrl, view.findViewById<SquareWebImageView>(R.id.item_image),
                    R.drawable.top_err)
            view.findViewById<TextView>(R.id.item_name).text = item.itemName
            // Visibility comes from whether couponCapitalKind equals CouponCapitalKind.R.value;
            // the field defaults to the Shop value.
            view.findViewById<LinearLayout>(R.id.shop_area).visibility =
                        (couponCapitalKind == CouponCapitalKind.R.value).getViewVisibility()
            view.findViewById<TextView>(R.id.shop_name).text = item.shopName
            view.findViewById<TextView>(R.id.item_price).text = item.itemPrice.toStringWithSeparator()
        }

        return view
    }
}
