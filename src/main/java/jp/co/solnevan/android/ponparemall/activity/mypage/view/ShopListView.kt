/*
 * Builds one shop row per ShopInfo for a StaticListView from a fixed layout, showing the logo, the
 * name, the review score with its star image, and an optional description. The review block and
 * the description are each hidden with GONE when there is nothing to show. Taps on the row's
 * selectable area are forwarded to onTargetAreaSelectedListener together with that row's ShopInfo.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.mypage.adapter.ShopInfo
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.ui.view.StaticListView
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.ReviewUtil

class ShopListView : StaticListView<ShopInfo> {

    /**
     * This listener is optional; while it is null, taps on a row's selectable area do nothing.
     */
    var onTargetAreaSelectedListener: StaticListView.OnListItemSelectedListener<ShopInfo>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getView(shopInfo: ShopInfo): View {
        val view = layoutInflater.inflate(R.layout.adapter_layout_shop_list, null)
        shopInfo?.let {
            PicassoUtil.loadUriCrop(it.shopLogoUrl, view.findViewById(R.id.shop_image), R.drawable.top_err)
            view.findViewById<TextView>(R.id.shop_name_text).text = it.shopName
            //レビュー点数
            view.findViewById<TextView>(R.id.review_amount_text).text = it.shopReviewScore
            //レビュー星
            view.findViewById<ImageView>(R.id.review_image).setImageResource(ReviewUtil.getShopStarResource(it.shopReviewScore))
            //レビュー情報の表示切替
            view.findViewById<LinearLayout>(R.id.review_layout).visibility =
                    getViewVisibility(ReviewUtil.isEvaluate(it.shopReviewScore), false)
            //店舗説明
            if (it.shopDescription != null && it.shopDescription!!.isNotEmpty()) {
                // This branch is reached only when shopDescription is non-null and non-empty;
                // otherwise the text view is set to GONE.
                view.findViewById<TextView>(R.id.shop_description_text).text = it.shopDescription
                view.findViewById<TextView>(R.id.shop_description_text).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.shop_description_text).visibility = View.GONE
            }
            //クリック可能エリア
            view.findViewById<RelativeLayout>(R.id.selectable_area).setOnClickListener(View.OnClickListener { _ ->
                //選択を通知
                onTargetAreaSelectedListener?.onItemSelected(view.findViewById<RelativeLayout>(R.id.selectable_area), it)
            })
            // The tag is set inside the let block, so the row's ShopInfo can be read back from the
            // view under R.id.tag_coupon_shop.
            view.setTag(R.id.tag_coupon_shop, it)
        }
        return view
    }

    /**
     * Shops count as the same item whenever their shopUrl values are equal, whatever their other
     * fields hold.
     */
    override fun isSameItem(rh: ShopInfo, lh: ShopInfo): Boolean = rh.shopUrl == lh.shopUrl

}
