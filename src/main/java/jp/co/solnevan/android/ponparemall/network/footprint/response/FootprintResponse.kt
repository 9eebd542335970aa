/*
 * Gson-mapped body of a footprint listing: a list of FootprintItemInfo entries plus paging
 * counters, on top of what ResponseBase carries. Every field is nullable and stays null when its
 * key is absent.
 */
package jp.co.solnevan.android.ponparemall.network.footprint.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.footprint.response.dto.FootprintItemInfo

/**
 * 足あとのレスポンス
 */
class FootprintResponse: ResponseBase() {
    /**
     * Stays null rather than empty when the key is missing from the JSON, so callers must
     * null-check before iterating.
     */
    @Expose
    @SerializedName("itemInfoList")
    var itemInfoList: List<FootprintItemInfo>? = null

    @Expose
    @SerializedName("page")
    var page: Int? = null

    @Expose
    @SerializedName("count")
    var count: Int? = null

    @Expose
    @SerializedName("hits")
    var hits: Int? = null

    @Expose
    @SerializedName("first")
    var first: Int? = null

    @Expose
    @SerializedName("last")
    var last: Int? = null

    @Expose
    @SerializedName("pageCount")
    var pageCount: Int? = null
}
