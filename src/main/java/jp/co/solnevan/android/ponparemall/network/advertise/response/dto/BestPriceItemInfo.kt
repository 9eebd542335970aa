package jp.co.solnevan.android.ponparemall.network.advertise.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 価格一覧情報
 *
 */
data class BestPriceItemInfo(
    /**
     * 取得店舗名
     */
    @SerializedName("shopName")
    @Expose
    var shopName: String? = null,

    /**
     * 店舗URL
     */
    @SerializedName("shopUrl")
    @Expose
    var shopUrl: String? = null,

    /**
     * 取扱商品名
     */
    @SerializedName("itemName")
    @Expose
    var itemName: String? = null,

    /**
     * 商品管理番号
     */
    @SerializedName("itemManageId")
    @Expose
    var itemManageId: String? = null,

    /**
     * 商品URL
     */
    @SerializedName("itemUrl")
    @Expose
    var itemUrl: String? = null,

    /**
     * 商品画像URL
     */
    @SerializedName("itemImgUrl")
    @Expose
    var itemImgUrl: String? = null,

    /**
     * 販売価格
     */
    @SerializedName("salePrice")
    @Expose
    var salePrice: Long? = null,

    /**
     * ゲットポイント数
     */
    @SerializedName("point")
    @Expose
    var point: Long? = null,

    /**
     * ゲットポイント割合
     */
    @SerializedName("pointRate")
    @Expose
    var pointRate: Short? = null,

    /**
     * 送料込フラグ
     */
    @SerializedName("incShippingFlg")
    @Expose
    var incShippingFlg: String? = null,

    /**
     * 在庫
     */
    @SerializedName("remainingCnt")
    @Expose
    var remainingCnt: String? = null,

    /**
     * 広告商品フラグ
     */
    @SerializedName("advItemFlg")
    @Expose
    var advItemFlg: String? = null

)
