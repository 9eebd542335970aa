package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintAddResponse
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintDeleteResponse
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/* 足あと */
interface FootprintApi {

    /* 足あと追加 */
    @FormUrlEncoded
    @POST("1_0_0/add/")
    fun add(
        @Field("footprintKeyId") footprintKeyId: String? = null,
        @Field("registerFootprintFlg") registerFootprintFlg: String? = null,
        @FieldMap footprintList: Map<String, String>,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FootprintAddResponse>


    /* 足あと削除 */
    @FormUrlEncoded
    @POST("1_0_0/delete/")
    fun delete(
        @Field("itemManageId") itemManageId: String? = null,
        @Field("shopUrl") shopUrl: String? = null,
        @Field("isDeleteAll") isDeleteAll: Int? = null,
        @Field("footprintKeyId") footprintKeyId: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FootprintDeleteResponse>


    /* 足あと一覧 */
    @FormUrlEncoded
    @POST("1_0_0/list/")
    fun list(
        @Field("limit") limit: String? = null,
        @Field("page") page: String? = null,
        @Field("footprintKeyId") footprintKeyId: String? = null,
        @Field("favoriteKeyId") favoriteKeyId: String? = null,
        @Field("imgSize") imgSize: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FootprintResponse>
}
