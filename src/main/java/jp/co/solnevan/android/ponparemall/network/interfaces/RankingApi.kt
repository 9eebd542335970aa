/*
 * Declares four Retrofit form-POST ranking calls, all decoded into the same RankingResponse type.
 * daily, weekly and genreWeekly share paging, sex, generation, image-size and sort fields.
 * genreWeekly also requires a genre id. segment instead requires a segment id and takes an
 * optional genre. Null arguments are left out of the body, and commonParameter is merged into
 * every request.
 */
package jp.co.solnevan.android.ponparemall.network.interfaces

import jp.co.solnevan.android.ponparemall.network.ranking.response.RankingResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RankingApi {
    @FormUrlEncoded
    @POST("1_0_0/daily/")
    fun daily(
        @Field("page") page: Int? = null,
        @Field("limit") limit: Int? = null,
        @Field("sex") sex: String? = null,
        @Field("generation") generation: String? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("sortOrder") sortOrder: String? = null,
        @FieldMap commonParameter: Map<String,String>
    ) : Call<RankingResponse>

    /**
     * genreId is non-null here, unlike in segment, so this endpoint always receives a genre.
     */
    @FormUrlEncoded
    @POST("1_0_0/genre/weekly/")
    fun genreWeekly(
        @Field("genreId") genreId: String,
        @Field("page") page: Int? = null,
        @Field("limit") limit: Int? = null,
        @Field("sex") sex: String? = null,
        @Field("generation") generation: String? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("sortOrder") sortOrder: String? = null,
        @FieldMap commonParameter: Map<String,String>
    ) : Call<RankingResponse>

    /**
     * segment has no sex, generation or sortOrder parameters, so those filters cannot be sent to
     * this endpoint.
     */
    @FormUrlEncoded
    @POST("1_0_0/segment/")
    fun segment(
        @Field("segmentId") segmentId: String,
        @Field("genreId") genreId: String? = null,
        @Field("page") page: Int? = null,
        @Field("limit") limit: Int? = null,
        @Field("imgSize") imgSize: Int? = null,
        @FieldMap commonParameter: Map<String,String>
    ) : Call<RankingResponse>

    @FormUrlEncoded
    @POST("1_0_0/weekly/")
    fun weekly(
        @Field("page") page: Int? = null,
        @Field("limit") limit: Int? = null,
        @Field("sex") sex: String? = null,
        @Field("generation") generation: String? = null,
        @Field("imgSize") imgSize: Int? = null,
        @Field("sortOrder") sortOrder: String? = null,
        @FieldMap commonParameter: Map<String,String>
    ) : Call<RankingResponse>
}
