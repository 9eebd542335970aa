package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// クーポン対象アイテム
data class CouponItem(
    /**
     *  対象アイテム名
     */
    @Expose @SerializedName("itemName") var itemName: String? = null,
    /**
     *  アイテム商品管理ID
     */
    @Expose @SerializedName("itemManageId") var itemManageId: String? = null,
    /**
     * アイテム画像URL
     */
    @Expose @SerializedName("itemImgUrl") var itemImgUrl: String? = null,
    /**
     * ショップ画像バージョン
     */
    @Expose @SerializedName("shopImgVersion") var shopImgVersion: Int? = null,
    /**
     * 商品価格
     */
    @Expose @SerializedName("itemPrice") var itemPrice: Long = 0L,
    /**
     * ショップ名
     */
    @Expose @SerializedName("shopName") var shopName: String? = null,
    /**
     * ショップURL
     */
    @Expose @SerializedName("shopUrl") var shopUrl: String? = null
)
