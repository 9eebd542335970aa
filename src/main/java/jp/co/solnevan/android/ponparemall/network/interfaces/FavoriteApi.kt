package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteItemListResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopListResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * お気に入り関連APIインターフェース
 *
 */
interface FavoriteApi {

    /**
     * お気に入りリスト取得API
     */
    @FormUrlEncoded
    @POST("1_0_0/member/favorite/list/")
    fun list(
        @Field("favoriteKeyId") favoriteKeyId: String? = null,
        @Field("limit") limit: Int? = null,
        @Field("page") page: Int? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("sortOrder") sortOrder: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FavoriteItemListResponse>

    /**
     * お気に入り登録API
     */
    @FormUrlEncoded
    @POST("1_0_0/member/favorite/add/")
    fun add(
        @Field("shopUrl") shopUrl: String,
        @Field("itemManageId") itemManageId: String,
        @Field("favoriteKeyId") favoriteKeyId: String? = null,
        @Field("favoriteKeyIdIssueFlg") favoriteKeyIdIssueFlg: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FavoriteAddResponse>

    /**
     * お気に入り削除API
     */
    @FormUrlEncoded
    @POST("1_0_0/member/favorite/delete/")
    fun delete(
        @Field("favoriteKeyId") favoriteKeyId: String? = null,
        @Field("shopUrl") shopUrl: String,
        @Field("itemManageId") itemManageId: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FavoriteDeleteResponse>

    /**
     * お気に入り参照API
     */
    @FormUrlEncoded
    @POST("1_0_0/member/favorite/situation/")
    fun situation(
        @Field("favoriteKeyId") favoriteKeyId: String? = null,
        @Field("shopUrl") shopUrl: String? = null,
        @Field("itemManageId") itemManageId: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FavoriteSituationResponse>

    /**
     * お気に入りSHOPリスト取得API
     */
    @FormUrlEncoded
    @POST("1_0_0/member/favorite/shop/list/")
    fun shopList(
        @Field("limit") limit: Int? = null,
        @Field("page") page: Int? = null,
        @Field("favoriteKeyId") favoriteKeyId: String? = null,
        @Field("shopLogoSize") shopLogoSize: Int? = null,
        @Field("sortOrder") sortOrder: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FavoriteShopListResponse>

    /**
     * お気に入りSHOP登録API
     */
    @FormUrlEncoded
    @POST("1_0_0/member/favorite/shop/add/")
    fun shopAdd(
        @Field("shopUrl") shopUrl: String,
        @Field("favoriteKeyId") favoriteKeyId: String? = null,
        @Field("favoriteKeyIdIssueFlg") favoriteKeyIdIssueFlg: Int? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FavoriteShopAddResponse>

    /**
     * お気に入りSHOP削除API
     */
    @FormUrlEncoded
    @POST("1_0_0/member/favorite/shop/delete/")
    fun shopDelete(
        @Field("favoriteKeyId") favoriteKeyId: String? = null,
        @Field("shopUrl") shopUrl: String,
        @FieldMap commonParameter: Map<String, String>
    ): Call<FavoriteShopDeleteResponse>

}
