package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.item.response.CampaignPointResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ItemDetailResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ItemReviewResponse
import jp.co.solnevan.android.ponparemall.network.item.response.ShippingCostResponse
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/* 商品 */
interface ItemApi {

    /* キャンペーン獲得ポイント */
    @FormUrlEncoded
    @POST("1_0_0/campaign/checkGrantPoint/")
    fun campaignPoint(
        @Field("shopUrl") shopUrl: String,
        @Field("itemManageId") itemManageId: String,
        @Field("purchaseCnt") purchaseCnt: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CampaignPointResponse>

    /* 商品詳細 */
    @FormUrlEncoded
    @POST("1_0_0/detail/")
    fun detail(
        @Field("shopUrl") shopUrl: String,
        @Field("itemManageId") itemManageId: String,
        @Field("imgSize") imgSize: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<ItemDetailResponse>

    /* 送料表 */
    @FormUrlEncoded
    @POST("1_0_0/itemDlvFeeList/")
    fun dlvFeeList(
        @Field("shopUrl") shopUrl: String,
        @Field("itemManageId") itemManageId: String,
        @Field("prefCode") prefCode: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<ShippingCostResponse>

    /* 商品レビュー */
    @FormUrlEncoded
    @POST("1_0_0/review/")
    fun review(
        @Field("shopUrl") shopUrl: String,
        @Field("itemManageId") itemManageId: String,
        @Field("sortKey") sortKey: String? = null,
        @Field("sortOrder") sortOrder: String? = null,
        @Field("limit") limit: Int? = null,
        @Field("page") page: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<ItemReviewResponse>

    /* Supership イベント通知 */
    @FormUrlEncoded
    @POST("1_0_0/supership/eventnotify/")
    fun ssEventNotify(
        @Field("event_type") eventType: String,
        @Field("platform") platform: String,
        @Field("c_uid") uid: String,
        @Field("c_sid") sid: String? = null,
        @Field("c_timestamp") timestamp: String,
        @Field("params.query_id") queryId: String? = null,
        @Field("params.item_id") itemId: String? = null,
        @Field("params.category_id") categoryId: String? = null,
        @Field("params.shop_id") shopId: String? = null,
        @Field("params.no") no: String? = null,
        @Field("params.type") type: String? = null,
        @Field("params.query") query: String? = null,
        @Field("params.filterd") filterd: String? = null,
        @Field("params.total_hits") totalHits: String? = null,
        @FieldMap requests: Map<String, String>,
        @FieldMap items: Map<String, String>,
        @FieldMap commonParameter: Map<String, String>
    ): Call<SuperShipEventNotifyResponse>

}
