/*
 * Lists a coupon's representative items in a RecyclerView. Each row shows an image, a name, a shop
 * name, a price, a point rate and a point count. The shop area is visible only when
 * couponCapitalKind equals the R kind's value. The property defaults to the shop value and the
 * caller can change it. Tapping a row sends that item's shop URL and manage ID to the
 * OnClickListener given at construction. reset replaces every row with the contents of a new list.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.enums.CouponCapitalKind
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponDetailInfo
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator
import jp.co.solnevan.android.ponparemall.util.PicassoUtil

class RepresentItemAdapter(private val listener: OnClickListener) :
        RecyclerView.Adapter<RepresentItemAdapter.ViewHolder>() {

    /**
     * This is read on each bind, so a change shows only on rows bound after it, such as after
     * reset.
     */
    var couponCapitalKind = CouponCapitalKind.Shop.value
    private var dataSet = mutableListOf<CouponDetailInfo.CouponRepresentItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_layout_coupon_represent_item_viewpager, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = dataSet.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSet[position]

        PicassoUtil.loadUriCrop(item.itemImgUrl, holder.image)
        holder.name.text = item.itemName

        holder.shopArea.visibility = (couponCapitalKind == CouponCapitalKind.R.value).getViewVisibility()
        holder.shopName.text = item.shopName

        // A null price or point count leaves that text view empty.
        holder.price.text = item.itemPrice?.let { it.toStringWithSeparator() }
        holder.pointRate.setPointRate(item.pointRate.toInt())
        holder.pointCount.text = item.pointCount?.toStringWithSeparator()

        // A fresh listener is set on every bind and replaces the previous item's one, so a
        // recycled row reports the item it currently shows.
        holder.cassette.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener fires only when both the shop URL and the manage ID are non-null.
                // Otherwise the tap does nothing.
                item.shopUrl
                        ?.let { url -> item.itemManageId?.let { id -> listener.onClick(url, id) } }
            }
        })
    }

    fun reset(infoList: MutableList<CouponDetailInfo.CouponRepresentItem>?) {
        // Clearing and then copying means the adapter never shares the caller's list. A null
        // argument leaves zero rows.
        dataSet.clear()
        infoList?.let { dataSet.addAll(it) }
        notifyDataSetChanged()
    }

    interface OnClickListener {
        /**
         * 商品カセットがタップされたときに呼ばれる.
         */
        fun onClick(shopUrl: String, itemManageId: String)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val cassette: View = view.findViewById(R.id.item_cassette)

        // 商品画像
        val image: ImageView = view.findViewById(R.id.item_image)

        // 商品名
        val name: TextView = view.findViewById(R.id.item_name)

        // ショップエリア
        val shopArea: LinearLayout = view.findViewById(R.id.shop_area)

        // ショップ名
        val shopName: TextView = view.findViewById(R.id.shop_name)

        // 価格
        val price: TextView = view.findViewById(R.id.item_price)

        // ポイント率
        val pointRate: PointRateItemDetailTextView = view.findViewById(R.id.point_rate)

        // 獲得ポイント数
        val pointCount: TextView = view.findViewById(R.id.point_count)
    }
}
