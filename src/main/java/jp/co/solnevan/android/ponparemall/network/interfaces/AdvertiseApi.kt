package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.advertise.response.BestPriceDetailResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.BestPriceResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryListResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntrySearchResponse
import jp.co.solnevan.android.ponparemall.network.advertise.response.FeaturePlanResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 広告関連APIインターフェース
 *
 */
interface AdvertiseApi {

    /**
     * 広告一覧情報取得API
     */
    @FormUrlEncoded
    @POST("advertise/bestPrice/")
    fun bestPrice(@FieldMap commonParameter: Map<String, String>): Call<BestPriceResponse>

    /**
     * ベストプライス詳細情報取得API
     */
    @FormUrlEncoded
    @POST("advertise/bestPriceDetail/")
    fun bestPriceDetail(
        @Field("imgSize") imgSize: Int? = null,
        @Field("sortType") sortType: Int? = null,
        @Field("publicationPlace") publicationPlace: String? = null,
        @Field("bestPricePlanKind") bestPricePlanKind: String? = null,
        @Field("salePeriodCheck") salePeriodCheck: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<BestPriceDetailResponse>

    /**
     * キャンペーン参加API
     */
    @FormUrlEncoded
    @POST("advertise/campaign/campaignEntry/")
    fun campaignEntry(
        @Field("campaignNo") campaignNo: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CampaignEntryResponse>

    /**
     * キャンペーン参加情報一覧取得API
     */
    @FormUrlEncoded
    @POST("advertise/campaign/campaignEntryList/")
    fun campaignEntryList(
        @Field("limit") limit: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CampaignEntryListResponse>

    /**
     * キャンペーン参加情報取得API
     */
    @FormUrlEncoded
    @POST("advertise/campaign/campaignEntrySearch/")
    fun campaignEntrySearch(
        @Field("campaignNo") campaignNo: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CampaignEntrySearchResponse>

    /**
     * 特集プラン一覧取得API
     */
    @FormUrlEncoded
    @POST("advertise/featurePlanList/")
    fun featurePlanList(
        @Field("advId") advId: String,
        @Field("displayId") displayId: String,
        @Field("route") route: String,
        @Field("dispCount") dispCount: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FeaturePlanResponse>

}
