/*
 * Declares four Retrofit form-POST calls under the member/purchase path: a paged purchase history
 * list, and review detail, post and delete requests keyed by shopId. Each method only builds a
 * Call, and nothing is sent until the caller executes or enqueues it. Nullable fields left at
 * their null defaults are omitted from the form body. The commonParameter map is merged into every
 * request.
 */
package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.purchase.response.PurchaseHistoryListResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewDeleteResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewDetailResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewPostResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PurchaseApi {
    /**
     * startDt and endDt go out as raw strings, so their format is whatever the caller passes, with
     * no date checking here.
     */
    @FormUrlEncoded
    @POST("1_0_0/member/purchase/history/list/")
    fun historyList(
        @Field("limit") limit: Int? = null,
        @Field("page") page: Int? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("startDt") startDt: String? = null,
        @Field("endDt") endDt: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ) : Call<PurchaseHistoryListResponse>

    /**
     * shopId and both delete flags are non-null and so always sent, while encOrderDt and itemId
     * appear only when given.
     */
    @FormUrlEncoded
    @POST("1_0_0/member/purchase/review/delete/")
    fun reviewDelete(
        @Field("shopId") shopId: String,
        @Field("encOrderDt") encOrderDt: String? = null,
        @Field("itemId") itemId: String? = null,
        @Field("itemReviewDeleteFlg") itemReviewDeleteFlg: String,
        @Field("shopReviewDeleteFlg") shopReviewDeleteFlg: String,
        @FieldMap commonParameter: Map<String, String>
    ) : Call<ReviewDeleteResponse>

    @FormUrlEncoded
    @POST("1_0_0/member/purchase/review/detail/")
    fun reviewDetail(
        @Field("shopId") shopId: String,
        @Field("encOrderDt") encOrderDt: String? = null,
        @Field("itemId") itemId: String? = null,
        @Field("imgSize") imgSize: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ) : Call<ReviewDetailResponse>

    /**
     * shopEvaluateValueList is a FieldMap, so its entries become separate top-level form fields
     * beside the commonParameter entries rather than one named field.
     */
    @FormUrlEncoded
    @POST("1_0_0/member/purchase/review/post/")
    fun reviewPost(
        @Field("shopId") shopId: String,
        @Field("encOrderDt") encOrderDt: String? = null,
        @Field("itemId") itemId: String? = null,
        @Field("nicknameDispFlg") nicknameDispFlg: String? = null,
        @FieldMap shopEvaluateValueList: Map<String, String>? = null,
        @Field("shopEvaluateComment") shopEvaluateComment: String? = null,
        @Field("itemEvaluateValue") itemEvaluateValue: String? = null,
        @Field("itemEvaluateComment") itemEvaluateComment: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ) : Call<ReviewPostResponse>
}
