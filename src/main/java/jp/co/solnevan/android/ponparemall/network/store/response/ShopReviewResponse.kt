/*
 * Describes the JSON body of a shop review response so Gson can map it into nested Kotlin objects.
 * The outer response holds one ShopReviewInfo, which carries shop-wide averages, paging counters
 * and a list of Review entries, each with its own per-item scores. Averages per item and scores
 * per review use separate types, EvaluateAverageItem and EvaluateItem, though both are keyed by
 * evalItemId and evalItemName. Every field is mutable and has a default of null or 0.
 */
package jp.co.solnevan.android.ponparemall.network.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class ShopReviewResponse (
        @field:Expose
        @field:SerializedName(value = "shopReviewInfo") var shopReviewInfo: ShopReviewInfo? = null
) : ResponseBase() {

    /**
     * Ratings such as evaluateAverage arrive as strings and are not parsed here. The Int paging
     * fields fall back to 0 when absent, so a real 0 cannot be told apart from a missing key.
     * reviewList may be null as well as empty.
     */
    data class ShopReviewInfo (
            @field:Expose
            @field:SerializedName(value = "shopId") var shopId: String? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateAverage") var evaluateAverage: String? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateAverageCss") var evaluateAverageCss: String? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateAverageItemList") var evaluateAverageItemList: List<EvaluateAverageItem>? = null,
            @field:Expose
            @field:SerializedName(value = "count") var count: Int = 0,
            @field:Expose
            @field:SerializedName(value = "page") var page: Int = 0,
            @field:Expose
            @field:SerializedName(value = "first") var first: Int = 0,
            @field:Expose
            @field:SerializedName(value = "last") var last: Int = 0,
            @field:Expose
            @field:SerializedName(value = "hits") var hits: Int = 0,
            @field:Expose
            @field:SerializedName(value = "pageCount") var pageCount: Int = 0,
            @field:Expose
            @field:SerializedName(value = "reviewList") var reviewList: List<Review>? = null
    )

    /**
     * Nested under ShopReviewInfo, this holds one averaged value per evaluation item, with the
     * same string average fields as the parent.
     */
    data class EvaluateAverageItem (
            @field:Expose
            @field:SerializedName(value = "evalItemId") var evalItemId: String? = null,
            @field:Expose
            @field:SerializedName(value = "evalItemName") var evalItemName: String? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateAverage") var evaluateAverage: String? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateAverageCss") var evaluateAverageCss: String? = null
    )

    /**
     * A review without a shop reply leaves replyShopName, replyUpdTs and replyComment null.
     * reviewTs and replyUpdTs stay as raw text with no date parsing.
     */
    data class Review (
            @field:Expose
            @field:SerializedName(value = "evaluateAverage") var evaluateAverage: String? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateAverageCss") var evaluateAverageCss: String? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateItemList") var evaluateItemList: List<EvaluateItem>? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateComment") var evaluateComment: String? = null,
            @field:Expose
            @field:SerializedName(value = "nickname") var nickname: String? = null,
            @field:Expose
            @field:SerializedName(value = "reviewTs") var reviewTs: String? = null,
            @field:Expose
            @field:SerializedName(value = "replyShopName") var replyShopName: String? = null,
            @field:Expose
            @field:SerializedName(value = "replyUpdTs") var replyUpdTs: String? = null,
            @field:Expose
            @field:SerializedName(value = "replyComment") var replyComment: String? = null
    )

    /**
     * Holds a single review's evaluateValue for one item, where EvaluateAverageItem holds an
     * average instead.
     */
    data class EvaluateItem (
            @field:Expose
            @field:SerializedName(value = "evalItemId") var evalItemId: String? = null,
            @field:Expose
            @field:SerializedName(value = "evalItemName") var evalItemName: String? = null,
            @field:Expose
            @field:SerializedName(value = "evaluateValue") var evaluateValue: String? = null
    )

}
