/*
 * Declares a Retrofit call that posts the present-list filters, together with a shared
 * common-parameter map, as a form-encoded body to the relative path "1_0_0/list/".
 */
package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.present.response.PresentListResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/* プレゼント */
interface PresentApi {
    /**
     * Only displayId and route are required, and Retrofit leaves any null optional field out of
     * the body.
     */
    @FormUrlEncoded
    @POST("1_0_0/list/")
    fun list(
        @Field("advId") advId: String? = null,
        @Field("advIdPrefix") advIdPrefix: String? = null,
        @Field("displayId") displayId: String,
        @Field("route") route: String,
        @Field("genre") genre: String? = null,
        @Field("shopId") shopId: String? = null,
        @Field("shopUrl") shopUrl: String? = null,
        @Field("dispCount") dispCount: Int? = null,
        @Field("periodChk") periodChk: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<PresentListResponse>
}
