package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponAvailableResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponDetailResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponGetResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponListResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponRankingResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * クーポン関連APIインターフェース
 *
 */
interface CouponApi {

    /**
     * クーポン一覧取得API
     */
    @FormUrlEncoded
    @POST("1_1_0/list/")
    fun list(
        @Field("limit") limit: Int? = null,
        @Field("page") page: Int? = null,
        @Field("imgSize") imgSize: Int,
        @Field("sortType") sortType: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CouponListResponse>

    /**
     * クーポン詳細取得API
     */
    @FormUrlEncoded
    @POST("1_1_0/detail/")
    fun detail(
        @Field("couponId") couponId: String,
        @Field("couponImgSize") couponImgSize: Int,
        @Field("shopLogoImgSize") shopLogoImgSize: Int,
        @Field("itemImgSize") itemImgSize: Int,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CouponDetailResponse>

    /**
     * クーポン取得API
     */
    @FormUrlEncoded
    @POST("1_1_0/directGet/")
    fun directGet(
        @Field("couponId") couponId: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CouponGetResponse>

    /**
     * ランキング情報取得API
     */
    @FormUrlEncoded
    @POST("1_1_0/ranking/daily/")
    fun rankingDaily(
        @Field("page") page: Int? = null,
        @Field("limit") limit: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CouponRankingResponse>

    /**
     * ジャンル別ランキング取得API
     */
    @FormUrlEncoded
    @POST("1_1_0/ranking/genre/daily/")
    fun rankingGenreDaily(
        @Field("genreId") genreId: String,
        @Field("page") page: Int? = null,
        @Field("limit") limit: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CouponRankingResponse>

    /**
     * クーポン取得可否API
     */
    @FormUrlEncoded
    @POST("1_1_0/available/")
    fun available(
        @Field("shopUrl") shopUrl: String,
        @Field("itemManageId") itemManageId: String,
        @Field("imgSize") imgSize: Int,
        @Field("limit") limit: Int,
        @Field("pcAvailableFlg") pcAvailableFlg: String?,
        @Field("spAvailableFlg") spAvailableFlg: String?,
        @Field("appAvailableFlg") appAvailableFlg: String?,
        @FieldMap commonParameter: Map<String, String>
    ): Call<CouponAvailableResponse>

}
