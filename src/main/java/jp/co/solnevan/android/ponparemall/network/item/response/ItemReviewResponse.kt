/*
 * Gson model for an item-review response: Gson fills ItemReviewResponse from JSON, turning the
 * "itemReviewInfo" object into ItemReviewInfo and its "reviewList" array into Review entries. Each
 * JSON key maps to a property through @SerializedName. @Expose only matters if the Gson instance
 * excludes fields without that annotation.
 */
package jp.co.solnevan.android.ponparemall.network.item.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * itemReviewInfo stays null when the key is missing or null in the JSON, so callers must
 * null-check it before reading any review data.
 */
data class ItemReviewResponse(

        @SerializedName("itemReviewInfo")
        @Expose
        var itemReviewInfo: ItemReviewInfo? = null

) : ResponseBase() {

    /**
     * The paging counters are plain Ints defaulting to 0, so a missing key cannot be told apart
     * from a real zero. evaluateAverage is kept as a String, not parsed into a number.
     */
    data class ItemReviewInfo(
            @SerializedName("itemId")
            @Expose
            var itemId: String? = null,
            @SerializedName("shopId")
            @Expose
            var shopId: String? = null,
            @SerializedName("evaluateAverage")
            @Expose
            var evaluateAverage: String? = null,
            @SerializedName("evaluateAverageCss")
            @Expose
            var evaluateAverageCss: String? = null,
            @SerializedName("count")
            @Expose
            var count: Int = 0,
            @SerializedName("page")
            @Expose
            var page: Int = 0,
            @SerializedName("first")
            @Expose
            var first: Int = 0,
            @SerializedName("last")
            @Expose
            var last: Int = 0,
            @SerializedName("hits")
            @Expose
            var hits: Int = 0,
            @SerializedName("pageCount")
            @Expose
            var pageCount: Int = 0,
            @SerializedName("reviewList")
            @Expose
            var reviewList: List<Review>? = null
    )

    /**
     * Every field, including the rating and timestamps, is a nullable String, so any conversion to
     * numbers or dates falls to the caller.
     */
    data class  Review(
            @SerializedName("evaluate")
            @Expose
            var evaluate: String? = null,
            @SerializedName("evaluateComment")
            @Expose
            var evaluateComment: String? = null,
            @SerializedName("nickname")
            @Expose
            var nickname: String? = null,
            @SerializedName("reviewTs")
            @Expose
            var reviewTs: String? = null,
            @SerializedName("replyShopName")
            @Expose
            var replyShopName: String? = null,
            @SerializedName("replyUpdTs")
            @Expose
            var replyUpdTs: String? = null,
            @SerializedName("replyComment")
            @Expose
            var replyComment: String? = null
    )
}
