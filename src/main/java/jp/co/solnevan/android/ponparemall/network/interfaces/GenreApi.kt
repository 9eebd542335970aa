package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.genre.response.GenreSearchResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/* 取り扱いジャンル */
interface GenreApi {

    /* ジャンル検索 */
    @FormUrlEncoded
    @POST("1_0_0/search/")
    fun search(
        @Field("genreId") genreId: String? = null,
        @Field("genreUrl") genreUrl: String? = null,
        @Field("getChildrenGenreFlg") childrenGenreFlg: String? = null,
        @Field("getSiblingsGenreFlg") siblingsGenreFlg: String? = null,
        @Field("getParentsGenreFlg") parentsGenreFlg: String? = null,
        @FieldMap commonParameter: Map<String, String>
    ): Call<GenreSearchResponse>

}
