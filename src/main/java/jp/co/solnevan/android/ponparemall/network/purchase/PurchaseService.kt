/*
 * Wraps the purchase history and review endpoints of PurchaseApi. Each method turns Kotlin
 * arguments into the forms the API takes, such as the image size value, flag strings and indexed
 * evaluation keys. It then adds commonParameterWithAuth and enqueues the request with the
 * auth-aware default callback. Finally it returns the running Call so the caller can cancel it.
 */
package jp.co.solnevan.android.ponparemall.network.purchase

import android.content.Context
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.PurchaseApi
import jp.co.solnevan.android.ponparemall.network.purchase.response.PurchaseHistoryListResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewDeleteResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewDetailResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewPostResponse
import retrofit2.Call

class PurchaseService(context: Context) : ApiServiceBase<PurchaseApi>(context, PurchaseApi::class.java) {
    override val hostName = "mypage"

    /**
     * [PurchaseApi.historyList]
     */
    fun getHistoryListCaller(
            limit: Int? = null,
            page: Int? = null,
            imageSize: ImageSize? = null,
            startDt: String? = null,
            endDt: String? = null,
            callback: AuthModelCallback<PurchaseHistoryListResponse>
    ): Call<PurchaseHistoryListResponse> {
        // Null arguments pass straight through. historyList takes the image size's raw value,
        // while reviewDetail is given the same value converted to a string.
        val call = service.historyList(
                limit = limit,
                page = page,
                imgSize = imageSize?.value,
                startDt = startDt,
                endDt = endDt,
                commonParameter = commonParameterWithAuth
        ).apply {
            enqueue(getDefaultAuthCoreCallback(callback))
        }
        return call
    }

    /**
     * Fetches the review for one shop order. shopId is required, and orderDt is sent unchanged
     * under the encOrderDt parameter.
     */
    fun getReviewDetailCaller(
            shopId: String,
            orderDt: String? = null,
            itemId: String? = null,
            imageSize: ImageSize? = null,
            callback: AuthModelCallback<ReviewDetailResponse>
    ): Call<ReviewDetailResponse> {
        val call = service.reviewDetail(
                shopId = shopId,
                encOrderDt = orderDt,
                itemId = itemId,
                imgSize = imageSize?.value?.toString(),
                commonParameter = commonParameterWithAuth
        ).apply {
            enqueue(getDefaultAuthCoreCallback(callback))
        }
        return call
    }

    fun getReviewPostCaller(
            shopId: String,
            orderDt: String? = null,
            itemId: String? = null,
            nicknameDispFlag: Boolean? = null,
            shopEvaluateValueList: List<Int>? = null,
            shopEvaluateComment: String? = null,
            itemEvaluateValue: Int? = null,
            itemEvaluateComment: String? = null,
            callback: AuthModelCallback<ReviewPostResponse>
    ): Call<ReviewPostResponse> {
        // Each evaluation value becomes its own map entry, keyed by getParameterName from
        // "shopEvaluateValues" and its position. For example, the list [5, 3] yields two entries
        // with the values "5" and "3".
        val parameters: MutableMap<String, String> = mutableMapOf()
        // A null or empty list leaves the map empty, and reviewPost still receives it. The
        // isNullOrEmpty contract also lets the list be used below without a safe call.
        if (!shopEvaluateValueList.isNullOrEmpty()) {
            shopEvaluateValueList.forEachIndexed { index, value ->
                parameters[getParameterName("shopEvaluateValues", index)] = "$value"
            }
        }

        // The safe call after ApiFlag.from leaves the nickname flag null when from returns null.
        // itemEvaluateValue is likewise sent either as a string or as null.
        val call = service.reviewPost(
                shopId = shopId,
                encOrderDt = orderDt,
                itemId = itemId,
                nicknameDispFlg = ApiFlag.from(nicknameDispFlag)?.stringValue,
                shopEvaluateValueList = parameters,
                shopEvaluateComment = shopEvaluateComment,
                itemEvaluateValue = itemEvaluateValue?.toString(),
                itemEvaluateComment = itemEvaluateComment,
                commonParameter = commonParameterWithAuth
        ).apply {
            enqueue(getDefaultAuthCoreCallback(callback))
        }
        return call
    }

    /**
     * Deletes the item review, the shop review or both for one order. Both flags default to false
     * and go through ApiFlag.from without a safe call, unlike the nullable nickname flag in
     * getReviewPostCaller.
     */
    fun getReviewDeleteCaller(
            shopId: String,
            orderDt: String? = null,
            itemId: String? = null,
            itemReviewDeleteFlg: Boolean = false,
            shopReviewDeleteFlg: Boolean = false,
            callback: AuthModelCallback<ReviewDeleteResponse>
    ): Call<ReviewDeleteResponse> {
        val call = service.reviewDelete(
                shopId = shopId,
                encOrderDt = orderDt,
                itemId = itemId,
                itemReviewDeleteFlg = ApiFlag.from(itemReviewDeleteFlg).stringValue,
                shopReviewDeleteFlg = ApiFlag.from(shopReviewDeleteFlg).stringValue,
                commonParameter = commonParameterWithAuth
        ).apply {
            enqueue(getDefaultAuthCoreCallback(callback))
        }
        return call
    }
}
