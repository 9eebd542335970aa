/*
 * Holds one past order as Gson maps it from JSON, with its shop, status fields and the items
 * bought. The item list getter replaces a missing list with an empty one. getOrderTsDate turns the
 * orderTs text into a Date.
 */
package jp.co.solnevan.android.ponparemall.network.purchase.response.dto

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Objectとして取得するためのフィールド
 */
class OrderHistoryInfo {

    @SerializedName("encOrderDt")
    var encOrderDt: String? = null
    @SerializedName("itemInfoList")
    var itemInfoList: List<ItemInfo>? = null
        get() {
            // Gson leaves this null when the key is absent. Storing an empty list here means every
            // later read gets the same non-null list.
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
    @SerializedName("orderDetailUrl")
    var orderDetailUrl: String? = null
    @SerializedName("orderId")
    var orderId: String? = null
    @SerializedName("orderNo")
    var orderNo: String? = null
    @SerializedName("orderSts")
    var orderSts: String? = null
    @SerializedName("orderTs")
    var orderTs: String? = null
    @SerializedName("procTs")
    var procTs: String? = null
    @SerializedName("reviewDispSts")
    var reviewDispSts: String? = null
    @SerializedName("reviewScore")
    var reviewScore: String? = null
    @SerializedName("sendSts")
    var sendSts: String? = null
    @SerializedName("shopId")
    var shopId: String? = null
    @SerializedName("shopName")
    var shopName: String? = null
    @SerializedName("shopTopUrl")
    var shopTopUrl: String? = null
    @SerializedName("shopUrl")
    var shopUrl: String? = null

    /**
     * 購入日を Date 型として取得する
     * @return 購入日 2014/02/24 14:39:17
     */
    fun getOrderTsDate(): Date? {
        val orderTs = orderTs
        // Parses text such as "2014/02/24 14:39:17" in the default time zone. Text that does not
        // match this pattern throws, and the catch turns that into null.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

        return if (orderTs != null) {
            try {
                sdf.parse(orderTs)
            } catch (t: Throwable) {
                null
            }
        } else {
            null
        }
    }
}
