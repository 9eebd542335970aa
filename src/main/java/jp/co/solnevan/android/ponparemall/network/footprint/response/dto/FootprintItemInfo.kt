/*
 * Gson-mapped footprint entry describing one viewed item with its shop, price, shipping, point and
 * timestamp data. Most fields are nullable and stay null when their key is absent, but three are
 * lateinit and one has a default value.
 */
package jp.co.solnevan.android.ponparemall.network.footprint.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.enums.ApiFlag

/**
 * 足あとのアイテム情報
 */
class FootprintItemInfo {
    @Expose
    @SerializedName("footprintUpdTs")
    var footprintUpdTs: String? = null

    @Expose
    @SerializedName("footprintInsTs")
    var footprintInsTs: String? = null

    @Expose
    @SerializedName("cardAvailableFlg")
    var cardAvailableFlg: Int? = null

    @Expose
    @SerializedName("incShippingFlg")
    var incShippingFlg: Int? = null

    @Expose
    @SerializedName("sepaShippingFee")
    var sepaShippingFee: Int? = null

    @Expose
    @SerializedName("salePriceIncTax")
    var salePriceIncTax: Int? = null

    @Expose
    @SerializedName("taxKind")
    var taxKind: Int? = null

    @Expose
    @SerializedName("itemImgUrl")
    var itemImgUrl: String? = null

    /**
     * Unlike its neighbours this is lateinit. Gson fills it by reflection, so if itemUrl is
     * missing or null in the JSON, reading it throws UninitializedPropertyAccessException instead
     * of yielding null.
     */
    @Expose
    @SerializedName("itemUrl")
    lateinit var itemUrl: String

    @Expose
    @SerializedName("itemName")
    var itemName: String? = null

    @Expose
    @SerializedName("itemUid")
    var itemUid: String? = null

    @Expose
    @SerializedName("itemId")
    var itemId: String? = null

    /**
     * Same lateinit rule as itemUrl: a missing itemManageId makes any read throw.
     */
    @Expose
    @SerializedName("itemManageId")
    lateinit var itemManageId: String

    @Expose
    @SerializedName("itemReviewScore")
    var itemReviewScore: String? = null

    @Expose
    @SerializedName("shopName")
    var shopName: String? = null

    @Expose
    @SerializedName("shopId")
    var shopId: String? = null

    /**
     * Also lateinit, so a missing shopUrl throws on read.
     */
    @Expose
    @SerializedName("shopUrl")
    lateinit var shopUrl: String

    @Expose
    @SerializedName("shopTopUrl")
    var shopTopUrl: String? = null

    @Expose
    @SerializedName("genreId")
    var genreId: String? = null

    @Expose
    @SerializedName("isShoppingCntGenreFlg")
    var isShoppingCntGenreFlg: String? = null

    @Expose
    @SerializedName("pointCount")
    var pointCount: Int? = null

    @Expose
    @SerializedName("pointRate")
    var pointRate: Int? = null

    /**
     * Gson builds this class through its no-arg constructor, so the initializer runs and a missing
     * isFavorite key leaves ApiFlag.Off.value instead of null.
     */
    @Expose
    @SerializedName("isFavorite")
    var isFavorite: Int = ApiFlag.Off.value
}
