/*
 * Builds an unexecuted Retrofit form-POST search call for products, taking JAN code, maker, brand,
 * paging and image-size fields.
 */
package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.product.response.ProductSearchResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ProductApi {
    /**
     * Null arguments are left out of the form body, so only the filters actually given, plus the
     * commonParameter entries, are sent.
     */
    @FormUrlEncoded
    @POST("1_0_0/search/")
    fun search(
        @Field("janCode") janCode: String? = null,
        @Field("makerId") makerId: String? = null,
        @Field("brandId") brandId: String? = null,
        @Field("page") page: Int? = null,
        @Field("limit") limit: Int? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("appVer") appVer: Int? = null,
        @FieldMap commonParameter: Map<String,String>
    ) : Call<ProductSearchResponse>
}
