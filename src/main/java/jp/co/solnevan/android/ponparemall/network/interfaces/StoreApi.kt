/*
 * Declares three Retrofit form-POST shop calls. A category lookup and a review list each target
 * one shop given by shopUrl. A shop search takes paging, genre, kana and per-shop item and banner
 * counts. Null arguments drop out of the form body, commonParameter is merged into every request,
 * and each method returns an unexecuted Call.
 */
package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import jp.co.solnevan.android.ponparemall.network.store.response.ShopReviewResponse
import jp.co.solnevan.android.ponparemall.network.store.response.ShopSearchResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface StoreApi {
    @FormUrlEncoded
    @POST("1_0_0/category/search/")
    fun categorySearch(
        @Field("shopUrl") shopUrl: String,
        @Field("itemCtgryCode") itemCtgryCode: String? = null,
        @Field("getChildrenCtgryFlg") getChildrenCtgryFlg: String? = null,
        @Field("getParentsCtgryFlg") getParentsCtgryFlg: String? = null,
        @Field("getSiblingsCtgryFlg") getSiblingsCtgryFlg: String? = null,
        @FieldMap commonParameter: Map<String,String>
    ) : Call<ItemCategoryListResponse>

    /**
     * shopUrl is required, while sortKey, sortOrder, limit and page are optional and omitted when
     * null.
     */
    @FormUrlEncoded
    @POST("1_0_0/review/")
    fun review(
        @Field("shopUrl") shopUrl: String,
        @Field("sortKey") sortKey: String? = null,
        @Field("sortOrder") sortOrder: String? = null,
        @Field("limit") limit: Int? = null,
        @Field("page") page: Int? = null,
        @FieldMap commonParameter: Map<String,String>
    ) : Call<ShopReviewResponse>

    /**
     * This posts to the same relative path as ProductApi.search, so which service answers depends
     * on the base URL of the Retrofit instance that creates this interface.
     */
    @FormUrlEncoded
    @POST("1_0_0/search/")
    fun search(
        @Field("page") page: Int? = null,
        @Field("limit") limit: Int? = null,
        @Field("newFlg") newFlg: Int? = null,
        @Field("genreId") genreId: String? = null,
        @Field("kana") kana: String? = null,
        @Field("shopUrl") shopUrl: String? = null,
        @Field("itemCount") itemCount: Int? = null,
        @Field("bunnerCount") bunnerCount: Int? = null,
        @Field("itemImgSize") itemImgSize: Int? = null,
        @Field("shopLogoSize") shopLogoSize: Int? = null,
        @FieldMap commonParameter: Map<String,String>
    ) : Call<ShopSearchResponse>

}
